package app.feedback;

import android.content.IntentFilter;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class RssiFilterProvider extends Lambda implements Function0 {
    public static final RssiFilterProvider INSTANCE = new RssiFilterProvider();

    // Builds the RSSI_CHANGED intent filter; called once by the lazy holder on first access.
    @Override
    public final Object invoke() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.RSSI_CHANGED");
        return filter;
    }

    RssiFilterProvider() {
        super(0);
    }
}
