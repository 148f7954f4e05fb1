/*
 * Drives the project list from a logged-in main screen against the test server, and checks how a
 * project choice reaches the session, the drawer and later server requests. Each test logs in,
 * taps the first device row and lands on the project list. The helpers below wait for a list to
 * hold enough rows, read the drawer's detail text and fetch the toolbar menu. The first test picks
 * a project through its subproject dialog and checks the release that carries both values. The
 * second picks a project without subprojects, runs a search with no match and clears the choice
 * with the none action.
 */
package projects.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import app.core.UserSession;
import app.jobs.JobListFragment;
import app.projects.ProjectSelection;
import control_systems.docq.R;
import sysarix.e_follow.controller.main.MainActivity;
import testsupport.AppTestCase;


import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ProjectListFragmentTest extends AppTestCase {
    /** The drawer's projects row, under its header. */
    private static final int DRAWER_PROJECTS = 3;



    /**
     * Finds the list by id and blocks in waitFor until its adapter reports at least the given
     * number of rows. The count is a lower bound, so a list holding more rows also passes. T is
     * inferred at the call, so a view of another type fails with a ClassCastException there.
     */
    private static <T extends AbsListView> T loaded(MainActivity main, int id, int rows) {
        T list = main.findViewById(id);
        waitFor(() -> list.getCount() >= rows);
        return list;
    }

    /** The detail line the drawer shows under one of its rows. */
    private static String drawerDetail(MainActivity main, int row) {
        ListView drawer = main.findViewById(R.id.drawer_list);
        // populateItems makes the shadow create child views for the adapter's rows. Without it the
        // ListView has no children in the test, and getChildAt would give nothing to read.
        shadowOf(drawer).populateItems();
        return ((TextView) drawer.getChildAt(row).findViewById(R.id.drawer_item_description)).getText().toString();
    }

    private static Menu toolbarMenu(MainActivity main) {
        // The condition already holds, so this is a single pass through waitFor before the menu is
        // read.
        waitFor(() -> true);
        return ((Toolbar) main.findViewById(R.id.toolbarID)).getMenu();
    }


    /**
     * Taps a project before its subprojects reply arrives and leaves the section, then checks that
     * no dialog shows up later. It then chooses a subproject through the dialog and checks the
     * session, the drawer and a release request.
     */
    @Test
    public void choosingProjectThroughItsSubprojectDialogSelectsBothAndReleaseSendsThem() throws Exception {
        MainActivity main = loginToMain("anna", "anna-pass");
        tapRow(loaded(main, R.id.listView_devices, 36), 0);
        // Anna has a device but no project yet: the project list opens; projects are mandatory for her.
        ListView projects = loaded(main, R.id.listView_projects, 5);
        assertFalse(toolbarMenu(main).findItem(R.id.project_list_action_none).isVisible());

        // Left before the subprojects arrive: no dialog follows onto the next section.
        shadowOf(projects).populateItems();
        // The click on child 0 starts the subprojects request. The section is switched right
        // after, so the reply arrives while another section is shown.
        projects.performItemClick(projects.getChildAt(0), 0, 0);
        main.openSection(1);
        waitFor(() -> main.findViewById(R.id.listView_devices) != null);
        loaded(main, R.id.listView_devices, 36);
        // Waiting for the request proves the tap reached the server. The null dialog check that
        // follows therefore means the late reply was dropped, not that it was never asked for.
        waitFor(() -> server.lastRequest("GetSubprojects") != null);
        assertNull(ShadowDialog.getLatestDialog());
        main.openSection(2);
        waitFor(() -> main.findViewById(R.id.listView_projects) != null);
        projects = loaded(main, R.id.listView_projects, 5);

        tapRow(projects, 0); // Harbour Bridge has subprojects
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.sub_projects_title), shadowOf(dialog).getTitle().toString());
        // The request names the tapped row's project id, P-1001.
        assertEquals("P-1001", server.lastRequest("GetSubprojects").getString("projectId"));
        ListView subprojects = dialog.getListView();
        shadowOf(subprojects).populateItems();
        // Two subprojects are listed; index 1 is the one clicked below.
        assertEquals(2, subprojects.getCount());
        assertEquals("Permits", ((TextView) subprojects.getChildAt(1).findViewById(R.id.subproject_item_name)).getText().toString());

        // Clicking the second row selects project P-1001 with subproject Permits and moves to the
        // job list. The drawer shows only the project's name, not the subproject.
        shadowOf(dialog).clickOnItem(1);
        waitFor(() -> section(main) instanceof JobListFragment);
        ProjectSelection chosen = UserSession.getInstance().selectedProject;
        assertEquals("P-1001", chosen.getProjectId());
        assertEquals("Permits", chosen.getSubprojectName());
        assertEquals("Harbour Bridge", drawerDetail(main, DRAWER_PROJECTS));

        // A release from the job list names the project and the subproject.
        GridView jobs = loaded(main, R.id.joblist_grid, 4);
        // The long press on cell 2 starts the selection, and the print action then releases that
        // one job.
        longPress(jobs, 2);
        selectionAction(jobs, R.id.joblist_menu_print);
        waitFor(() -> server.lastRequest("ReleaseJobs") != null);
        assertEquals("P-1001", server.lastRequest("ReleaseJobs").getString("projectId"));
        assertEquals("Permits", server.lastRequest("ReleaseJobs").getString("subprojectName"));
    }

    @Test
    public void noneActionClearsTheChoiceAndSearchWithoutMatchShowsEmptyText() throws Exception {
        MainActivity main = loginToMain("clara", "clara-pass");
        tapRow(loaded(main, R.id.listView_devices, 36), 0);
        // A project without subprojects is chosen at once and, with a device chosen, the job list opens.
        tapRow(loaded(main, R.id.listView_projects, 5), 1);
        assertTrue(section(main) instanceof JobListFragment);
        assertEquals("P-1002", UserSession.getInstance().selectedProject.getProjectId());
        assertEquals("Annual Report", drawerDetail(main, DRAWER_PROJECTS));

        // Tapping the drawer's projects row goes back from the job list to the project list.
        tapRow(main.findViewById(R.id.drawer_list), DRAWER_PROJECTS);
        ListView projects = loaded(main, R.id.listView_projects, 5);
        Menu menu = toolbarMenu(main);
        MenuItem search = menu.findItem(R.id.project_list_action_search);
        // The action view must be expanded before its SearchView takes a query. Passing true
        // submits the query at once, which the GetProjects pattern check below confirms.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("no such project", true);
        TextView empty = main.findViewById(R.id.project_list_error);
        // isShown is true only when the view and all its ancestors are visible, so this waits
        // until the empty state is actually displayed.
        waitFor(() -> empty.isShown());
        assertEquals(main.getString(R.string.project_list_empty), empty.getText().toString());
        assertEquals("no such project", server.lastRequest("GetProjects").getString("pattern"));
        // Collapsing the search lists all projects again.
        search.collapseActionView();
        // Waits for the list to be shown again and for all five rows, so a list still hidden or
        // still filtered fails here.
        waitFor(() -> projects.isShown() && projects.getCount() == 5);

        // Clara's projects are optional: "none" is offered and clears the choice.
        MenuItem none = menu.findItem(R.id.project_list_action_none);
        assertTrue(none.isVisible());
        // The item is handed straight to the fragment's onOptionsItemSelected instead of going
        // through a menu click.
        section(main).onOptionsItemSelected(none);
        waitFor(() -> section(main) instanceof JobListFragment);
        // After none the session holds null, and the drawer shows the none text instead of a
        // project name.
        assertNull(UserSession.getInstance().selectedProject);
        assertEquals(main.getString(R.string.project_list_chosen_none), drawerDetail(main, DRAWER_PROJECTS));
    }
}
