// Stand-in for the upload library's notification config (net.gotev.uploadservice is not served
// here): channel, title, click intent and one status config for each of progress, success, error
// and cancelled.
package net.gotev.uploadservice;

import android.app.PendingIntent;

import java.util.ArrayList;

public class UploadNotificationConfig {
    /** What one notification shows: text, icon, colour and actions. */
    public static class Status {
        public String message;
        public int iconResourceID;
        public int iconColorResourceID;
        public ArrayList<UploadNotificationAction> actions = new ArrayList<>();
    }

    String channelId;
    String title;
    boolean sound;
    PendingIntent clickIntent;
    boolean clearOnAction;
    private final Status progress = new Status();
    private final Status success = new Status();
    private final Status error = new Status();
    private final Status cancelled = new Status();

    public void setNotificationChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setTitleForAllStatuses(String title) {
        this.title = title;
    }

    /** Whether the final (success or error) notification makes a sound. */
    public void setRingToneEnabled(boolean sound) {
        this.sound = sound;
    }

    public void setClickIntentForAllStatuses(PendingIntent clickIntent) {
        this.clickIntent = clickIntent;
    }

    /** Whether the final notification goes away when tapped. */
    public void setClearOnActionForAllStatuses(boolean clearOnAction) {
        this.clearOnAction = clearOnAction;
    }

    public Status getProgress() {
        return progress;
    }

    public Status getCompleted() {
        return success;
    }

    public Status getError() {
        return error;
    }

    /**
     * This stub never shows this status because it cannot stop an upload; the library shows it for
     * a cancelled one.
     */
    public Status getCancelled() {
        return cancelled;
    }
}
