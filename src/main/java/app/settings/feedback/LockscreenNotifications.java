/*
 * Keeps two notification channels, one whose notifications are secret on the lock screen and one
 * whose notifications are public, and reports whether lock screen notifications are hidden.
 * isLockscreenHidden creates the hide channel if needed and reads its current visibility back from
 * the system, so a change the user makes in system settings is reflected.
 * hideLockscreenNotification records the choice in the "net" preferences and restarts the speed
 * meter service as a foreground service. Because the flags are static, each channel is created at
 * most once per process.
 */
package app.settings.feedback;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.talvovan.speed.meter.lite.SpeedMeterService;

public final class LockscreenNotifications {
    /**
     * Each flag is set after the first create attempt for its channel and resets only when the
     * process restarts.
     */
    public static boolean hideChannelCreated;
    public static boolean showChannelCreated;

    public static final boolean isLockscreenHidden(Context context) {
        // Before API 33 the method reports hidden without touching any channel.
        if (Build.VERSION.SDK_INT < 33) {
            return true;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        createHideChannel(context);
        NotificationChannel channel = notificationManager.getNotificationChannel("hide_lockscreen_v2");
        // A missing channel counts as not hidden.
        if (channel != null && channel.getLockscreenVisibility() == Notification.VISIBILITY_SECRET) {
            return true;
        }
        return false;
    }

    @SuppressLint({"WrongConstant"})
    public static final void createHideChannel(Context context) {
        if (!hideChannelCreated) {
            // Creating a channel whose id already exists keeps any lock screen visibility the user
            // has changed, so repeat calls leave the user's setting in place.
            NotificationChannel notificationChannel = new NotificationChannel("hide_lockscreen_v2", "Hide lockscreen notification", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            Object systemService = context.getSystemService("notification");
            if (!(systemService instanceof NotificationManager)) {
                systemService = null;
            }
            NotificationManager notificationManager = (NotificationManager) systemService;
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            hideChannelCreated = true;
        }
    }

    @SuppressLint({"WrongConstant"})
    public static final void createShowChannel(Context context) {
        if (!showChannelCreated) {
            NotificationChannel notificationChannel = new NotificationChannel("show_lockscreen_v2", "Show lockscreen notification", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel.setShowBadge(false);
            Object systemService = context.getSystemService("notification");
            if (!(systemService instanceof NotificationManager)) {
                systemService = null;
            }
            NotificationManager notificationManager = (NotificationManager) systemService;
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            showChannelCreated = true;
        }
    }

    public static final void hideLockscreenNotification(Context context) {
        // The pref is written before the stop and start, so the new service start comes after it.
        // The stop only runs when the running flag is true.
        context.getSharedPreferences("net", 0).edit().putBoolean("hide_lockscreen_notif", true).apply();
        if (context.getSharedPreferences("net", 0).getBoolean("serviceRunning", false)) {
            context.stopService(new Intent(context, SpeedMeterService.class));
        }
        Intent service = new Intent(context, SpeedMeterService.class);
        ContextCompat.startForegroundService(context, service);
    }
}
