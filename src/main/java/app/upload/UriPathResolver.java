/*
 * Turns a content or file Uri into a filesystem path. Document uris from the external storage,
 * downloads and media providers are rewritten first, and the resulting content uri is queried for
 * its data column. A file uri returns its own path, while any other uri or a failed query gives
 * null. Uris from the authorities checked by isGoogleDriveDocument get a cache path from
 * copyToCache instead.
 */
package app.upload;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class UriPathResolver {

	public static String getPath(final Context context, final Uri uri) {

		final boolean isJellyBeanMr1OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
		// Only the downloads and media branches replace uriToCopy, and only the media branch sets
		// a selection.
		Uri uriToCopy = uri;

		// DocumentProvider
		String selection = null;
		String[] selectionArgs = null;
		if (isJellyBeanMr1OrLater) {
			if (isExternalStorageDocument(uri)) {
				final String docId = DocumentsContract.getDocumentId(uri);
				// Document ids look like "volume:relative/path"; split[1] is the path on that volume
				// ("primary" is the external storage, others are mounted under /storage), and an id
				// without a colon throws here.
				final String[] split = docId.split(":");

				// "primary:Download/a.pdf" gives the external storage directory plus
				// "/Download/a.pdf", and "SD01:a.pdf" gives "/storage/SD01/a.pdf".
				return ("primary".equalsIgnoreCase(split[0]) ? Environment.getExternalStorageDirectory().toString() : "/storage/" + split[0]) + "/" + split[1];

			} else if (isDownloadsDocument(uri)) {
				final String id = DocumentsContract.getDocumentId(uri);
				// A downloads id that is not numeric (e.g. "raw:/path") names no downloads row; the
				// document uri itself is queried then.
				if (TextUtils.isDigitsOnly(id)) {
					uriToCopy = ContentUris.withAppendedId(
							Uri.parse("content://downloads/public_downloads"), Long.parseLong(id));
				}

			} else if (isMediaDocument(uri)) {
				final String docId = DocumentsContract.getDocumentId(uri);
				final String[] split = docId.split(":");
				// "image:17" queries the images table with _id=17. Any other type keeps the
				// document uri as the target but still applies the _id selection.
				final String type = split[0];

				if ("image".equals(type)) {
					uriToCopy = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(type)) {
					uriToCopy = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(type)) {
					uriToCopy = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				selection = "_id=?";
				selectionArgs = new String[]{
						split[1]
				};
			} else if (isGoogleDriveDocument(uri)) {
				return copyToCache(uri, context);
			}
		}

		if ("content".equalsIgnoreCase(uriToCopy.getScheme())) {

			String[] projection = {
					MediaStore.Images.Media.DATA
			};
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver()
						.query(uriToCopy, projection, selection, selectionArgs, null);
				// A null cursor or a missing data column throws, the exception is swallowed, and
				// the method returns null; an empty result also gives null.
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (cursor.moveToFirst()) {
					return cursor.getString(column_index);
				}
			} catch (Exception ignore) {

			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		else if ("file".equalsIgnoreCase(uriToCopy.getScheme())) {
			return uriToCopy.getPath();
		}

		return null;
	}

	/**
	 * Returns a path in the cache directory named after the document's display name;
	 * the file itself is not written here.
	 */
	private static String copyToCache(Uri uri, Context context) {
		ContentResolver resolver = context.getContentResolver();
		// Query results are assumed to be non-null and to hold a row.
		Cursor cursor = resolver.query(uri, null, null, null, null);
		int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
		int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
		cursor.moveToFirst();
		String name = cursor.getString(nameIndex);
		String size = Long.toString(cursor.getLong(sizeIndex));
		cursor.close();
		File cacheDir = context.getCacheDir();
		// The display name becomes the file name inside the cache directory.
		File file = new File(cacheDir, name);
		try {
			String basePath = cacheDir.getCanonicalPath() + File.separator;
			// A name such as "../x" resolves outside the cache directory and gives null. The
			// trailing separator stops a sibling directory such as "cacheX" from passing the
			// prefix test.
			if (!file.getCanonicalPath().startsWith(basePath)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return file.getPath();
	}

	private static boolean isGoogleDriveDocument(Uri uri) {
		return "com.google.android.apps.docs.storage".equals(uri.getAuthority())
				|| "com.google.android.apps.docs.storage.legacy".equals(uri.getAuthority());
	}

	/**
	 * Each provider is told apart by the uri's authority alone.
	 */
	public static boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}

	public static boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}

	public static boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}
}
