/*
 * Generic base for list-selection dialogs built as an AlertDialog. Subclasses supply the adapter
 * and may override the tag, while the base keeps the title, the item list and the callback.
 * onCreateDialog routes a row click by its position to onItemSelected. showDialog puts the
 * fragment on an activity's support fragment manager under getDialogTag(). setupViews adds a
 * second path, with cancel and OK buttons found by id in the fragment view.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;


import control_systems.docq.R;

import kotlin.jvm.functions.Function1;

import sysarix.e_follow.controller.job_details.JobDetailsActivity;

import java.util.ArrayList;

/**
 * Single-choice list dialog; choosing a row passes that item to the callback's invoke and then
 * calls dismiss.
 */
public abstract class ListFragmentBase<T> extends BaseDialogFragment {
  private final String title;
  private ArrayList items;
  private final Function1 callback;
  private String tag;
  private Object selection;
  public ListFragmentBase(String title, ArrayList items, Function1 callback) {
    // A null layout makes BaseDialogFragment fall back to DialogFragment's default view, since the
    // content comes from the AlertDialog.
    super(null);
    this.title = title;
    this.items = items;
    this.callback = callback;
    tag = "single_selection_list_dialog";
  }

  public abstract ListAdapter createAdapter();

  public Function1 getCallback() {
    return callback;
  }

  public String getDialogTag() {
    return tag;
  }

  public ArrayList getItems() {
    return items;
  }

  @Override
  public Dialog onCreateDialog(Bundle bundle) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.alertDialogStyle);
    builder.setTitle(title);
    // A checked item of -1 means no row starts selected. The click index i reads the same position
    // from getItems, so the adapter must list the items in that order.
    builder.setSingleChoiceItems(createAdapter(), -1, (dialogInterface, i) -> {
      T item = (T) this.getItems().get(i);
      onItemSelected(item, i);
    });
    return builder.create();
  }

  public void onItemSelected(T item, int position) {
    getCallback().invoke(item);
    dismiss();
  }

  @Override
  public void setupViews(View view) {
    Button cancelButton = view.findViewById(R.id.dialog_cancel);
    cancelButton.setOnClickListener(v -> dismiss());

    Button okButton = view.findViewById(R.id.dialog_ok);
    okButton.setOnClickListener(v -> {
      // Only a non-null selection reaches the callback; dismiss runs in either case.
      if (getSelection(this) != null) {
        getCallback().invoke(getSelection(this));
      }
      dismiss();
    });

  }

  public static final Object getSelection(ListFragmentBase dialog) {
    return dialog.selection;
  }

  public final void showDialog(JobDetailsActivity jobDetailsActivity) {
    show(jobDetailsActivity.getSupportFragmentManager(), getDialogTag());
  }
}
