/*
 * Acts as the main screen: it hosts the navigation drawer and the section container, maps drawer
 * positions to list sections or file picking, and passes picked files to the upload service's
 * queue chooser. It implements the drawer's and the logout dialog's listener interfaces, which
 * both fragments cast it to on attach. A confirmed logout clears the stored credentials and
 * returns to the login screen. The first back press opens the drawer; a second press while the
 * drawer is open within two seconds leaves the activity.
 */
package sysarix.e_follow.controller.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.view.Gravity;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import control_systems.docq.R;

import app.core.QueueManager;
import app.core.UserSession;
import app.settings.SettingsStore;
import app.device.DeviceInfo;
import app.devicelist.DeviceListFragment;
import app.job.JobManager;
import app.jobs.JobListFragment;
import app.projects.ProjectSelection;
import projects.ui.ProjectListFragment;

import sysarix.e_follow.controller.login.LoginActivity;
import sysarix.e_follow.misc.http.UploadService;

public class MainActivity extends NavigationActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        LogoutDialogFragment.LogoutConfirmationDialogListener {

    /**
     * Handles the left sliding menu
     */
    private NavigationDrawerFragment navigationDrawer;
    private DrawerLayout drawerLayout;
    private UserSession session;
    /**
     * Used to encode the picked file's name for the toast and to show the queue chooser.
     */
    private final UploadService uploadService = new UploadService();
    /**
     * Assigned in onCreate together with session; openSection reads session for position 2 and
     * this for position 3.
     */
    private QueueManager queueManager;

    @Override
    public void onLogoutCancelled() {
        Toast.makeText(this, R.string.cancel, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        openSection(position);
    }

    @Override
    public void onLogoutConfirmed() {
        // Blanks the remembered password and clears the remember flag before reset, then switches
        // to the login screen.
        SettingsStore settings = new SettingsStore();
        settings.putString("sysarix.e_follow.account_password", "");
        settings.putBoolean("sysarix.e_follow.account_remember", false);
        settings.reset();
        Intent loginScreen = new Intent(this, LoginActivity.class);
        // Finishing first removes this screen, so back from the login screen does not return here.
        finish();
        startActivity(loginScreen);
        return;
    }

    public void openSection(int position) {
        /**
         * Opens the section for the selected menu item.
         */
        ContentListFragment fragment = null;
        // Receives drawer positions with the header row already subtracted; for example, list
        // position 2 with one header arrives as 1, the device list. Any value without a case, such
        // as -1 for a header click, does nothing.
        switch (position) {
            case 0:
                fragment = new JobListFragment(this);
                break;
            case 1:
                fragment = new DeviceListFragment(this);
                break;
            case 2:
                if (session.isProjectsEnabled())
                    fragment = new ProjectListFragment(this);
                else
                    chooseFile();
                break;
            case 3:
                queueManager.fetchQueues();
                chooseFile();
                break;
        }

        // The file-picking cases leave fragment null, so the container and the highlight stay
        // unchanged.
        if (fragment != null) {
            showFragment(fragment);
            if (navigationDrawer != null) {
                navigationDrawer.highlightPosition(position);
            }
        }
    }

    public void applyUserProfile(DeviceInfo accountInfo) {
        // Stores the profile on the session, shows its name in the drawer's device row, then
        // resets the job manager.
        UserSession.getInstance().accountInfo = accountInfo;
        navigationDrawer.setAccountName(accountInfo.getName());

        JobManager.getInstance().reset();
    }

    public void applySelectedProject(ProjectSelection projectSelection) {
        UserSession.getInstance().selectedProject = projectSelection;
        // A null selection shows the "none chosen" string in the drawer instead of a project name.
        String projectName = projectSelection == null ?
                getString(R.string.project_list_chosen_none) : projectSelection.getProjectName();
        navigationDrawer.setSelectedProjectName(projectName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The file picker's request code, as chooseFile starts it; a cancelled pick or
        // missing data is ignored.
        if (requestCode == getStoragePermissionRequestCode() && resultCode == Activity.RESULT_OK && data != null) {
            // The picker returns the chosen path under this extra; the toast shows the name as
            // encoded by the upload service.
            String filePath = data.getStringExtra("result_file_path");
            Toast.makeText(getApplicationContext(), getString(R.string.toast_chosen_file) + uploadService.encodeFileName(filePath), Toast.LENGTH_SHORT).show();

            uploadService.showQueueChooser(this, filePath, false);
        }
    }

    /**
     * Set by every back press and cleared by a runnable posted 2000 ms later; the activity is left
     * only when this is true and the drawer is open.
     */
    private boolean backPressedOnce = false;

    @Override
    public void onBackPressed() {
        // Trace: drawer closed, first press opens it and sets the flag; second press within two
        // seconds finds it open and true, so it closes the drawer and goes back.
        if (!drawerLayout.isDrawerOpen(Gravity.START)){
            drawerLayout.openDrawer(Gravity.LEFT);
            Toast.makeText(this, R.string.press_again, Toast.LENGTH_SHORT).show();
        } else {
            drawerLayout.closeDrawer(Gravity.LEFT);
            if (backPressedOnce) {
                super.onBackPressed();
                return;
            }
        }
        backPressedOnce = true;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        enableHomeButton();

        session = UserSession.getInstance();
        navigationDrawer =
                (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.left_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Gives the drawer fragment its container id and layout so it can create the toggle and,
        // on first use, open itself.
        navigationDrawer.setUp(R.id.left_drawer, drawerLayout);

        // Replaces the main thread's StrictMode policy with one that permits everything, so disk
        // and network calls there are not flagged.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        queueManager = QueueManager.getInstance();
    }
}
