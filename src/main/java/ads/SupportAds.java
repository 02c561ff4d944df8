/*
 * Stores the allow-ads answer, then restarts the main screen so it reads that answer; the upsell's
 * neutral button calls enable before start.
 */
package ads;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.talvovan.speed.meter.lite.MainActivity;

/** The upsell's allow-ads choice: stores it and relaunches the main screen, as the settings' Ads row does. No ad SDK is built in. */
public final class SupportAds {
    public static void enable(SharedPreferences prefs) {
        prefs.edit().putBoolean("ads_enabled", true).apply();
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
        // CLEAR_TASK, which works only together with NEW_TASK, drops every activity of the task,
        // so one fresh main screen remains.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }
}
