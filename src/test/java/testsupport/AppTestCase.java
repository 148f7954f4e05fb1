package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import app.core.UserSession;
import app.job.JobManager;
import app.settings.SettingsStore;
import control_systems.docq.R;
import mobileservice.MobileServiceStandIn;
import sysarix.e_follow.controller.login.LoginActivity;
import sysarix.e_follow.controller.main.MainActivity;
import sysarix.e_follow.misc.http.HttpClient;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the MobileService stand-in for each test, points the app's settings at it as the server
 * dialog would, and drives the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected MobileServiceStandIn server;

    @Before
    public void startServer() throws Exception {
        server = MobileServiceStandIn.start();
        SettingsStore settings = new SettingsStore();
        settings.setServerIp("127.0.0.1");
        settings.setServerPort(String.valueOf(server.port()));
        // The app's singletons outlive a test; each test starts without a chosen device or project.
        UserSession.getInstance().accountInfo = null;
        UserSession.getInstance().selectedProject = null;
        JobManager.getInstance().reset();
        HttpClient.reset();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; answers come from other threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static String lastToast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null ? null : text.toString();
    }

    /** Opens the login screen as the launcher does; remember me stays on. */
    protected LoginActivity startLogin(Intent intent) {
        ActivityController<LoginActivity> controller = intent == null
                ? Robolectric.buildActivity(LoginActivity.class)
                : Robolectric.buildActivity(LoginActivity.class, intent);
        return controller.setup().get();
    }

    /** Types the credentials and taps log in; returns the login screen once the answer is handled. */
    protected LoginActivity submitLogin(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_in_button).performClick();
        waitFor(() -> login.findViewById(R.id.scroll_login_form).getVisibility() == View.VISIBLE
                || login.isFinishing());
        return login;
    }

    /** Logs in through the login screen and opens the MainActivity it starts. */
    protected MainActivity loginToMain(String username, String password) {
        LoginActivity login = submitLogin(startLogin(null), username, password);
        Intent next = shadowOf(login).getNextStartedActivity();
        if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("login did not open the main screen: " + lastToast());
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> true);
        return main;
    }
}
