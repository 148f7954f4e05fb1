// Stand-in for the upload library's notification config (net.gotev.uploadservice is not served
// here): channel, title, click intent and one status config for each of progress n(), success k(),
// error l() and cancelled j().
package net.gotev.uploadservice;

import android.app.PendingIntent;

import java.util.ArrayList;

public class o {
    /** What one notification shows: text f, icon h, colour j and actions m. */
    public static class Status {
        public String f;
        public int h;
        public int j;
        public ArrayList<n> m = new ArrayList<>();
    }

    String channelId;
    String title;
    boolean sound;
    PendingIntent clickIntent;
    boolean clearOnClick;
    private final Status progress = new Status();
    private final Status success = new Status();
    private final Status error = new Status();
    private final Status cancelled = new Status();

    public void r(String channelId) {
        this.channelId = channelId;
    }

    public void t(String title) {
        this.title = title;
    }

    /** Whether the final (success or error) notification makes a sound. */
    public void s(boolean sound) {
        this.sound = sound;
    }

    public void q(PendingIntent clickIntent) {
        this.clickIntent = clickIntent;
    }

    /** Whether the final notification goes away when tapped. */
    public void p(boolean clearOnClick) {
        this.clearOnClick = clearOnClick;
    }

    public Status n() {
        return progress;
    }

    public Status k() {
        return success;
    }

    public Status l() {
        return error;
    }

    public Status j() {
        return cancelled;
    }
}
