package app.feedback;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.talvovan.speed.meter.lite.PermanentBroadcast;
import com.talvovan.speed.meter.lite.RssiBroadcast;
import com.talvovan.speed.meter.lite.ScreenBroadcast;

import java.util.Calendar;

import kotlin.Lazy;
import kotlin.LazyKt;

/*
 * Holds the RSSI and screen receivers and registers/unregisters the RSSI receiver.
 * DateHelper works out the current stats day and schedules the day rollover alarm.
 */
public final class ReceiverManager {

    public final RssiBroadcast rssiReceiver = new RssiBroadcast();
    /**
     * The filter is built once, on first access.
     */
    public final Lazy<IntentFilter> filterSupplier = LazyKt.lazy(RssiFilterProvider.INSTANCE);
    public final ScreenBroadcast screenReceiver = new ScreenBroadcast();
    public boolean registered;
    public boolean alarmScheduled;
    public static final DateHelper helper = new DateHelper();

    // Registers the RSSI receiver exactly once; safe to call repeatedly.
    public final void registerRssi(Context ctx) {
        // The flag is set only after a successful register, so a failed attempt leaves it false
        // and the next call tries again. A null context does nothing.
        if (registered) return;
        if (ctx != null) {
            try {
                ctx.registerReceiver(this.rssiReceiver, this.filterSupplier.getValue());
                this.registered = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Unregisters the RSSI receiver; safe to call repeatedly.
    public final void unregisterRssi(Context ctx) {
        // The flag stays true if unregistering throws, so a later call retries.
        if (!registered) return;
        if (ctx != null) {
            try {
                ctx.unregisterReceiver(rssiReceiver);
                registered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static final class DateHelper {

        // Returns the current stats day: before the configured starting hour it is still the previous day.
        public final Calendar getStatsDate(Context c) {
            SharedPreferences prefs = c.getSharedPreferences("net", 0);
            Calendar cal;
            // Worked: with startingHour 6, at 03:00 on the 10th the stats day is the 9th, and from
            // 06:00 on it is the 10th.
            if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= prefs.getInt("startingHour", 0)) {
                cal = Calendar.getInstance();
            } else {
                cal = Calendar.getInstance();
                cal.add(Calendar.DAY_OF_MONTH, -1);
            }
            return cal;
        }

        // Schedules the next day rollover alarm at the configured starting hour, replacing any pending one.
        public final void scheduleReset(Context context) {
            Object service = context.getSystemService("alarm");
            AlarmManager am = service instanceof AlarmManager ? (AlarmManager) service : null;
            Intent intent = new Intent(context.getApplicationContext(), PermanentBroadcast.class);
            intent.setAction("com.example.ACTION_DATE_CHANGED");
            intent.setPackage(context.getPackageName());
            int pendingFlags;
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            pendingFlags = flags | PendingIntent.FLAG_IMMUTABLE;
            // Request code 0 and the same intent give the same PendingIntent, so cancel below
            // removes the pending alarm. FLAG_IMMUTABLE is required from Android 12.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, pendingFlags);
            Calendar calendar = Calendar.getInstance();
            SharedPreferences prefs = context.getSharedPreferences("net", 0);
            // Both branches, plus the 24 h added below, give the next occurrence of the starting
            // hour. With hour 6, at 03:00 the alarm is today 06:00:02, and at 09:00 it is tomorrow
            // 06:00:02.
            if (calendar.get(Calendar.HOUR_OF_DAY) >= prefs.getInt("startingHour", 0)) {
                calendar.set(Calendar.HOUR_OF_DAY, prefs.getInt("startingHour", 0));
            } else {
                calendar.set(Calendar.HOUR_OF_DAY, prefs.getInt("startingHour", 0));
                calendar.add(Calendar.DAY_OF_MONTH, -1);
            }
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            if (am != null) {
                am.cancel(pi);
            }
            if (am != null) {
                // The 2 s offset puts the alarm just past the boundary, so getStatsDate already
                // returns the new day.
                am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + 86400000L + 2000, pi);
            }
        }

        public DateHelper() {
        }
    }
}
