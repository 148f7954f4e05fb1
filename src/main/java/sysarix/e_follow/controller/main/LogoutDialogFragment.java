package sysarix.e_follow.controller.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import control_systems.docq.R;

import app.dialog.BaseDialogFragment;

/**
 * Dialog that asks the user to confirm logging out.
 */
public class LogoutDialogFragment extends BaseDialogFragment {
    private LogoutConfirmationDialogListener listener;

    /**
     * Build a Dialog instance.
     *
     * @return a dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.alertDialogStyle);
        builder.setTitle(R.string.drawer_logout);
        builder.setMessage(R.string.drawer_logout_confirmation_message);
        builder.setPositiveButton(R.string.general_dialog_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {
                // The listener is the host activity set at attach time and cleared in onDetach, so these
                // clicks assume the dialog is still attached.
                listener.onLogoutConfirmed();
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(R.string.general_dialog_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {
                listener.onLogoutCancelled();
                dialogInterface.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Requires implementation of this function.
     *
     * @param view The view for this fragment.
     */
    @Override
    public void setupViews(View view) {

    }

    interface LogoutConfirmationDialogListener {
        void onLogoutConfirmed();
        void onLogoutCancelled();
    }

    public static LogoutDialogFragment newInstance() {
        return new LogoutDialogFragment();
    }

    public LogoutDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement the listener; otherwise attaching fails with a
            // clear message.
            listener = (LogoutConfirmationDialogListener) requireActivity();
        }
        catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement LogoutConfirmationDialogListener.");
        }
    }

    @Override
    public void onDetach() {
        // The listener is cleared before the superclass call, so the activity is not kept after
        // detach.
        listener = null;
        super.onDetach();
    }
}
