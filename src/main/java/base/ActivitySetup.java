/*
 * Gives the activity's window a status bar in the colour that MainActivity's companion returns.
 */
package base;

import android.app.Activity;

import com.talvovan.speed.meter.lite.MainActivity;

/** Window set-up of the main screen: its status bar takes the table's header colour. */
public final class ActivitySetup {
    public static void setUp(Activity activity) {
        activity.getWindow().setStatusBarColor(MainActivity.Companion.getBackgroundColor());
    }
}
