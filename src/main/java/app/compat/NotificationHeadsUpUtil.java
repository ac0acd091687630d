/*
 * Sets a notification's heads-up layout by writing its deprecated public field directly, with the
 * deprecation warning suppressed.
 */
package app.compat;

import android.app.Notification;
import android.widget.RemoteViews;

public abstract class NotificationHeadsUpUtil {

    @SuppressWarnings("deprecation")
    public static void setHeadsUpContentView(Notification notification, RemoteViews remoteViews) {
        notification.headsUpContentView = remoteViews;
    }
}
