/*
 * Single-choice dialog that lists DuplexMode values with a DuplexModeAdapter under its own
 * fragment tag. Choosing a row hands that DuplexMode to the callback through ListFragmentBase.
 */
package app.dialog;

import android.widget.ListAdapter;

import androidx.fragment.app.FragmentActivity;

import app.core.DuplexMode;

import control_systems.docq.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;

public final class DuplexModeDialog extends ListFragmentBase<DuplexMode> {
  private String dialogTag;

  private ArrayList<DuplexMode> duplexModes;

  public DuplexModeDialog(String title, ArrayList<DuplexMode> duplexModes, Function1<? super DuplexMode, Unit> callback) {
    super(title, duplexModes, callback);
    this.duplexModes = duplexModes;
    this.dialogTag = "duplex_mode_dialog";
  }

  @Override
  public ListAdapter createAdapter() {
    FragmentActivity activity = requireActivity();
    // The adapter shows the same list object that the base class indexes on a click, so row i maps
    // to item i.
    return new DuplexModeAdapter(activity, R.layout.fragment_duplex_mode_item, duplexModes);
  }

  @Override
  public String getDialogTag() {
    return this.dialogTag;
  }

}
