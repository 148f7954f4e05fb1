package app.view;

import android.view.View;

/** Extension method to hide {@link View}s. */
public final class ViewExtensionsKt {
	public static final void hideView(View view) {
		view.setVisibility(View.GONE);
	}
}
