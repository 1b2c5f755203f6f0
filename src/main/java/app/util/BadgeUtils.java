package app.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

/**
 * Keeps the badge count (the number of unseen alerts) in the preferences. There is no launcher
 * badge: the count is shown as the number of the alert notification 999.
 */
public class BadgeUtils {

    public static final String TAG = BadgeUtils.class.getSimpleName();

    private static final String KEY_BADGE_COUNT = "KEY_BADGE_COUNT";

    private static final int ALERT_NOTIFICATION_ID = 999;

    public static int getBadgeCount(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        int count = settings.getInt(KEY_BADGE_COUNT, 0);
        Logger.verbose(TAG, "in getBadgeCount. count: " + count);
        return count;
    }

    public static void setBadgeCount(Context context, int count) {
        Logger.verbose(TAG, "in setBadgeCount. count: " + count);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(KEY_BADGE_COUNT, count);
        editor.apply();
    }

    /**
     * Stores the count and, when the alert notification is shown, sets the count as its number.
     */
    public static void showBadge(Context context, int count) {
        setBadgeCount(context, count);
        // Active notifications can be read from API 23 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            for (StatusBarNotification shown : notificationManager.getActiveNotifications()) {
                if (shown.getId() == ALERT_NOTIFICATION_ID) {
                    Notification notification = new NotificationCompat.Builder(context, shown.getNotification())
                            .setNumber(count)
                            .setOnlyAlertOnce(true)
                            .build();
                    notificationManager.notify(ALERT_NOTIFICATION_ID, notification);
                    Logger.verbose(TAG, "in showBadge. alert notification number set to " + count);
                }
            }
        }
    }

    /**
     * Stores 0.
     */
    public static void removeBadge(Context context) {
        setBadgeCount(context, 0);
    }
}
