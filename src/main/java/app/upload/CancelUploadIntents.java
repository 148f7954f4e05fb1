/*
 * Builds a broadcast, limited to this app's package, that asks for the upload with the given id to
 * be cancelled.
 */
package app.upload;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class CancelUploadIntents {

	/**
	 * Creates pending intent to cancel an upload.
	 */
	public static PendingIntent createCancelIntent(Context context, int requestCode, String uploadId) {
		Intent intent = new Intent("control_systems.docq.notification.action").setPackage(context.getPackageName());
		intent.putExtra("action", "cancelUpload");
		intent.putExtra("uploadId", uploadId);
		// With FLAG_UPDATE_CURRENT, a second call using the same request code replaces the earlier
		// extras, so each upload needs its own code.
		return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
