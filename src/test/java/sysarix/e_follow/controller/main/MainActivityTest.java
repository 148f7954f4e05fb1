/*
 * Drives the main screen through real logins against the test server. It checks that the drawer's
 * rows, the shown section and the toolbar title follow the account's flags, and that a saved state
 * brings the section back. It also checks how the back key works with the drawer, and that logging
 * out asks first and on yes clears the stored password. The helpers open the drawer, tap a row,
 * then step the main looper and the drawer's scroll by hand. Results are read through the section
 * and toast helpers of AppTestCase.
 */
package sysarix.e_follow.controller.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.devicelist.DeviceListFragment;
import app.jobs.JobListFragment;
import app.settings.SettingsStore;
import control_systems.docq.R;
import projects.ui.ProjectListFragment;
import sysarix.e_follow.controller.login.LoginActivity;
import testsupport.AppTestCase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTestCase {


    /** Sections may add their count, as in "Jobs (3)". */
    private static void assertTitle(String title, MainActivity main) {
        String shown = String.valueOf(main.getSupportActionBar().getTitle());
        // Passes on an exact match or on the name followed by " (", so "Jobs (3)" matches "Jobs"
        // while "Jobsite" would not.
        assertTrue("toolbar shows " + shown + ", expected " + title, shown.equals(title) || shown.startsWith(title + " ("));
    }

    private static DrawerLayout drawer(MainActivity main) {
        return main.findViewById(R.id.drawer_layout);
    }

    /** The titles of the drawer rows below the header. */
    private static List<String> drawerTitles(MainActivity main) {
        ListView list = main.findViewById(R.id.drawer_list);
        // Lays the rows out so that getChildCount and getChildAt have views to return.
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        // Header and footer rows are skipped: with one header, four items and no footer there are
        // five children and the loop reads children 1 to 4.
        for (int i = list.getHeaderViewsCount(); i < list.getChildCount() - list.getFooterViewsCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.drawer_item_title)).getText().toString());
        }
        return rows;
    }

    /** Opens the drawer and taps the row of a menu index (the header is list position 0). */
    private static void tapDrawerItem(MainActivity main, int menuIndex) {
        // Opened without animation, yet the wait still lets the looper deliver the open state
        // before the tap.
        drawer(main).openDrawer(GravityCompat.START, false);
        waitFor(() -> drawer(main).isDrawerOpen(GravityCompat.START));
        ListView list = main.findViewById(R.id.drawer_list);
        // The +1 steps over the header, so menu index 2 (Projects in a four-row drawer) is list
        // position 3; the child view, position and id all use that offset.
        list.performItemClick(list.getChildAt(menuIndex + 1), menuIndex + 1, menuIndex + 1);
        // Tapping a row starts the drawer's close, so it is settled before callers assert that the
        // drawer is shut.
        settle(main);
    }

    /** Lets the drawer's slide run to its end; it moves on drawn frames, which are driven here. */
    private static void settle(MainActivity main) {
        // Ten steps of 30 ms give 300 ms of looper time; each computeScroll moves the drawer on as
        // a drawn frame would.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            drawer(main).computeScroll();
        }
    }

    @Test
    public void drawerItemsFollowLoginFlagsAndOpenSections() {
        // anna has projects and uploading: all four items; the first start shows the device list.
        MainActivity anna = loginToMain("anna", "anna-pass");
        assertEquals("anna", ((TextView) anna.findViewById(R.id.drawer_account)).getText().toString());
        assertEquals(List.of("Jobs", "Devices", "Projects", "Upload"), drawerTitles(anna));
        assertTrue(section(anna) instanceof DeviceListFragment);
        assertTitle("Devices", anna);
        // Index 2 is Projects in the four-row drawer.
        tapDrawerItem(anna, 2);
        assertTrue(section(anna) instanceof ProjectListFragment);
        assertTitle("Projects", anna);
        assertFalse(drawer(anna).isDrawerOpen(GravityCompat.START));

        // Restored after the process was stopped: the sections come back from the saved state.
        Bundle state = new Bundle();
        // Saves the state and builds a fresh activity from the same intent and that bundle, as the
        // system does after the process was stopped.
        new Instrumentation().callActivityOnSaveInstanceState(anna, state);
        MainActivity restored = Robolectric.buildActivity(MainActivity.class, anna.getIntent()).setup(state).get();
        // Runs posted main-thread work once, such as the fragment restore.
        waitFor(() -> true);
        assertTrue(section(restored) instanceof ProjectListFragment);

        // ben has neither: jobs and devices only.
        new SettingsStore().putString("sysarix.e_follow.account_password", "");
        MainActivity ben = loginToMain("ben", "ben-pass");
        assertEquals("ben", ((TextView) ben.findViewById(R.id.drawer_account)).getText().toString());
        assertEquals(List.of("Jobs", "Devices"), drawerTitles(ben));
        // Index 0 is Jobs, and Devices was the section shown before it.
        tapDrawerItem(ben, 0);
        assertTrue(section(ben) instanceof JobListFragment);
        assertTitle("Jobs", ben);
        assertFalse(drawer(ben).isDrawerOpen(GravityCompat.START));

        // Back with the drawer closed opens it; a second back closes it and shows the previous section.
        ben.onBackPressed();
        settle(ben);
        assertTrue(drawer(ben).isDrawerOpen(GravityCompat.START));
        assertEquals(ben.getString(R.string.press_again), lastToast());
        ben.onBackPressed();
        settle(ben);
        assertFalse(drawer(ben).isDrawerOpen(GravityCompat.START));
        // Devices is the section from the first start, so the second back went back one step.
        assertTrue(section(ben) instanceof DeviceListFragment);
        // From the first section the double back leaves the app.
        ben.onBackPressed();
        settle(ben);
        ben.onBackPressed();
        settle(ben);
        assertTrue(ben.isFinishing());
    }

    private static AlertDialog openLogoutDialog(MainActivity main) {
        main.findViewById(R.id.drawer_logout_layout).performClick();
        // Waits for a shown dialog, since the click may post its opening.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.drawer_logout_confirmation_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void logOutAsksAndOnYesForgetsPassword() {
        MainActivity main = loginToMain("anna", "anna-pass");

        AlertDialog no = openLogoutDialog(main);
        no.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !no.isShowing());
        assertEquals(main.getString(R.string.cancel), lastToast());
        assertFalse(main.isFinishing());
        // Declining keeps the stored password.
        assertEquals("anna-pass", new SettingsStore().getString("sysarix.e_follow.account_password", ""));

        // Clears the record of the dismissed dialog, so the wait below can only end on the newly
        // opened one.
        ShadowDialog.reset();
        AlertDialog yes = openLogoutDialog(main);
        yes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        SettingsStore settings = new SettingsStore();
        assertEquals("", settings.getString("sysarix.e_follow.account_password", ""));
        // The default true is passed, so false proves the remember flag was written as off.
        assertFalse(settings.getBoolean("sysarix.e_follow.account_remember", true));

        // Builds the login screen from the intent the logout started; with no password kept, it
        // stays open with an empty form and the switch off.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        waitFor(() -> true);
        assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());
        assertFalse(((SwitchCompat) login.findViewById(R.id.remember_switch)).isChecked());
        assertFalse(login.isFinishing());
        assertEquals(View.VISIBLE, login.findViewById(R.id.scroll_login_form).getVisibility());
    }
}
