/*
 * Tests the job grid end to end through a logged-in MainActivity and the server the tests use. The
 * tests reach the grid through the device and project lists, check what each cell and the balance
 * bar show, and exercise refresh, delete and release together with the requests they send and the
 * errors release can end in. The helpers wait for the grid, read names, icons and text from
 * laid-out cells, and long-press and tap selection actions. jobIds turns the ids a request sent
 * into a comma-separated list, so order is checked too. The last test changes the server's data
 * and restarts it to make projects mandatory.
 */
package app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.core.UserSession;
import app.device.DeviceInfo;
import app.settings.SettingsStore;
import control_systems.docq.R;
import mobileservice.MobileServiceStandIn;
import sysarix.e_follow.controller.login.LoginActivity;
import sysarix.e_follow.controller.main.MainActivity;
import testsupport.AppTestCase;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class JobListFragmentTest extends AppTestCase {
    /** Drawer rows under its header. */
    private static final int DRAWER_JOBS = 1;
    /**
     * The drawer row that opens the device list, used to reach the devices after the jobs section
     * has shown its no-device error.
     */
    private static final int DRAWER_DEVICES = 2;



    private static GridView jobGrid(MainActivity main, int jobs) {
        GridView grid = main.findViewById(R.id.joblist_grid);
        // Waits for the exact count and a shown grid, so a grid still showing another count
        // doesn't pass.
        waitFor(() -> grid.getCount() == jobs && grid.isShown());
        // Lays out the cells so getChildAt returns them for reading.
        shadowOf(grid).populateItems();
        return grid;
    }




    /** Long-presses the cell, taps print and returns the toast that follows. */
    private static String release(GridView grid, int row) {
        // Counting toasts instead of comparing text means that even a toast equal to the last one
        // ends the wait.
        int toasts = ShadowToast.shownToastCount();
        longPress(grid, row);
        selectionAction(grid, R.id.joblist_menu_print);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        return lastToast();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static int icon(View cell, int id) {
        // Gives the resource id the image's drawable was made from, for comparison with R.drawable
        // ids.
        return shadowOf(((ImageView) cell.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The document names the grid shows, comma-separated. */
    private static String names(GridView grid) {
        // Laid out again on every call, because release and delete change the grid.
        shadowOf(grid).populateItems();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.append(i == 0 ? "" : ",").append(text(grid.getChildAt(i).findViewById(R.id.joblist_cell_name)));
        }
        return names.toString();
    }

    private static String jobIds(JSONArray jobs) throws Exception {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < jobs.length(); i++) {
            // Ids are joined in the array's order, so the assertions check order as well as
            // content.
            ids.append(i == 0 ? "" : ",").append(jobs.getJSONObject(i).getString("JobId"));
        }
        return ids.toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths on Robolectric's 320 dp wide screen
    public void listsTheDeviceJobsWithBalanceAndQuotaBar() throws Exception {
        MainActivity main = loginToMain("anna", "anna-pass");
        tapRow(main.findViewById(R.id.drawer_list), DRAWER_JOBS);
        // Before a device is chosen, the jobs section shows only the no-device error.
        assertEquals(main.getString(R.string.joblist_error_no_device), text(main.findViewById(R.id.joblist_error)));

        tapRow(main.findViewById(R.id.drawer_list), DRAWER_DEVICES);
        // At real row heights only the first page loads; the loading row after it is no device.
        ListView devices = main.findViewById(R.id.listView_devices);
        waitFor(() -> devices.getCount() == 31);
        // Clicking position 30, the loading row, must leave the session without a device.
        devices.performItemClick(null, 30, 30);
        assertNull(UserSession.getInstance().accountInfo);
        tapRow(main, R.id.listView_devices, 4, 3); // DEV-004 forces duplex and mono
        tapRow(main, R.id.listView_projects, 5, 1); // Annual Report, no subprojects
        GridView grid = jobGrid(main, 4);
        assertEquals("Jobs (4)", main.getSupportActionBar().getTitle().toString());
        // The job list asked the server for the chosen device's jobs.
        assertEquals("DEV-004", server.lastRequest("GetJobs").getString("deviceId"));
        View second = grid.getChildAt(1);
        assertEquals("Site plan.pdf", text(second.findViewById(R.id.joblist_cell_name)));
        assertEquals("Pages: 2 × 2", text(second.findViewById(R.id.joblist_cell_pages)));
        assertEquals("Price: 1,80 €", text(second.findViewById(R.id.joblist_cell_price))); // mono 0,90 € × 2
        // Icons are checked by the drawable resource they came from: book duplex, mono and
        // keep-off for this job.
        assertEquals(R.drawable.job_duplex_book, icon(second, R.id.joblist_imageDuplex));
        assertEquals(R.drawable.job_mode_bw, icon(second, R.id.joblist_imageMono));
        assertEquals(R.drawable.job_keep_off, icon(second, R.id.joblist_imageKeep));

        // Anna uses balance and quota: the bar under the list shows both.
        assertEquals("25,00 €", text(main.findViewById(R.id.joblist_balance_value)));
        assertEquals("500", text(main.findViewById(R.id.total_quota_value)));
        assertEquals("120", text(main.findViewById(R.id.color_quota_value)));
        assertEquals("340", text(main.findViewById(R.id.print_quota_value)));
        View bar = ((ViewGroup) main.findViewById(R.id.joblist_toolbar)).getChildAt(0);
        // UNSPECIFIED lets the bar take the width its content wants, and that width must not
        // exceed the width it was laid out with.
        bar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertTrue(bar.getMeasuredWidth() <= bar.getWidth()); // every label and value fits 320 dp
    }

    @Test
    public void menuRefreshReloadsWhatTheGridShows() throws Exception {
        MainActivity main = loginToMain("ben", "ben-pass");
        tapRow(main, R.id.listView_devices, 36, 0); // ben has no projects: the job list opens
        GridView grid = jobGrid(main, 2);
        waitFor(() -> true);
        android.view.MenuItem refresh = ((Toolbar) main.findViewById(R.id.toolbarID)).getMenu().findItem(R.id.joblist_menu_refresh);
        // The item is passed straight to the fragment in the container, in the same way that
        // tapping it in the toolbar would pass it.
        main.getSupportFragmentManager().findFragmentById(R.id.container).onOptionsItemSelected(refresh);
        // Waits again for the two jobs after the reload.
        jobGrid(main, 2);
        // After the refresh a released job still leaves the grid.
        assertEquals(main.getString(R.string.job_release_success_one, 1), release(grid, 0));
        assertEquals("Letter to tenants.docx", names(grid));
    }

    @Test
    public void deleteAsksWithTheCountThenSendsTheIdsAndReloads() throws Exception {
        // The controller is kept so the activity can be recreated while the dialog is open later
        // on.
        ActivityController<MainActivity> controller = loginToMainController("ben", "ben-pass");
        MainActivity main = controller.get();
        tapRow(main, R.id.listView_devices, 36, 0); // ben has no projects: the job list opens
        GridView grid = jobGrid(main, 2);
        assertEquals(View.GONE, main.findViewById(R.id.joblist_toolbar).getVisibility()); // no balance, no quota

        // The long-press starts a selection with row 0, and tapping row 1 adds it, so two jobs are
        // selected.
        longPress(grid, 0);
        assertEquals(main.getString(R.string.joblist_menu_selection_title), selection(grid).getTitle().toString());
        tapRow(grid, 1);
        assertEquals("2 jobs selected", selection(grid).getSubtitle().toString());
        selectionAction(grid, R.id.joblist_menu_delete);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete 2 jobs?", shadowOf(ask).getMessage().toString());
        // Cancelling sends no DeleteJobs request and leaves both jobs listed.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !ask.isShowing());
        assertNull(server.lastRequest("DeleteJobs"));
        assertEquals("Boarding pass.pdf,Letter to tenants.docx", names(grid));

        // Both rows are still selected, since the next question again says 2 jobs.
        selectionAction(grid, R.id.joblist_menu_delete);
        // Waits for a dialog other than the cancelled one.
        waitFor(() -> ShadowDialog.getLatestDialog() != ask);
        // Turned while asked: the question comes back and OK deletes.
        Dialog asked = ShadowDialog.getLatestDialog();
        controller.recreate();
        // After recreate, a new dialog instance must be showing, not the one from before.
        waitFor(() -> ShadowDialog.getLatestDialog() != asked && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Delete 2 jobs?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String deleted = main.getString(R.string.job_delete_success_message, 2);
        waitFor(() -> deleted.equals(lastToast()));
        // OK sends both ids in selection order and leaves the server with no jobs for this user.
        assertEquals("J-2001,J-2002", jobIds(server.lastRequest("DeleteJobs").getJSONArray("mobileJobsToDelete")));
        assertEquals(0, server.jobs("ben").length());
        // Read from controller.get(), because main is the activity from before the recreate and
        // the new one is the one showing the empty text.
        TextView empty = controller.get().findViewById(R.id.joblist_error);
        waitFor(empty::isShown);
        assertEquals(main.getString(R.string.joblist_error_empty), text(empty));
    }

    @Test
    public void releaseSendsChosenJobsAndDropsThoseNotKept() throws Exception {
        MainActivity main = loginToMain("anna", "anna-pass");
        tapRow(main, R.id.listView_devices, 36, 0); // DEV-001 does not keep jobs by default
        tapRow(main, R.id.listView_projects, 5, 1); // Annual Report
        GridView grid = jobGrid(main, 4);

        longPress(grid, 0);
        // Rows 0 and 2 are chosen, and rows 1 and 3 are left out.
        tapRow(grid, 2);
        selectionAction(grid, R.id.joblist_menu_print);
        String released = main.getString(R.string.job_release_success_multi, 2);
        waitFor(() -> released.equals(lastToast()));
        JSONObject sent = server.lastRequest("ReleaseJobs");
        // The request carries the device, the chosen project and the ids of the two chosen jobs.
        assertEquals("DEV-001", sent.getString("deviceId"));
        assertEquals("P-1002", sent.getString("projectId"));
        assertEquals("J-1001,J-1003", jobIds(sent.getJSONArray("jobsToRelease")));
        // The released jobs are gone from the server, and the grid names only the two that are
        // left.
        assertEquals("J-1002,J-1004", jobIds(server.jobs("anna")));

        assertEquals("Site plan.pdf,Poster draft.png", names(grid));
    }

    @Test
    public void releaseShowsServerErrorsAndNeedsDeviceAndMandatoryProject() throws Exception {
        MainActivity main = loginToMain("clara", "clara-pass");
        tapRow(main, R.id.listView_devices, 36, 6); // DEV-007 keeps jobs, so failed ones stay listed
        tapRow(main.findViewById(R.id.drawer_list), DRAWER_JOBS); // clara's projects are optional
        GridView grid = jobGrid(main, 2);
        // findViewById returns null here, so the quota views aren't in the layout at all rather
        // than merely hidden.
        assertNull(main.findViewById(R.id.total_quota_value)); // balance only, no quota

        // ErrorCode 5: 9,60 € passes clara's balance of 3,00 €.
        assertEquals("Not enough balance: The price 960 passes the balance 300", release(grid, 0));

        // No device chosen: nothing is sent.
        JSONObject lastSent = server.lastRequest("ReleaseJobs");
        DeviceInfo device = UserSession.getInstance().accountInfo;
        // Cleared to act as if no device were chosen, then put back for the steps that follow.
        UserSession.getInstance().accountInfo = null;
        assertEquals(main.getString(R.string.job_release_error_device_required), release(grid, 1));
        assertSame(lastSent, server.lastRequest("ReleaseJobs"));
        UserSession.getInstance().accountInfo = device;

        // No answer from the server: the timeout text.
        server.stop();
        assertEquals(main.getString(R.string.error_timeout), release(grid, 1));

        // ErrorCode 2: projects became mandatory on the server after the login, and none is sent.
        restartServerWithMandatoryProjects("clara");
        assertEquals("Project missing: A project is mandatory for clara", release(grid, 1));

        // From the next login on, the app asks for a project itself and sends nothing.
        LoginActivity login = startLogin(null);
        waitFor(login::isFinishing);
        MainActivity again = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        waitFor(() -> true);
        tapRow(again.findViewById(R.id.drawer_list), DRAWER_JOBS);
        lastSent = server.lastRequest("ReleaseJobs");
        // With projects now mandatory and none chosen, release stops inside the app, and
        // assertSame shows that nothing was sent.
        assertEquals(again.getString(R.string.job_release_error_project_required), release(jobGrid(again, 2), 1));
        assertSame(lastSent, server.lastRequest("ReleaseJobs"));
    }

    /** Starts the stand-in again from its data with the user's projects made mandatory. */
    private void restartServerWithMandatoryProjects(String username) throws Exception {
        // Uses the default data file unless the property already names one.
        String dataFile = System.getProperty("mobileservice.data", "stubs/mobileservice-data.json");
        JSONObject data = new JSONObject(Files.readString(Path.of(dataFile)));
        JSONArray users = data.getJSONArray("Users");
        for (int i = 0; i < users.length(); i++) {
            // Every user entry with that name gets ProjectsMandatory set to true.
            if (users.getJSONObject(i).getString("Username").equals(username)) {
                users.getJSONObject(i).put("ProjectsMandatory", true);
            }
        }
        // A temp copy holds the change, so the data file itself is never written.
        Path changed = Files.writeString(Files.createTempFile("mobileservice-data", ".json"), data.toString());
        changed.toFile().deleteOnExit();
        // The old server is stopped before the new one starts.
        server.stop();
        // The property points at the copy only while the server starts; the finally block puts the
        // old path back even if start throws, so other tests read the original data.
        System.setProperty("mobileservice.data", changed.toString());
        try {
            server = MobileServiceStandIn.start();
        } finally {
            System.setProperty("mobileservice.data", dataFile);
        }
        // The app is pointed at the new server's port, which can differ from the old one.
        new SettingsStore().setServerPort(String.valueOf(server.port()));
    }
}
