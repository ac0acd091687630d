/*
 * Posts, replaces and cancels status-bar notifications. showOngoingNotification and
 * showNotification only choose the icon, the ongoing flag and the tap intent, then hand off to
 * postNotification. postNotification builds the notification from string resource ids and posts it
 * under notificationId, so posting again with the same id replaces the earlier notification, and
 * cancelNotification removes it. On Android O and newer, the channel must first be created with
 * createNotificationChannel, or the system does not show the notification.
 */
package com.lorbedex.oos.android.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.lorbedex.oos.android.R$drawable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class NotificationUtil {

    private static Logger logger = LoggerFactory.getLogger(NotificationUtil.class);

    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    public static void showOngoingNotification(Context context, int notificationId, int titleId, int textId, String channelId, PendingIntent contentIntent) {
        // The ongoing flag keeps the notification from being swiped away, and the app's own icon
        // marks it.
        int icon = R$drawable.notificationIcon;
        boolean ongoing = true;
        NotificationUtil.postNotification(context, notificationId, ongoing, icon, titleId, textId, channelId, contentIntent);
    }

    public static void showNotification(Context context, int notificationId, int titleId, int textId, String channelId) {
        // Plain notifications use the platform info icon and have no tap action.
        int icon = android.R.drawable.ic_dialog_info;
        PendingIntent contentIntent = null;
        NotificationUtil.postNotification(context, notificationId, false, icon, titleId, textId, channelId, contentIntent);
    }

    /**
     * A textId of 0 or less means there is no body text. For example, title "Sync" with text
     * "Done" gives the ticker "Sync\nDone", while title "Sync" with textId 0 gives just "Sync".
     */
    public static void postNotification(Context context, int notificationId, boolean ongoing, int icon, int titleId, int textId, String channelId, PendingIntent contentIntent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // setOnlyAlertOnce(false) makes each re-post under the same id alert the user again.
        Notification.Builder notificationBuilder = new Notification.Builder(context)
                .setOngoing(ongoing)
                .setOnlyAlertOnce(false)
                .setSmallIcon(icon)
                .setContentTitle(context.getString(titleId))
                .setContentText(textId > 0 ? context.getString(textId) : null)
                .setTicker(context.getString(titleId) + (textId > 0 ? "\n" + context.getString(textId) : ""))
                .setContentIntent(contentIntent);

        // Channels exist only from Android O, so on older versions channelId is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId(channelId);
        }

        // areNotificationsEnabled is only available from Android N. When notifications are
        // disabled there, the title is shown as a short Toast so the message is not lost
        // completely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (notificationManager.areNotificationsEnabled()) {
                notificationManager.notify(notificationId, notificationBuilder.build());
            } else {
                String info = context.getString(titleId);
                logger.info("TOAST due to missing notification permission: " + info);
                Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
            }
        } else {
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    /**
     * Android accepts repeated calls with the same id and updates the existing channel, so this
     * can run on every start. The channel is created with high importance.
     */
    public static void createNotificationChannel(Context context, String channelId, String channelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            context.getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);
            logger.info("NotificationChannel " + notificationChannel.getId() + " created (oreo++)");
        } else {
            logger.info("NotificationChannel not required --oreo");
        }
    }

}
