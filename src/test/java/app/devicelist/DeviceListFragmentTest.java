/*
 * Drives the device list through a logged-in MainActivity against the server the tests use, and
 * checks what the list shows and what it sends. One test pages through 36 devices, searches with
 * and without results, chooses a device and shows the timeout text once the server is stopped. The
 * other goes through the camera permission, the scanner and the result it hands back. The helpers
 * read rows and the error text from the current section's view and reach the search and QR actions
 * through the toolbar menu.
 */
package app.devicelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import app.core.UserSession;
import app.jobs.JobListFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import control_systems.docq.R;
import projects.ui.ProjectListFragment;
import sysarix.e_follow.controller.barcodescanner.ScannerActivity;
import sysarix.e_follow.controller.main.MainActivity;
import testsupport.AppTestCase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class DeviceListFragmentTest extends AppTestCase {


    /** The device names the list shows; laying the rows out binds them, as scrolling does. */
    private static List<String> rows(MainActivity main) {
        // populateItems lays out the rows so getChildAt finds them; the loop stops before the
        // footer rows, so a loading row at the end is not counted as a device.
        ListView list = section(main).requireView().findViewById(R.id.listView_devices);
        shadowOf(list).populateItems();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.device_list_item_title)).getText().toString());
        }
        return names;
    }

    private static String shownError(MainActivity main) {
        TextView error = section(main).requireView().findViewById(R.id.device_list_error);
        // null means no error is shown, which lets a test assert that the list is back.
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    private static MenuItem menuItem(MainActivity main, int id) {
        return ((Toolbar) main.findViewById(R.id.toolbarID)).getMenu().findItem(id);
    }

    private static void search(MainActivity main, String query) {
        MenuItem item = menuItem(main, R.id.device_list_action_search);
        // The search view exists only after the action is expanded, and setQuery with true submits
        // the query at once.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
    }

    @Test
    public void loadsPagesSearchesAndChoosesDevice() throws Exception {
        MainActivity main = loginToMain("clara", "clara-pass");
        // Pages of 30: binding the last row of the first page loads the rest; then the footer goes.
        waitFor(() -> rows(main).size() == 36);
        // The last GetDevices call asked for the second page with skip 30 and limit 30; the 36
        // rows are those first 30 plus 6.
        assertEquals(30, server.lastRequest("GetDevices").getInt("skip"));
        assertEquals(30, server.lastRequest("GetDevices").getInt("limit"));
        assertEquals("Colour MFP 300 Library", rows(main).get(35));
        ListView list = section(main).requireView().findViewById(R.id.listView_devices);
        assertEquals(0, list.getFooterViewsCount());

        search(main, "no such printer");
        // A search with no match shows the empty text in the error view instead of rows.
        waitFor(() -> main.getString(R.string.device_list_empty).equals(shownError(main)));
        // Collapsing the search shows the whole list again.
        menuItem(main, R.id.device_list_action_search).collapseActionView();
        waitFor(() -> rows(main).size() == 36);
        assertNull(shownError(main));

        search(main, "library");
        waitFor(() -> rows(main).size() == 4);
        // A new search sends its pattern and starts again from the first page, at skip 0.
        assertEquals("library", server.lastRequest("GetDevices").getString("pattern"));
        assertEquals(0, server.lastRequest("GetDevices").getInt("skip"));
        List<String> found = rows(main);
        assertEquals("Mono MFP 3018 Library", found.get(0));

        // Choosing: clara has projects and none chosen, so the project list opens next.
        list.performItemClick(list.getChildAt(3), 3, 3);
        waitFor(() -> section(main) instanceof ProjectListFragment);
        // Position 3 is the fourth match, and the session's device now holds its id; drawer row 2
        // then describes it by the same name.
        assertEquals("DEV-036", UserSession.getInstance().accountInfo.getDeviceId());
        ListView drawer = main.findViewById(R.id.drawer_list);
        shadowOf(drawer).populateItems();
        assertEquals(found.get(3), ((TextView) drawer.getChildAt(2).findViewById(R.id.drawer_item_description)).getText().toString());

        // No server: the list shows the timeout text.
        server.stop();
        // After the stop, opening section 1 again must end with the timeout text in the list's
        // error view.
        main.openSection(1);
        waitFor(() -> main.getString(R.string.error_timeout).equals(shownError(main)));
    }

    private static BarcodeResult scanned(String text) {
        // ScannerActivity reads only the text, so the raw bytes and result points are null.
        return new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
    }

    @Test
    public void qrCodeChoosesDevice() {
        MainActivity main = loginToMain("ben", "ben-pass");
        DeviceListFragment list = (DeviceListFragment) section(main);

        // Without the camera permission the QR action asks for it; the grant opens the scanner.
        list.onOptionsItemSelected(menuItem(main, R.id.device_list_action_qrcode));
        // Only the camera may be asked for; granting it on the application and then passing the
        // grant to onRequestPermissionsResult acts as the user's answer.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.CAMERA), List.of(asked.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        waitFor(() -> true);
        // getNextStartedActivity takes the intent off the queue, so the check below sees the
        // second start rather than this one again.
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());

        // With the permission held the QR action starts the scanner at once.
        list.onOptionsItemSelected(menuItem(main, R.id.device_list_action_qrcode));
        scan = shadowOf(main).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());

        // The scanner is built from the same intent that main started.
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, scan).setup().get();
        // A code that is only part of device ids matches none: a message, and scanning goes on.
        scanner.barcodeResult(scanned("DEV-00"));
        waitFor(() -> scanner.getString(R.string.scanner_device_unknown, "DEV-00").equals(lastToast()));
        // An unknown code leaves the scanner open for the next scan.
        assertFalse(scanner.isFinishing());
        scanner.barcodeResult(scanned("DEV-007"));
        waitFor(scanner::isFinishing);
        assertEquals(-27, shadowOf(scanner).getResultCode());

        // Handing the result back to main moves it to the job list, shows a toast naming the
        // verified device and leaves DEV-007 in the session.
        shadowOf(main).receiveResult(scan, -27, shadowOf(scanner).getResultIntent());
        waitFor(() -> section(main) instanceof JobListFragment);
        assertEquals(main.getString(R.string.device_list_qr_verified, "Colour MFP 5535 Lab A"), lastToast());
        assertEquals("DEV-007", UserSession.getInstance().accountInfo.getDeviceId());

        // No server: the scanner shows the timeout text and stays.
        server.stop();
        // A new scanner is needed because the first one has finished; with the server gone, its
        // check ends in onError.
        ScannerActivity again = Robolectric.buildActivity(ScannerActivity.class, scan).setup().get();
        again.barcodeResult(scanned("DEV-007"));
        waitFor(() -> again.getString(R.string.error_timeout).equals(lastToast()));
        assertFalse(again.isFinishing());
    }
}
