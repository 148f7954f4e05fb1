/*
 * Shows and edits the server IP address and port kept in SettingsStore. newInstance copies the
 * stored values into the fragment arguments, onCreateDialog fills the fields from them, and Save
 * writes the edited values back. A blank port becomes 11082 both when shown and when saved.
 */
package sysarix.e_follow.controller.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import control_systems.docq.R;

import app.dialog.BaseDialogFragment;
import app.settings.SettingsStore;

public class ServerSettingsDialog extends BaseDialogFragment {


    /**
     * Because the values travel in the arguments, a recreated fragment still shows what was stored
     * when it was first created.
     */
    public static ServerSettingsDialog newInstance() {
        SettingsStore settings = new SettingsStore();
        String ipAddress = settings.getServerIp();
        String port = settings.getServerPort();

        ServerSettingsDialog serverSettingsDialog = new ServerSettingsDialog();
        Bundle bundle = new Bundle();
        bundle.putString("ipAddress", ipAddress);
        bundle.putString("port", port);
        serverSettingsDialog.setArguments(bundle);
        return serverSettingsDialog;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = requireActivity();
        LayoutInflater inflater = activity.getLayoutInflater();

        View layout = inflater.inflate(R.layout.dialog_login_server, (ViewGroup) activity.findViewById(android.R.id.content), false);
        final EditText ipAddressInput = layout.findViewById(R.id.server_settings_ip_address);
        final EditText portInput = layout.findViewById(R.id.server_settings_port);

        String ipAddress = null;
        String port = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            ipAddress = bundle.getString("ipAddress");
            port = bundle.getString("port");
        }

        ipAddressInput.setText(TextUtils.isEmpty(ipAddress) ? "" : ipAddress);
        // A missing or empty stored port shows as 11082, the same value Save falls back to.
        portInput.setText(TextUtils.isEmpty(port) ? "11082" : port);

        ipAddressInput.setOnFocusChangeListener(new SelectAllOnFocusListener(ipAddressInput));
        portInput.setOnFocusChangeListener(new SelectAllOnFocusListener(portInput));

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.alertDialogStyle);
        builder.setTitle(R.string.login_server_settings_title);
        builder.setView(layout);

        builder.setPositiveButton(R.string.general_dialog_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty IP returns before anything is written, so the stored address stays as
                // it was.
                String ipAddress = ipAddressInput.getText().toString();
                if (TextUtils.isEmpty(ipAddress)) {
                    ipAddressInput.setError(getString(R.string.login_error_field_required));
                    return;
                }

                String port = portInput.getText().toString();
                if (TextUtils.isEmpty(port)) {
                    port = "11082";
                }

                // The port is stored as the entered string; only emptiness is checked, not its
                // digits or range.
                SettingsStore settings = new SettingsStore();
                settings.setServerIp(ipAddress);
                settings.setServerPort(port);
                settings.reset();

                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.general_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    @Override
    public void setupViews(View dialog) {

    }

    /**
     * On gaining focus it moves the cursor after the last character, so typing appends to the
     * pre-filled value; the null check skips a missing field.
     */
    private static class SelectAllOnFocusListener implements View.OnFocusChangeListener {
        private final EditText editText;

        private SelectAllOnFocusListener(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && editText != null) {
                editText.setSelection(editText.getText().length());
            }
        }
    }
}
