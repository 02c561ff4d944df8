package app.feedback;

import android.content.Context;

import com.talvovan.speed.meter.lite.ISMApplication;
import com.talvovan.speed.meter.lite.ScreenBroadcast;
import com.talvovan.speed.meter.lite.SpeedMeterService;

/*
 * Saves the pending daily totals of the currently connected network type (mobile and/or Wi-Fi).
 */
public final class ServiceRefreshTask implements Runnable {
    public final SpeedMeterService service;
    public final Context context;

    public ServiceRefreshTask(SpeedMeterService service, Context context) {
        this.service = service;
        this.context = context;
    }

    @Override
    public final void run() {
        SpeedMeterService service = this.service;
        Context context = this.context;
        ScreenBroadcast.Companion screenCompanion = ScreenBroadcast.Companion;
        // ensureStateLoaded runs before ISMApplication.notifier is read, because the notifier is
        // used without a null check.
        service.ensureStateLoaded();
        TrafficState trafficState = ISMApplication.notifier;
        // The state object is read once, so the later ensureStateLoaded calls do not change which
        // object is saved. The context is used only if its preferences are not open yet.
        if (trafficState.mobileConnected) {
            service.ensureStateLoaded();
            trafficState.saveMobileTotal(context);
        }
        service.ensureStateLoaded();
        if (trafficState.wifiConnected) {
            service.ensureStateLoaded();
            trafficState.saveWifiTotal(context);
        }
    }
}
