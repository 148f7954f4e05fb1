/*
 * Shows the given subprojects in a list dialog through SubprojectAdapter and reports the tapped
 * one to the callback before dismissing itself.
 */
package projects.ui;

import android.widget.ListAdapter;

import app.projects.Subproject;

import app.dialog.ListFragmentBase;

import control_systems.docq.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;

public class SubprojectDialog extends ListFragmentBase<Subproject> {

  private final ArrayList<Subproject> subprojects;
  private Function1<Subproject, Unit> onSubprojectPicked;

  public SubprojectDialog(String title, ArrayList<Subproject> subprojects, Function1<Subproject, Unit> onSubprojectPicked) {
    super(title, subprojects, onSubprojectPicked);
    this.subprojects = subprojects;
    this.onSubprojectPicked = onSubprojectPicked;
  }

  @Override
  public ListAdapter createAdapter() {
    return new SubprojectAdapter(requireActivity(), R.layout.fragment_project_subproject_item, subprojects);
  }

  @Override
  public void onItemSelected(Subproject object, int position) {
    // The callback runs first, while the dialog is still shown, and the dialog closes after each
    // pick.
    onSubprojectPicked.invoke(object);
    this.dismiss();
  }
}
