/*
 * Static entry point that starts an asynchronous image download into an ImageView. loadImage
 * forwards to the shared Companion instance, which rejects null arguments and creates a fresh
 * ImageDownloadTask on each call, since an AsyncTask can run only once.
 */
package sysarix.e_follow.misc.http;

import android.widget.ImageView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ImageLoader {
    public static final Companion companion = new Companion(null);

    public static final void loadImage(final ImageView previewImageView, final String imageUrl) {
        companion.loadImage(previewImageView, imageUrl);
    }

    public static final class Companion {
        private Companion() {}

        /**
         * Public constructor whose marker argument is never read; it is used to build the static
         * companion field.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final void loadImage(final ImageView previewImageView, final String imageUrl) {
            Intrinsics.checkNotNullParameter(previewImageView, "previewImageView");
            Intrinsics.checkNotNullParameter(imageUrl, "imageUrl");
            new ImageDownloadTask(previewImageView).execute(imageUrl);
        }
    }
}
