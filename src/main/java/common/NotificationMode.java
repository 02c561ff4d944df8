/*
 * Converts between mode numbers and one stored boolean: true reads as 2, false or absent reads as
 * 1, and storing any mode but 2 writes false.
 */
package common;

import android.content.SharedPreferences;

/**
 * Keeps the notification mode (1 speed, 2 down and up) in the one stored form that both settings
 * screens use: "show_up_and_down".
 */
public final class NotificationMode {
    public static int read(SharedPreferences prefs) {
        return prefs.getBoolean("show_up_and_down", false) ? 2 : 1;
    }

    public static void store(SharedPreferences prefs, int mode) {
        prefs.edit().putBoolean("show_up_and_down", mode == 2).apply();
    }
}
