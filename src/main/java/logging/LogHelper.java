/*
 * Writes debug lines under one tag; without arguments the text is logged as is, so a stray %
 * cannot throw.
 */
package logging;

import android.util.Log;

/** The app's one logger: a printf-style message to logcat. */
public final class LogHelper {
    public static void log(String format, Object... args) {
        Log.d("SpeedMeter", args.length == 0 ? String.valueOf(format) : String.format(format, args));
    }
}
