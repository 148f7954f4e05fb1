package sysarix.e_follow.misc.http;

import android.widget.ImageView;

import e.q.d.g;
import e.q.d.i;

public final class ImageLoader {
    public static final Companion companion = new Companion(null);

    public static final void loadImage(final ImageView previewImageView, final String imageUrl) {
        companion.loadImage(previewImageView, imageUrl);
    }

    public static final class Companion {
        private Companion() {}

        public Companion(g marker) {
            this();
        }

        public final void loadImage(final ImageView previewImageView, final String imageUrl) {
            i.e(previewImageView, "previewImageView");
            i.e(imageUrl, "imageUrl");
            new ImageDownloadTask(previewImageView).execute(imageUrl);
        }
    }
}
