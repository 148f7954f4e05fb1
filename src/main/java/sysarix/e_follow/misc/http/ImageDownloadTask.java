/*
 * Downloads one image on a background thread and shows it in an ImageView. doInBackground opens
 * the first URL, decodes the stream with BitmapFactory and returns null on any failure.
 * onPostExecute then sets that result on the UI thread, so a failed download clears the view's
 * image.
 */
package sysarix.e_follow.misc.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import kotlin.jvm.internal.Intrinsics;

import java.io.InputStream;
import java.net.URL;

final class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
  private ImageView imageView;

  public ImageDownloadTask(final ImageView imageView) {
    Intrinsics.checkNotNullParameter(imageView, "bmImage");
    this.imageView = imageView;
  }

  @Override
  protected Bitmap doInBackground(final String... urls) {
    Intrinsics.checkNotNullParameter(urls, "urls");
    // At least one URL is required: an empty array throws here, before the try block.
    final String imageUrl = urls[0];
    Bitmap bitmap = null;
    try (final InputStream inputStream = new URL(imageUrl).openStream()) {
      Intrinsics.checkNotNullExpressionValue(inputStream, "URL(imageUrl).openStream()");
      bitmap = BitmapFactory.decodeStream(inputStream);
    } catch (final Exception e) {
      final String message = e.getMessage();
      Log.e("Error", message == null ? "" : message);
      e.printStackTrace();
    }

    return bitmap;
  }

  @Override
  protected void onPostExecute(final Bitmap result) {
    imageView.setImageBitmap(result);
  }
}
