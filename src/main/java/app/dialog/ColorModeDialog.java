/*
 * Single-choice dialog that lists color-mode strings with a ColorModeAdapter and registers under
 * its own fragment tag. Selection and the callback come from ListFragmentBase.
 */
package app.dialog;

import android.widget.ListAdapter;

import androidx.fragment.app.FragmentActivity;

import control_systems.docq.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;

public final class ColorModeDialog extends ListFragmentBase<String> {
  private String dialogTag;

  private final ArrayList<String> colorModes;

  public ColorModeDialog(String title, ArrayList<String> colorModes, Function1<? super String, Unit> callback) {
    super(title, colorModes, callback);
    this.colorModes = colorModes;
    // Replaces the base tag that showDialog passes to the fragment manager.
    this.dialogTag = "color_mode_dialog";
  }

  @Override
  public ListAdapter createAdapter() {
    FragmentActivity activity = requireActivity();
    return new ColorModeAdapter(activity, R.layout.fragment_color_mode_item, colorModes);
  }

  @Override
  public String getDialogTag() {
    return this.dialogTag;
  }

}
