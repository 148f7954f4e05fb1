/*
 * Provides an abstract AppCompat activity base that installs the layout's toolbar as the support
 * action bar whenever content is set, and offers helpers to hide the toolbar, set its title and
 * enable the home button. It also handles the storage-permission result. One request code, read
 * through a static getter or the nested holder, serves both the permission request and the file
 * picker launch. When that permission comes back granted, the file picker is started for a result;
 * otherwise the denial is logged and a toast is shown.
 */
package sysarix.e_follow.controller.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import control_systems.docq.R;

/**
 * Base toolbar activity.
 */
public abstract class BaseToolbarActivity extends AppCompatActivity {

    /**
     * Shared by the permission request and the file picker launch, so both results are matched
     * against this one value, 1.
     */
    private static int storagePermissionRequestCode = 1;
    /**
     * Single holder instance through which callers such as NavigationActivity.chooseFile read the
     * request code.
     */
    public static final BaseToolbarActivity.Companion COMPANION = new BaseToolbarActivity.Companion();


    public static final class Companion {

        private Companion() {
        }

        public final int getRequestCode() {
            return BaseToolbarActivity.getStoragePermissionRequestCode();
        }

    }
    public static final int getStoragePermissionRequestCode() {
        return storagePermissionRequestCode;
    }

    private final void setupToolbar() {
        // Installs the toolbar only when the layout has one with this id and no action bar exists
        // yet, so calls after the first success change nothing.
        Toolbar toolbar = (Toolbar)this.findViewById(R.id.toolbarID);
        if(toolbar!=null && getSupportActionBar()==null) {
            this.setSupportActionBar(toolbar);
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the toolbar
     */
    public final void hideToolbar() {
        Toolbar toolbar = (Toolbar)this.findViewById(R.id.toolbarID);
        // Hides only once an action bar was set up; setupToolbar will not show the toolbar again
        // afterwards, because an action bar then exists.
        if(toolbar!=null && getSupportActionBar()!=null) {
            toolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the title of the toolbar
     * @param title title required
     */
    public final void setToolbarTitle(String title) {
        // Does nothing when no action bar exists yet, for example before setContentView has
        // installed the toolbar.
        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar !=null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Enables the home button
     */
    public final void enableHomeButton() {
        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar!=null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        actionBar = this.getSupportActionBar();
        if(actionBar!=null) {
            actionBar.setHomeButtonEnabled(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        this.setupToolbar();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results with any other request code are left to the super call.
        if (requestCode == storagePermissionRequestCode) {
            // Only a single granted result counts; an empty array, which the platform delivers
            // when the request is interrupted, is treated as denied.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("Permissions", "STORAGE permission has now been granted. ");
                // Reuses the permission code as the picker request code, so a subclass's
                // onActivityResult recognises the picked file with the same check.
                startActivityForResult(new Intent(this.getApplicationContext(), FilePickerActivity.class), storagePermissionRequestCode);
            } else {
                Log.i("Permissions", "StoragePermissions permission was not granted.");
                Toast.makeText(this.getApplicationContext(), "Storage Permissions permission was not granted", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after each setContentView variant because the toolbar view exists only once the
        // layout has been inflated.
        this.setupToolbar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.setupToolbar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        this.setupToolbar();
    }
}
