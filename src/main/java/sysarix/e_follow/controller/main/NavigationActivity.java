package sysarix.e_follow.controller.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import control_systems.docq.R;

/**
 * Handles menu nav and fragments
 */
public class NavigationActivity extends BaseToolbarActivity {
    /**
     * Asks for storage permission if needed, otherwise opens the file picker.
     */
    public final void chooseFile() {
        Toast.makeText(this, R.string.toast_choose_file, Toast.LENGTH_SHORT).show();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The picker opens from onRequestPermissionsResult once permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, BaseToolbarActivity.COMPANION.getRequestCode());
        } else {
            // MainActivity checks this request code when the picked file comes back.
            startActivityForResult(new Intent(this, FilePickerActivity.class), getStoragePermissionRequestCode());
        }
    }

    /**
     * Shows selection list.
     * @param fragment selection list fragment
     */
    public final void showFragment(ContentListFragment fragment) {
        fragment.setRetainInstance(true);
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, fragment);
        // A section shown over another is added to the back stack, so back returns to the previous
        // section; back from the first one leaves the app.
        if (fragmentManager.findFragmentById(R.id.container) != null) transaction.addToBackStack(null);
        transaction.commit();
        // The toolbar title follows whichever section fragment was shown last.
        this.setToolbarTitle(this.getString(fragment.getTitleStringId()));
    }

    /**
     * start a new activity of the given class
     *
     * @param clazz new activity class
     */
    public final void startActivityOfClass(Class<?> clazz) {
        this.startActivity(new Intent(this, clazz));
    }
}
