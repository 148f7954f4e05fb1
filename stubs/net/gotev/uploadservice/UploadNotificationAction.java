// Stand-in for the upload library's notification action (net.gotev.uploadservice is not served
// here): an icon, a title and the intent sent when the action is tapped.
package net.gotev.uploadservice;

import android.app.PendingIntent;

public class UploadNotificationAction {
    final int icon;
    final String title;
    final PendingIntent intent;

    public UploadNotificationAction(int icon, String title, PendingIntent intent) {
        this.icon = icon;
        this.title = title;
        this.intent = intent;
    }
}
