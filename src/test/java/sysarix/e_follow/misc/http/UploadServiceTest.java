package sysarix.e_follow.misc.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;
import control_systems.docq.R;
import app.settings.SettingsStore;
import sysarix.e_follow.controller.login.LoginActivity;
import sysarix.e_follow.controller.main.MainActivity;
import testsupport.AppTestCase;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UploadServiceTest extends AppTestCase {
    /**
     * Order matches the chooser's rows, so the index given to pick selects the queue of that
     * index.
     */
    private static final String[] QUEUES = {"Follow-Me Color", "Follow-Me Mono", "Direct Library"};

    /** Serves content://wt3.files/<display name> with the bytes of "content of <display name>". */
    public static class SharedFiles extends ContentProvider {
        static byte[] bytes(Uri uri) {
            // The expected bytes can be recomputed from the URI alone: ".../opened.pdf" gives
            // "content of opened.pdf"; getLastPathSegment decodes, so "shared%20notes.txt" yields
            // "shared notes.txt".
            return ("content of " + uri.getLastPathSegment()).getBytes(StandardCharsets.UTF_8);
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // One row with the display name column, which is where the app reads the file name
            // shown in the toast and used for the upload.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // A ParcelFileDescriptor needs a real file, so the bytes are written to a temp
                // file and opened read-only.
                File file = File.createTempFile("shared", ".bin");
                Files.write(file.toPath(), bytes(uri));
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                // openFile may not throw a plain IOException, so the failure is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        }
        @Override public String getType(Uri uri) { return "application/octet-stream"; }
        /**
         * Writes change nothing: insert gives null, delete and update report zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Waits for a new queue chooser and checks it lists the server's queues. */
    private static AlertDialog queueChooser(Dialog previous) {
        // Passing the chooser seen before makes the wait end only on a new dialog; with null, any
        // shown dialog ends it.
        waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // This is an androidx AlertDialog, so its title lives under the appcompat alertTitle id.
        TextView title = chooser.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(chooser.getContext().getString(R.string.choose_a_queue), title.getText().toString());
        ListView list = chooser.getListView();
        // Count and order must both match, so an extra, missing or reordered queue fails here.
        assertEquals(QUEUES.length, list.getAdapter().getCount());
        for (int i = 0; i < QUEUES.length; i++) {
            assertEquals(QUEUES[i], list.getAdapter().getItem(i));
        }
        return chooser;
    }

    private static void pick(AlertDialog chooser, int queue) {
        // No row view is needed; position and id are both the queue index.
        chooser.getListView().performItemClick(null, queue, queue);
        // The chooser closes once the pick is handled, which is when the upload has been started.
        waitFor(() -> !chooser.isShowing());
    }

    /** Taps the drawer's upload row (jobs, devices, projects, upload below the header). */
    private static void tapUpload(MainActivity main) {
        ListView drawer = main.findViewById(R.id.drawer_list);
        // Position 4 is the upload row only for an account that has all four items below the
        // header at position 0.
        drawer.performItemClick(null, 4, 4);
        assertEquals(main.getString(R.string.toast_choose_file), lastToast());
    }

    private static Intent pickerStarted(MainActivity main) {
        // Request code 1 is what receiveResult routes back to the activity with the picked path.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FilePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(1, picker.requestCode);
        return picker.intent;
    }

    private static File file(Context context, String name, String content) throws IOException {
        File file = new File(context.getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void drawerUploadAsksPermissionPicksFileAndQueue() throws Exception {
        MainActivity main = loginToMain("clara", "clara-pass");
        tapUpload(main);
        // The permission was not granted yet, so the tap asks for it instead of opening the
        // picker.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // The request is recorded as a started activity; taking it here leaves the picker as the
        // next started activity.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivityForResult().intent.getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Delivers the grant as the system would after the dialog, which lets the picker open.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent picker = pickerStarted(main);

        File report = file(main, "report.pdf", "%PDF report bytes");
        // The picker returns the absolute path under "result_file_path"; the toast then names just
        // the file.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("result_file_path", report.getAbsolutePath()));
        assertEquals(main.getString(R.string.toast_chosen_file) + "report.pdf", lastToast());
        // Index 1 is "Follow-Me Mono", which the app echoes in a toast.
        pick(queueChooser(null), 1);
        assertEquals("Follow-Me Mono", lastToast());

        // The upload runs off the main thread, so the server is polled until the file arrives.
        waitFor(() -> server.upload("clara", "report.pdf") != null);
        assertArrayEquals(Files.readAllBytes(report.toPath()), server.upload("clara", "report.pdf"));
        assertTrue(server.jobs("clara").toString().contains("report.pdf"));
        String done = main.getString(R.string.notification_upload_success);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The success notification is posted after the upload, so it is awaited too.
        waitFor(() -> shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> done.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));
    }

    @Test
    public void sharedOrOpenedFileUploadsAfterLogin() throws IOException {
        // Registers the provider under the authority used by the URIs below.
        Robolectric.setupContentProvider(SharedFiles.class, "wt3.files");
        Uri shared = Uri.parse("content://wt3.files/shared%20notes.txt");
        Uri opened = Uri.parse("content://wt3.files/opened.pdf");

        // Shared to the app: the login screen opens, the user logs in.
        LoginActivity login = startLogin(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, shared));
        ((EditText) login.findViewById(R.id.username)).setText("clara");
        ((EditText) login.findViewById(R.id.password)).setText("clara-pass");
        login.findViewById(R.id.login_in_button).performClick();
        // After this login the queue chooser opens for the shared file.
        AlertDialog chooser = queueChooser(null);
        assertTrue(ShadowToast.showedToast(login.getString(R.string.toast_chosen_file) + "shared notes.txt"));
        pick(chooser, 0);
        // Picking a queue finishes the login screen.
        assertTrue(login.isFinishing());
        waitFor(() -> server.upload("clara", "shared notes.txt") != null);
        assertArrayEquals(SharedFiles.bytes(shared), server.upload("clara", "shared notes.txt"));

        // Opened with the app: the remembered login runs by itself.
        LoginActivity again = startLogin(new Intent(Intent.ACTION_VIEW).setDataAndType(opened, "application/pdf"));
        AlertDialog second = queueChooser(chooser);
        assertTrue(ShadowToast.showedToast(again.getString(R.string.toast_chosen_file) + "opened.pdf"));
        pick(second, 2);
        assertTrue(again.isFinishing());
        waitFor(() -> server.upload("clara", "opened.pdf") != null);
        assertArrayEquals(SharedFiles.bytes(opened), server.upload("clara", "opened.pdf"));

        // Opened through a file:// link: its own path is uploaded.
        File photo = file(again, "Site photo.jpg", "jpeg bytes");
        LoginActivity third = startLogin(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(photo), "image/jpeg"));
        AlertDialog chooser3 = queueChooser(second);
        assertTrue(ShadowToast.showedToast(third.getString(R.string.toast_chosen_file) + "Site photo.jpg"));
        pick(chooser3, 1);
        waitFor(() -> server.upload("clara", "Site photo.jpg") != null);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.upload("clara", "Site photo.jpg"));

        // Shared without a stream: the spinner goes and the failure shows.
        LoginActivity fourth = startLogin(new Intent(Intent.ACTION_SEND).setType("text/plain"));
        String failed = fourth.getString(R.string.notification_upload_error);
        // The error toast is awaited because the login and the failed lookup finish
        // asynchronously.
        waitFor(() -> failed.equals(lastToast()));
        assertEquals(View.VISIBLE, fourth.findViewById(R.id.scroll_login_form).getVisibility());
    }

    @Test
    public void missingFileAndBadServerAddressShowTheCaughtMessage() throws Exception {
        // Granted before the tap, so no permission request comes first and the picker opens at
        // once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = loginToMain("clara", "clara-pass");

        // With the permission the picker opens at once; the picked file is gone.
        tapUpload(main);
        // gone.pdf is never written, so the picked path points at nothing.
        String missing = new File(main.getCacheDir(), "gone.pdf").getAbsolutePath();
        shadowOf(main).receiveResult(pickerStarted(main), Activity.RESULT_OK, new Intent().putExtra("result_file_path", missing));
        AlertDialog chooser = queueChooser(null);
        pick(chooser, 0);
        assertTrue(ShadowToast.showedToast("No file at " + missing)); // the stand-in's FileNotFoundException

        // A port that is no number makes no URL.
        new SettingsStore().setServerPort("abc");
        String malformed = null;
        // Builds the same URL to capture the library's own message, so the expected toast is not
        // written out by hand.
        try {
            new URL("https://127.0.0.1:abc/");
        } catch (MalformedURLException e) {
            malformed = e.getMessage();
        }
        tapUpload(main);
        File report = file(main, "report.pdf", "bytes");
        shadowOf(main).receiveResult(pickerStarted(main), Activity.RESULT_OK, new Intent().putExtra("result_file_path", report.getAbsolutePath()));
        // A new chooser must open after the first one for the second attempt.
        pick(queueChooser(chooser), 0);
        assertTrue(ShadowToast.showedToast(malformed));
        assertFalse(main.isFinishing());
        // No bytes reached the server for this name.
        assertEquals(null, server.upload("clara", "report.pdf"));
    }
}
