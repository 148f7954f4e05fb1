/*
 * Follows one job from the job list into its details screen and back. The test opens the details
 * activity from the intent the list started, recreates it while the copies picker is open, edits
 * copies and the keep switch, and returns. It then checks both the list cell and the release
 * request. The main activity's controller is paused while the details screen runs and resumed
 * afterwards. text reads a TextView by id, and child finds a direct child view of a given type.
 */
package sysarix.e_follow.controller.job_details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import control_systems.docq.R;
import sysarix.e_follow.controller.main.MainActivity;
import sysarix.e_follow.custom.view.MenuItem;
import testsupport.AppTestCase;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class JobDetailsActivityTest extends AppTestCase {



    /**
     * Casts without a check, so an id that names a non-TextView fails with ClassCastException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Looks only at the group's direct children, in order, and returns the first of the given
     * type. It is used for the picker's inner EditText and the toolbar's navigation button.
     */
    private static <T extends View> T child(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return type.cast(group.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + group);
    }


    @Test
    public void editsCopiesAndKeepOfTheListedJobAndReleaseSendsThem() throws Exception {
        ActivityController<MainActivity> mainController = loginToMainController("anna", "anna-pass");
        MainActivity main = mainController.get();
        tapRow(main, R.id.listView_devices, 36, 0); // DEV-001 lets the user choose to keep jobs
        tapRow(main, R.id.listView_projects, 5, 1); // Annual Report
        GridView grid = main.findViewById(R.id.joblist_grid);
        waitFor(() -> grid.getCount() == 4);

        tapRow(grid, 2); // Invoice 2024-117.docx, 0,40 €
        // Robolectric records the started intent instead of launching it, so the test builds the
        // details activity from that same intent.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(JobDetailsActivity.class.getName(), started.getComponent().getClassName());
        // The main activity is paused, as it would be when another activity covers it, before the
        // details screen is set up.
        mainController.pause();
        ActivityController<JobDetailsActivity> detailsController = Robolectric.buildActivity(JobDetailsActivity.class, started).setup();
        // Turned while the copies picker is open: the screen comes back without the picker.
        detailsController.get().findViewById(R.id.job_details_copies).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // recreate destroys and rebuilds the activity as a configuration change would. Afterwards
        // the picker is hidden and no fragment carries its tag.
        detailsController.recreate();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        JobDetailsActivity details = detailsController.get();
        assertNull(details.getSupportFragmentManager().findFragmentByTag("change_copies_dialog"));
        assertEquals("Invoice 2024-117.docx", details.getSupportActionBar().getTitle().toString());
        assertEquals("Pages: 1", text(details.getWindow().getDecorView(), R.id.job_details_pages));
        assertEquals("Submitted: 2024-03-05 08:03", text(details.getWindow().getDecorView(), R.id.job_details_submitted));
        assertEquals("Price: 0,40 €", text(details.getWindow().getDecorView(), R.id.job_details_price));
        MenuItem copies = details.findViewById(R.id.job_details_copies);
        assertEquals("1", copies.getMSubTitle());
        assertEquals(View.GONE, details.findViewById(R.id.job_details_color).getVisibility()); // not an eco device

        // Copies: the row opens the picker; a typed number is taken on OK.
        copies.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The NumberPicker's text field is reached as its direct child and focused before typing,
        // as a user's typing would be.
        EditText typed = child((NumberPicker) dialog.findViewById(R.id.copies_dialog_number_picker), EditText.class);
        typed.requestFocus();
        typed.setText("3");
        dialog.findViewById(R.id.copies_dialog_ok).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("3", copies.getMSubTitle());
        // The price scales with copies: 0,40 € per copy times 3 gives 1,20 €.
        assertEquals("Price: 1,20 €", text(details.getWindow().getDecorView(), R.id.job_details_price));

        // Keep after print: the row's switch.
        MenuItem keep = details.findViewById(R.id.job_details_keep);
        ((SwitchCompat) keep.findViewById(R.id.switchCompat)).performClick();

        // The toolbar's home button goes back to the list, which shows the edited job.
        child((Toolbar) details.findViewById(R.id.toolbarID), ImageButton.class).performClick();
        // The home button finishes the details activity at once.
        assertTrue(details.isFinishing());
        mainController.resume();
        waitFor(() -> true);
        // Children must be populated again after resume, so that getChildAt(2) returns the
        // refreshed cell.
        shadowOf(grid).populateItems();
        View cell = grid.getChildAt(2);
        // The cell shows pages times copies, 1 × 3, from the edit made on the details screen.
        assertEquals("Pages: 1 × 3", text(cell, R.id.joblist_cell_pages));
        // The keep icon's resource id shows that the switch change reached the list.
        assertEquals(R.drawable.job_keep_on,
                shadowOf(((ImageView) cell.findViewById(R.id.joblist_imageKeep)).getDrawable()).getCreatedFromResId());

        // A release from the list sends the edits and marks them changed.
        longPress(grid, 2);
        selectionAction(grid, R.id.joblist_menu_print);
        // The success toast for one released job is matched by its formatted text.
        String released = main.getString(R.string.job_release_success_one, 1);
        waitFor(() -> released.equals(lastToast()));
        JSONObject job = server.lastRequest("ReleaseJobs").getJSONArray("jobsToRelease").getJSONObject(0);
        assertEquals("J-1003", job.getString("JobId"));
        assertEquals(3, job.getInt("Copies"));
        assertTrue(job.getBoolean("KeepJob"));
        // Both changed flags are set because copies and keep were both edited on this job.
        assertTrue(job.getBoolean("ChangedStatusCopies"));
        assertTrue(job.getBoolean("ChangedStatusKeepJob"));
    }
}
