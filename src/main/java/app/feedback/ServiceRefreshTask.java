package app.feedback;

import android.content.Context;

import com.talvovan.speed.meter.lite.ISMApplication;

/*
 * Saves the pending daily totals of the currently connected network type (mobile and/or Wi-Fi).
 */
public final class ServiceRefreshTask implements Runnable {
    public final Context context;

    public ServiceRefreshTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        TrafficState trafficState = ISMApplication.trafficState;
        // The context is used only if its preferences are not open yet.
        if (trafficState.mobileConnected) {
            trafficState.saveMobileTotal(context);
        }
        if (trafficState.wifiConnected) {
            trafficState.saveWifiTotal(context);
        }
    }
}
