/*
 * Lets the user pick a server queue for a file, then starts a background binary upload with status
 * notifications. showQueueChooser waits for QueueManager's queues, then showFetchedQueueChooser
 * lists their names. A tap looks the queue up by position, calls upload with its oid and can
 * finish the calling Activity. upload builds the target URL from SettingsStore values plus the
 * encoded file name and username, attaches the config from createNotification, starts the request
 * and turns failures into toasts.
 */
package sysarix.e_follow.misc.http;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import control_systems.docq.R;

import app.core.QueueItem;
import app.core.QueueManager;
import app.upload.CancelUploadIntents;
import app.settings.SettingsStore;

import sysarix.e_follow.controller.main.MainActivity;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.gotev.uploadservice.BinaryUploadRequest;
import net.gotev.uploadservice.UploadNotificationAction;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.r;

public class UploadService extends r {
    /**
     * Set by getQueueNames and later read by the dialog's click handler, so the list must be built
     * before any tap.
     */
    private QueueManager queue;
    private final SettingsStore settings = new SettingsStore();
    /**
     * Builds one config covering the progress, completed, error and cancelled states, each with
     * its own message and color, all titled with the encoded file name.
     */
    private UploadNotificationConfig createNotification(Context context, String path) {
        String NOTIFICATION_CHANNEL_ID = "SysaRixUploadServiceChannel";
        UploadNotificationConfig notification = new UploadNotificationConfig();
        notification.setNotificationChannelId(NOTIFICATION_CHANNEL_ID);
        // Used for both the click PendingIntent and the cancel intent. With FLAG_UPDATE_CURRENT,
        // every upload reuses the same click PendingIntent rather than creating a new one.
        int requestCode = 1;
        Intent resultIntent = new Intent(context, MainActivity.class);
        // Android 12 and later require a mutability flag such as FLAG_IMMUTABLE when creating a
        // PendingIntent.
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(
                context, requestCode, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        notification.setTitleForAllStatuses(path);
        notification.setRingToneEnabled(true);
        notification.setClickIntentForAllStatuses(pendingNotificationIntent);
        notification.setClearOnActionForAllStatuses(true);
        notification.getProgress().message = context.getString(R.string.notification_upload);
        notification.getProgress().iconResourceID = R.drawable.ic_file_upload;
        notification.getProgress().iconColorResourceID = Color.BLUE;
        notification.getProgress().actions.add(new UploadNotificationAction(R.drawable.ic_file_upload, context.getString(R.string.notification_upload), CancelUploadIntents.createCancelIntent(context, requestCode, path)));
        notification.getCompleted().message = context.getString(R.string.notification_upload_success);
        notification.getCompleted().iconResourceID = R.drawable.ic_file_upload;
        notification.getCompleted().iconColorResourceID = Color.GREEN;
        notification.getError().message = context.getString(R.string.notification_upload_error);
        notification.getError().iconResourceID = R.drawable.ic_file_upload;
        notification.getError().iconColorResourceID = Color.RED;
        notification.getCancelled().message = context.getString(R.string.notification_upload_cancelled);
        notification.getCancelled().iconResourceID = R.drawable.ic_file_upload;
        notification.getCancelled().iconColorResourceID = Color.YELLOW;
        return notification;
    }
    /**
     * Null queue entries are left out of the returned names.
     */
    private String[] getQueueNames() {
        queue = QueueManager.getInstance();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < queue.getCount(); i++) {
            QueueItem item = queue.getQueue(i);
            if (item != null) {
                names.add(item.getName());
            }
        }
        String[] stringArray = new String[names.size()];
        names.toArray(stringArray);
        return stringArray;
    }
    private void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the chooser once the queues being fetched (e.g. right after login) have arrived.
     */
    public void showQueueChooser(Context context, String upload_file_path, boolean finishActivityOnSelect) {
        // The lambda captures all three arguments, so they are used as given when the fetch
        // completes, possibly after this method has returned.
        QueueManager.getInstance().whenFetched(() -> showFetchedQueueChooser(context, upload_file_path, finishActivityOnSelect));
    }

    private void showFetchedQueueChooser(Context context, String upload_file_path, boolean finishActivityOnSelect) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Building the adapter calls getQueueNames, which also refreshes the queue field that
        // onClick reads.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, getQueueNames());
        builder.setTitle(context.getString(R.string.choose_a_queue));
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // i is the tapped row's position in the adapter, used directly as a QueueManager
                // index.
                QueueItem queueItem = queue.getQueue(i);
                String oid = queueItem.getOid();
                // The upload starts before the toast, and the toast shows the queue name, not the
                // upload outcome.
                upload(context, upload_file_path, oid);
                showToast(context, queueItem.getName());
                // When this flag is true, context must be an Activity, or the cast throws
                // ClassCastException.
                if (finishActivityOnSelect) {
                    ((Activity) context).finish();
                }
            }
        });
        builder.create().show();
    }

    /**
     * URLEncoder applies form encoding, which turns spaces into "+". Replacing them gives
     * path-style %20, so "my file" becomes "my%20file". A literal "+" is already "%2B" by then, so
     * it is kept. If UTF-8 were unsupported, the input would come back unencoded; null stays null.
     */
    public String encodeUrlPart(String part) {
        if (part == null) return null;
        try {
            part = URLEncoder.encode(part, "utf-8")
                    .replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return part;
    }

    /**
     * Takes the text after the last "/" and encodes it, so "/sdcard/Docs/a b.pdf" gives
     * "a%20b.pdf". split drops trailing empty strings, so "dir/file/" yields "file".
     */
    public String encodeFileName(String path) {
        if (path == null) return null;
        String[] pathSet = path.split("/");
        String filename = pathSet[pathSet.length - 1];
        return encodeUrlPart(filename);
    }

    public void upload(Context context, String upload_file_path, String QueueID) {
        String username = settings.getUsername();
        String uploadId = UUID.randomUUID().toString();
        String uploadUrl = "https://"+ settings.getServerIp() +":"+ settings.getServerPort() +"/MobileService/UploadFile/"+ encodeFileName(upload_file_path) +"/"+ encodeUrlPart(username) +"/"+ QueueID +"/android";

        try {
            BinaryUploadRequest request = new BinaryUploadRequest(context, uploadUrl);
            request.setFileToUpload(upload_file_path);
            request.setNotificationConfig(createNotification(context, encodeFileName(upload_file_path)));
            request.setMaxRetries(2);
            HttpClient.prepare();
            request.startUpload();

            Log.e("AndroidUploadService", "Works!" + uploadId);

        } catch (FileNotFoundException | MalformedURLException exc) {
            // File or URL problems show the exception's own message.
            showToast(context, exc.getMessage());
        } catch (IllegalArgumentException exc) {
            showToast(context, "Missing some arguments. " + exc.getMessage());
        } catch (Exception exc) {
            Log.e("AndroidUploadService", Arrays.toString(exc.getStackTrace()));
            // This catch must come after the narrower ones above, or Java rejects them as
            // unreachable.
            showToast(context, context.getString(R.string.notification_upload_error));
        }
    }
}
