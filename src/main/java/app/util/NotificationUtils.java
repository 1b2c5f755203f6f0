package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.wellatec.jdlinkmobile.R;

/**
 * Shows the app's notifications (999 = alerts, 888 = de-registration) and keeps the count of
 * alerts shown in the alert notification.
 */
public class NotificationUtils {

    public static final String TAG = NotificationUtils.class.getSimpleName();

    private static final String CHANNEL_ID = "alerts";

    private static final String KEY_NOTIFICATION_COUNT = "KEY_NOTIFICATION_COUNT";

    /**
     * Posts notification id.
     *
     * @param autoCancel    removed when the user taps it
     * @param ongoing       not dismissable by the user; it stays until the app cancels it
     * @param intent        activity started when the user taps it
     * @param number        count shown with the notification, null for none
     * @param sound         plays the default sound
     * @param vibrate       vibrates
     * @param onlyAlertOnce sound and vibration only the first time, not when it is posted again
     */
    public static void showNotification(Context context, int id, String ticker, String title, String text,
                                        boolean autoCancel, boolean ongoing, Intent intent, Integer number,
                                        boolean sound, boolean vibrate, boolean onlyAlertOnce) {
        Logger.verbose(TAG, "in showNotification. id: " + id + " number: " + number);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        int defaults = 0;
        if (sound) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (vibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(autoCancel)
                .setOngoing(ongoing)
                .setOnlyAlertOnce(onlyAlertOnce)
                .setDefaults(defaults)
                .setSilent(!sound && !vibrate);
        if (number != null) {
            builder.setNumber(number);
        }

        notificationManager.notify(id, builder.build());
    }

    public static int getNotificationCount(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        int count = settings.getInt(KEY_NOTIFICATION_COUNT, 0);
        Logger.verbose(TAG, "in getNotificationCount. count: " + count);
        return count;
    }

    public static void setNotificationCount(Context context, int count) {
        Logger.verbose(TAG, "in setNotificationCount. count: " + count);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(KEY_NOTIFICATION_COUNT, count);
        editor.apply();
    }

    public static void cancelNotification(Context context, int id) {
        Logger.verbose(TAG, "in cancelNotification. id: " + id);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }
}
