package c.i.b;

import kotlin.jvm.internal.Intrinsics;

/** Hands Fetchlitedata's null and equality checks on to Kotlin's Intrinsics. */
public final class f {
    public static void a(String name) {
        Intrinsics.checkNotNullParameter(null, name);
    }

    public static void a(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static boolean a(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}
