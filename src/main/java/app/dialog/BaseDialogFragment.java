/*
 * Base dialog fragment that inflates an optional layout resource and, on API 19 and below,
 * restyles its window before returning the view. onCreateView chooses between the given layout and
 * DialogFragment's default view. onViewCreated then always calls the abstract setupViews, so
 * subclasses wire their widgets there once the view exists.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import sysarix.e_follow.controller.main.NavigationActivity;

public abstract class BaseDialogFragment extends DialogFragment {

  /**
   * Null means no custom layout, so DialogFragment's own onCreateView supplies the view.
   */
  private final Integer layoutId;

  public BaseDialogFragment() { this(null); }

  public BaseDialogFragment(Integer layoutId) { this.layoutId = layoutId; }

  public final void attachController(NavigationActivity activity) {
    // Nothing to attach.
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = layoutId != null ? inflater.inflate(layoutId, container) : super.onCreateView(inflater, container, savedInstanceState);
    // On API 19 and below: dimmed transparent window, bottom-left, lifted by 60dp.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
      Dialog dialog = requireDialog();
      Window window = dialog.getWindow();
      if (window != null) {
        WindowManager.LayoutParams wLayoutParams = window.getAttributes();
        wLayoutParams.dimAmount = 0.6F;
        window.setAttributes(wLayoutParams);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(83);
        Activity activity = requireActivity();
        Resources resources = activity.getResources();
        // Converts 60dp to pixels for this display; at a density of 2.0 that gives 120px.
        wLayoutParams.y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, resources.getDisplayMetrics());
        // Applied a second time because the offset is set after the first setAttributes call.
        window.setAttributes(wLayoutParams);
      }
    }
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    setupViews(view);
  }

  public abstract void setupViews(View view);

}
