package v2;

import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

/**
 * Hands the null checks on to Kotlin's Intrinsics, and keeps the notification mode (1 speed,
 * 2 down and up) in the one stored form that both settings screens use: "show_up_and_down".
 */
public final class e_2 {
    public static boolean a(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static void f(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void g(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static int j(SharedPreferences prefs) {
        return prefs.getBoolean("show_up_and_down", false) ? 2 : 1;
    }

    public static void o(SharedPreferences prefs, int mode) {
        prefs.edit().putBoolean("show_up_and_down", mode == 2).apply();
    }
}
