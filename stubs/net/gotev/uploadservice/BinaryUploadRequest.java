// Stand-in for the upload library's binary upload request (net.gotev.uploadservice is not served
// here): startUpload() POSTs one file's bytes to the URL on a background thread, written through the
// project's http.BodyWriter, retries up to setMaxRetries(n) times and shows the configured notifications.
package net.gotev.uploadservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

import net.gotev.uploadservice.http.BodyWriter;

public class BinaryUploadRequest {
    private final Context context;
    private final URL url;
    private File file;
    private UploadNotificationConfig notification;
    private int retries = 0;

    public BinaryUploadRequest(Context context, String url) throws MalformedURLException {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.url = new URL(url);
        if (!"https".equals(this.url.getProtocol()) && !"http".equals(this.url.getProtocol())) {
            throw new MalformedURLException("Not an HTTP URL: " + url);
        }
    }

    /** Sets the file to send. */
    public void setFileToUpload(String path) throws FileNotFoundException {
        // Nothing is returned here, unlike the library, whose setters return the request so that
        // calls can be chained.
        if (path == null || !new File(path).isFile()) {
            throw new FileNotFoundException("No file at " + path);
        }
        this.file = new File(path);
    }

    /** Sets the notifications to show. */
    public void setNotificationConfig(UploadNotificationConfig notification) {
        this.notification = notification;
    }

    /** Sets how many times a failed upload is tried again. */
    public void setMaxRetries(int retries) {
        this.retries = Math.max(0, retries);
    }

    /** Starts the upload on a background thread and returns its id. */
    public String startUpload() {
        if (file == null) {
            throw new IllegalArgumentException("No file set, call setFileToUpload(path) first");
        }
        String id = UUID.randomUUID().toString();
        // The upload runs on a plain thread of this process, unlike the library, which hands the
        // request to its UploadService Android service to run.
        new Thread(() -> run(id.hashCode()), "upload " + id).start();
        return id;
    }

    private void run(int notificationId) {
        for (int attempt = 0; ; attempt++) {
            try {
                ServerResponse response = send(notificationId);
                if (response.code >= 200 && response.code < 300) {
                    show(notificationId, notification == null ? null : notification.getCompleted(), -1);
                    return;
                }
            } catch (IOException e) {
                Log.w("UploadService", "Upload to " + url + " failed", e);
            }
            if (attempt >= retries) {
                show(notificationId, notification == null ? null : notification.getError(), -1);
                return;
            }
            try {
                // The wait between tries is always one second here, unlike the library, which
                // starts with a short wait and multiplies it after each failed try, up to a cap.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                show(notificationId, notification == null ? null : notification.getError(), -1);
                return;
            }
        }
    }

    private ServerResponse send(int notificationId) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            long size = file.length();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(size);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            show(notificationId, notification == null ? null : notification.getProgress(), 0);
            try (OutputStream out = connection.getOutputStream()) {
                new Writer(out).writeStream(new FileInputStream(file), new BodyWriter.OnStreamWriteListener() {
                    private long sent = 0;
                    private int shown = 0;

                    @Override
                    public boolean shouldContinueWriting() {
                        return !Thread.currentThread().isInterrupted();
                    }

                    @Override
                    public void onBytesWritten(int bytesWritten) {
                        sent += bytesWritten;
                        int percent = (int) (sent * 100 / Math.max(1, size));
                        if (percent != shown) {
                            shown = percent;
                            show(notificationId, notification == null ? null : notification.getProgress(), percent);
                        }
                    }
                });
            }
            int code = connection.getResponseCode();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                byte[] buffer = new byte[UploadService.BUFFER_SIZE];
                for (int read; in != null && (read = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, read);
                }
            }
            return new ServerResponse(code, body.toByteArray());
        } finally {
            connection.disconnect();
        }
    }

    /** Shows a status; progress 0..100 while sending, -1 for a final status. */
    @SuppressWarnings("deprecation")
    private void show(int id, UploadNotificationConfig.Status status, int progress) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (status == null || manager == null) {
            return;
        }
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, notification.channelId)
                : new Notification.Builder(context);
        builder.setContentTitle(notification.title)
                .setContentText(status.message)
                .setSmallIcon(status.iconResourceID != 0 ? status.iconResourceID : android.R.drawable.stat_sys_upload)
                .setColor(status.iconColorResourceID)
                .setContentIntent(notification.clickIntent);
        for (UploadNotificationAction action : status.actions) {
            builder.addAction(action.icon, action.title, action.intent);
        }
        if (progress >= 0) {
            builder.setProgress(100, progress, false).setOngoing(true).setOnlyAlertOnce(true);
        } else {
            builder.setAutoCancel(notification.clearOnAction);
            if (notification.sound) {
                builder.setDefaults(Notification.DEFAULT_SOUND);
            }
        }
        manager.notify(id, builder.build());
    }

    /** Writes the file's bytes straight to the connection. */
    private static class Writer extends BodyWriter {
        private final OutputStream out;

        Writer(OutputStream out) {
            this.out = out;
        }

        @Override
        public void write(byte[] bufferBytes, int bytesRead) throws IOException {
            out.write(bufferBytes, 0, bytesRead);
        }

        @Override
        public void flush() throws IOException {
            out.flush();
        }
    }
}
