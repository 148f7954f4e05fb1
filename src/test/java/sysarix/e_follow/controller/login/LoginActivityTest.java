/*
 * Checks the login screen against the test server. The launcher shows the form, credentials are
 * checked, and the server address dialog stores and reuses its values. Error replies, remember me
 * and an unreachable server each give their own message. Tests start the activity with startLogin
 * and submit with submitLogin, then read field errors through error and toasts through lastToast.
 * The last test depends on order: remember me is on for its first login, is then turned off, and
 * the server is stopped only at the end.
 */
package sysarix.e_follow.controller.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import org.robolectric.RuntimeEnvironment;

import app.core.UserSession;
import app.settings.SettingsStore;
import control_systems.docq.R;
import sysarix.e_follow.controller.main.MainActivity;
import testsupport.AppTestCase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginActivityTest extends AppTestCase {

    private static String text(LoginActivity login, int id) {
        return ((EditText) login.findViewById(id)).getText().toString();
    }

    /**
     * getError gives null when the field has no error; that null is returned as is instead of
     * calling toString on it.
     */
    private static String error(LoginActivity login, int id) {
        CharSequence error = ((EditText) login.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void launcherActivityShowsLoginForm() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the manifest, and asSubclass fails with ClassCastException unless
        // it is a LoginActivity.
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        LoginActivity login = (LoginActivity) Robolectric.buildActivity(launcher.asSubclass(LoginActivity.class), launch).setup().get();

        // The form container is VISIBLE, and each field passes isShown, so the fields and all
        // their parents are displayed.
        assertEquals(View.VISIBLE, login.findViewById(R.id.scroll_login_form).getVisibility());
        assertTrue(login.findViewById(R.id.username).isShown());
        assertTrue(login.findViewById(R.id.password).isShown());
        assertTrue(login.findViewById(R.id.login_in_button).isShown());
    }

    @Test
    public void logsInWithRightPasswordOnly() {
        // A wrong password marks both fields with the same invalid text, keeps the activity open
        // and starts nothing.
        LoginActivity login = submitLogin(startLogin(null), "anna", "wrong");
        String invalid = login.getString(R.string.invalid_string);
        assertEquals(invalid, error(login, R.id.username));
        assertEquals(invalid, error(login, R.id.password));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        // The same activity is used again for the correct login, which finishes it and starts
        // MainActivity.
        submitLogin(login, "anna", "anna-pass");
        assertEquals("anna", UserSession.getInstance().getUsername());
        assertTrue(UserSession.getInstance().isProjectsEnabled());
        assertEquals(login.getString(R.string.login_successful), lastToast());
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverDialogStoresServerAndNextRequestGoesThere() {
        // Both settings are emptied before the start, so the server dialog opens by itself.
        SettingsStore settings = new SettingsStore();
        settings.setServerIp("");
        settings.setServerPort("");
        LoginActivity login = startLogin(null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.server_settings_ip_address)).setText("127.0.0.1");
        ((EditText) dialog.findViewById(R.id.server_settings_port)).setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("127.0.0.1", settings.getServerIp());
        assertEquals("11082", settings.getServerPort());

        login.findViewById(R.id.login_change_server).performClick();
        // Waiting for a dialog other than the first shows that the button opened a new one.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("127.0.0.1", ((EditText) again.findViewById(R.id.server_settings_ip_address)).getText().toString());
        EditText port = again.findViewById(R.id.server_settings_port);
        assertEquals("11082", port.getText().toString());
        // Pointing the port at the test server lets the later check_server request reach it.
        port.setText(String.valueOf(server.port()));
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !again.isShowing());

        // An empty address is not stored.
        login.findViewById(R.id.login_change_server).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != again);
        AlertDialog empty = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) empty.findViewById(R.id.server_settings_ip_address)).setText("");
        empty.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !empty.isShowing());
        assertEquals("127.0.0.1", settings.getServerIp());

        // The online toast shows that the stored address and port reach the server.
        login.findViewById(R.id.check_server).performClick();
        String online = login.getString(R.string.check_connection_online);
        waitFor(() -> online.equals(lastToast()));
    }

    @Test
    public void loginErrorPathsAndRememberMe() throws Exception {
        // An empty field sends nothing and takes the focus.
        LoginActivity login = startLogin(null);
        ((EditText) login.findViewById(R.id.username)).setText("anna");
        login.findViewById(R.id.login_in_button).performClick();
        assertTrue(login.findViewById(R.id.password).hasFocus());
        // No GetUser request was recorded, so nothing was sent.
        assertNull(server.lastRequest("GetUser"));

        // A server Error reply and a reply missing a key UserSession needs.
        login.onServerError(new JSONObject("{\"ResponseString\":\"Error\"}"));
        assertEquals(login.getString(R.string.login_error_incorrect_credentials), lastToast());
        assertEquals(login.getString(R.string.invalid_string), error(login, R.id.password));
        // Only two keys are given, and the reply is rejected with the incompatible message instead
        // of logging in.
        login.onSuccess(new JSONObject("{\"Authenticated\":true,\"Username\":\"anna\"}"), "GetUser");
        assertEquals(login.getString(R.string.login_incompatible_message), lastToast());

        // Remember me on: the next start fills the form and logs in by itself.
        submitLogin(login, "anna", "anna-pass");
        // The next start reads the saved user and password into the form and finishes once its own
        // login succeeds.
        LoginActivity next = startLogin(null);
        assertEquals("anna", text(next, R.id.username));
        assertEquals("anna-pass", text(next, R.id.password));
        waitFor(next::isFinishing);

        // Remember me off: the password is not kept.
        LoginActivity forget = startLogin(null);
        // This start also logs in by itself because the password is still saved, so the test waits
        // for that before turning the switch off.
        waitFor(forget::isFinishing);
        ((SwitchCompat) forget.findViewById(R.id.remember_switch)).setChecked(false);
        submitLogin(forget, "anna", "anna-pass");
        // The saved password is read straight from SettingsStore and is empty after a login with
        // the switch off.
        assertEquals("", new SettingsStore().getString("sysarix.e_follow.account_password", ""));
        // A fresh start then shows an empty password field.
        assertEquals("", text(startLogin(null), R.id.password));

        // No server listening: the timeout text.
        server.stop();
        // With nothing listening, the login ends in the timeout message.
        submitLogin(startLogin(null), "anna", "anna-pass");
        assertEquals(login.getString(R.string.error_timeout), lastToast());
    }
}
