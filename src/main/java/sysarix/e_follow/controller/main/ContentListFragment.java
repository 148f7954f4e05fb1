/*
 * Base for list sections shown in the main container. Subclasses supply the list view, the
 * empty-message view and a title string id, and this class cross-fades between the list and the
 * message. The hosting NavigationActivity is kept in a public field. The constructor sets it, and
 * onAttach replaces it by casting the attaching context, so the host must be a NavigationActivity.
 */
package sysarix.e_follow.controller.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Fragment containing listed content
 */
public abstract class ContentListFragment extends Fragment {
    /**
     * Overwritten in onAttach by the attaching context; the cast throws ClassCastException if the
     * host is not a NavigationActivity.
     */
    public NavigationActivity navigationActivity;

    /**
     * Used by the fragment manager to recreate a section when the process is restored; onAttach
     * hands it its activity.
     */
    public ContentListFragment() {
    }

    /**
     * Lets a host hand itself over before attachment; onAttach replaces the value with the context
     * the fragment is actually attached to.
     */
    public ContentListFragment(NavigationActivity navigationActivity) {
        this.navigationActivity = navigationActivity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        navigationActivity = (NavigationActivity) context;
    }

    public abstract AbsListView getListView();

    public abstract TextView getEmptyTextView();

    public abstract int getTitleStringId();

    public void showList() {
        setEmptyState(false);
    }

    public void showEmptyMessage(String message) {
        TextView emptyText = getEmptyTextView();
        // A null or empty message keeps whatever text the empty view already shows.
        if (!TextUtils.isEmpty(message)) {
            emptyText.setText(message);
        }
        setEmptyState(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
    }

    private void setEmptyState(boolean empty) {
        final AbsListView listView = getListView();
        final TextView emptyView = getEmptyTextView();
        // The fade length is the platform's short animation time, read through the static
        // application context rather than this fragment's.
        int animationTime = EfApplication.getAppContext().getResources().getInteger(
                android.R.integer.config_shortAnimTime);

        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
        ViewPropertyAnimator listAnimator = listView.animate();
        // setListener replaces any earlier listener on this animator, so when a fade ends, only
        // the visibility of the most recent call is applied.
        listAnimator
                .setDuration(animationTime)
                .alpha(empty ? 0 : 1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
                    }
                });

        // Mirrors the list; for example, empty=true gives the list GONE and alpha 0, and the
        // message VISIBLE and alpha 1.
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        emptyView.animate()
                .setDuration(animationTime)
                .alpha(empty ? 1 : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
                    }
                });
    }
}
