/*
 * Asks the user to confirm deleting a number of jobs and reports the answer to a
 * JobDeleteListener. newInstance stores the count in the arguments, onCreateDialog picks the
 * one-job or many-jobs text from it, and each button calls the listener before dismissing.
 * onAttach picks the listener: the JobListFragment in R.id.container if there is one, else the
 * activity. onDetach clears it, so clicks made afterwards reach nobody.
 */
package app.jobs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import app.dialog.BaseDialogFragment;

import control_systems.docq.R;

import sysarix.e_follow.controller.main.NavigationActivity;

public class JobDeleteDialog extends BaseDialogFragment {

    private JobDeleteListener listener;

    // Used by the fragment manager to recreate a shown dialog, e.g. after rotation.
    public JobDeleteDialog() {
    }

    public JobDeleteDialog(NavigationActivity theParent) {
        attachController(theParent);
    }

    /**
     * The count goes into the arguments so it is still there when the fragment manager recreates
     * the dialog.
     */
    public static JobDeleteDialog newInstance(NavigationActivity theParent, int theItemCount) {
        JobDeleteDialog frag = new JobDeleteDialog(theParent);
        Bundle args = new Bundle();
        args.putInt("count", theItemCount);

        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        //Create an alert dialog builder. Use OK and Cancel buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                requireActivity(), R.style.alertDialogStyle);
        //Set Text

        int count = 0;
        // Without arguments the count stays 0, which selects the many-jobs text.
        Bundle args = getArguments();
        if(args != null) {
            count = args.getInt("count");
        }
        String message = getString(count == 1 ? R.string.job_delete_confirm_message_one : R.string.job_delete_confirm_message_multi);
        // The chosen string is a format pattern that takes the count; e.g. count 3 fills the
        // many-jobs text with 3.
        message = String.format(message, count);

        builder.setMessage(message);

        // define default buttons
        builder.setPositiveButton(R.string.general_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if(listener != null)
                {
                    listener.onDeleteConfirmed(JobDeleteDialog.this);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.general_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if(listener != null) {
                    listener.onDeleteCancelled(JobDeleteDialog.this);
                }
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    @Override
    public void setupViews(View view) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast needs any fragment in R.id.container to be a JobListFragment; when there is
        // none, the activity must implement JobDeleteListener or the cast below throws.
        JobListFragment delegate =
                (JobListFragment)requireActivity()
                        .getSupportFragmentManager()
                        .findFragmentById(R.id.container);
        if(delegate == null)
            listener = (JobDeleteListener)requireActivity();
        else
            listener = delegate;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }
}
