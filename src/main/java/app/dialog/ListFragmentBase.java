package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;

import androidx.fragment.app.FragmentManager;

import control_systems.docq.R;

import e.q.c.l;

import sysarix.e_follow.controller.job_details.JobDetailsActivity;

import java.util.ArrayList;

/**
 * Single-choice list dialog; choosing a row passes that item to the callback's c and then calls
 * I1.
 */
public abstract class ListFragmentBase<T> extends BaseDialogFragment {
  private final String title;
  private ArrayList items;
  private final l callback;
  private String tag;
  private Object selection;
  public ListFragmentBase(String title, ArrayList items, l callback) {
    super(null);
    this.title = title;
    this.items = items;
    this.callback = callback;
    // Default tag; subclasses replace it by overriding getDialogTag.
    tag = "single_selection_list_dialog";
  }

  public abstract ListAdapter createAdapter();

  public l getCallback() {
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
    AlertDialog.Builder builder = new AlertDialog.Builder(q(), R.style.alertDialogStyle);
    builder.setTitle(title);
    // -1 leaves no row checked; the clicked index is read from getItems(), so the adapter must
    // list the same items in the same order.
    builder.setSingleChoiceItems(createAdapter(), -1, (dialogInterface, i) -> {
      Object item = this.getItems().get(i);
      onItemSelected(item, i);
    });
    AlertDialog dialog = builder.create();
    return dialog;
  }

  public void onItemSelected(Object item, int position) {
    getCallback().c(item);
    I1();
  }

  @Override
  public void setupViews(View view) {
    Button cancelButton = view.findViewById(R.id.dialog_cancel);
    cancelButton.setOnClickListener(v -> I1());

    Button okButton = view.findViewById(R.id.dialog_ok);
    okButton.setOnClickListener(v -> {
      // Only a non-null selection reaches the callback; I1 runs in either case.
      if (getSelection(this) != null) {
        getCallback().c(getSelection(this));
      }
      I1();
    });

  }

  public static final Object getSelection(ListFragmentBase dialog) {
    return dialog.selection;
  }

  public final void showDialog(JobDetailsActivity jobDetailsActivity) {
    ListFragmentBase listFragment = this;
    FragmentManager curFm = jobDetailsActivity.F();
    // The tag comes from getDialogTag, so a subclass override decides it.
    listFragment.show(curFm, listFragment.getDialogTag());
  }
}
