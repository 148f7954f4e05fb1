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
    final String urldisplay = urls[0];
    Bitmap mIcon11 = null;
    try (final InputStream inputStream = new URL(urldisplay).openStream()) {
      Intrinsics.checkNotNullExpressionValue(inputStream, "URL(urldisplay).openStream()");
      mIcon11 = BitmapFactory.decodeStream(inputStream);
    } catch (final Exception e) {
      final String message = e.getMessage();
      Log.e("Error", message == null ? "" : message);
      e.printStackTrace();
    }

    return mIcon11;
  }

  @Override
  protected void onPostExecute(final Bitmap result) {
    imageView.setImageBitmap(result);
  }
}
