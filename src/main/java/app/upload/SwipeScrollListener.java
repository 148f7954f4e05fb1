/*
 * Lets the refresh layout respond only while the list sits at its very top, and checks this again
 * on every scroll.
 */
package app.upload;

import android.widget.AbsListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SwipeScrollListener implements AbsListView.OnScrollListener {

	private final SwipeRefreshLayout refreshLayout;

	public SwipeScrollListener(SwipeRefreshLayout refreshLayout) {
		this.refreshLayout = refreshLayout;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		boolean enabled = false;

		// With no children, refresh stays off; it also stays off while the first row is partly
		// scrolled out of view.
		if (view.getChildCount() > 0) {
			boolean firstItemVisible = view.getFirstVisiblePosition() == 0;
			boolean topOfFirstItemVisible = view.getChildAt(0).getTop() == 0;
			enabled = firstItemVisible && topOfFirstItemVisible;
		}
		refreshLayout.setEnabled(enabled);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
}
