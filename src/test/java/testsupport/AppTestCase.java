package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import app.core.UserSession;
import app.job.JobManager;
import app.settings.SettingsStore;
import control_systems.docq.R;
import mobileservice.MobileServiceStandIn;
import sysarix.e_follow.controller.login.LoginActivity;
import sysarix.e_follow.controller.main.MainActivity;
import sysarix.e_follow.misc.http.HttpClient;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the MobileService stand-in for each test, points the app's settings at it as the server
 * dialog would, and drives the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Started anew for every test on a free port, and its data file is read again at each start,
     * so balances and jobs changed by one test never reach the next.
     */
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
        // The deadline is wall-clock time, because the answers come from real threads that the
        // looper's clock does not drive.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs only the tasks already due, so the condition is checked after each batch of
            // posted work.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // Gives the background threads time to post their results before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The section the main screen shows. */
    public static Fragment section(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Lays out the list's rows and taps one. */
    public static void tapRow(AbsListView list, int position) {
        shadowOf(list).populateItems();
        // getChildAt counts only the laid-out children, so the adapter position is shifted by the
        // first visible one. The position is also passed as the row id.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        // Runs the main looper once, so the work the click posted is handled before the caller
        // checks.
        waitFor(() -> true);
    }

    /** Waits until the list holds the rows, then taps one. */
    public static void tapRow(Activity activity, int listId, int rows, int position) {
        AbsListView list = activity.findViewById(listId);
        // The rows arrive from a server answer, so tapping earlier could find no child at that
        // position.
        waitFor(() -> list.getCount() >= rows);
        tapRow(list, position);
    }

    /** Holds a finger on the cell until the long press starts the selection. */
    public static void longPress(GridView grid, int row) {
        shadowOf(grid).populateItems();
        View cell = grid.getChildAt(row);
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the looper past the long-press timeout, with a 500 ms margin, so the pending
        // long press fires before the finger lifts. An earlier ACTION_UP would count as a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 500));
        // Reuses the down time so both events form one gesture.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The selection the long press started. */
    public static ActionMode selection(GridView grid) {
        // Read by reflection, because AbsListView keeps the multi-choice mode in a private field.
        return ReflectionHelpers.getField(grid, "mChoiceActionMode");
    }

    /** Taps an action of the selection's menu. */
    public static void selectionAction(GridView grid, int id) {
        selection(grid).getMenu().performIdentifierAction(id, 0);
        waitFor(() -> true);
    }

    public static String lastToast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        // Null when no toast has been shown.
        return text == null ? null : text.toString();
    }

    /** Opens the login screen as the launcher does; remember me stays on. */
    protected LoginActivity startLogin(Intent intent) {
        ActivityController<LoginActivity> controller = intent == null
                ? Robolectric.buildActivity(LoginActivity.class)
                : Robolectric.buildActivity(LoginActivity.class, intent);
        // setup() carries the screen through create, start and resume, as a launch does.
        return controller.setup().get();
    }

    /** Types the credentials and taps log in; returns the login screen once the answer is handled. */
    protected LoginActivity submitLogin(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_in_button).performClick();
        // Done once the form shows again or the screen finishes.
        waitFor(() -> login.findViewById(R.id.scroll_login_form).getVisibility() == View.VISIBLE
                || login.isFinishing());
        return login;
    }

    /** Logs in through the login screen and opens the MainActivity it starts. */
    protected MainActivity loginToMain(String username, String password) {
        return loginToMainController(username, password).get();
    }

    /** As loginToMain, with the controller that can recreate the main screen. */
    protected ActivityController<MainActivity> loginToMainController(String username, String password) {
        LoginActivity login = submitLogin(startLogin(null), username, password);
        Intent next = shadowOf(login).getNextStartedActivity();
        // The latest toast, if any, goes into the message to show why the main screen did not
        // open.
        if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("login did not open the main screen: " + lastToast());
        }
        // Built from the intent the login screen started, so its extras reach the main screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        waitFor(() -> true);
        return controller;
    }
}
