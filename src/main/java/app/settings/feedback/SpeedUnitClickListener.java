/*
 * Applies a speed unit picked in a list dialog. Choice 0 selects bits and choice 1 selects bytes.
 * Each choice writes Use_bits to the preferences, shows the matching label, and sets useBits on
 * the running service if one exists, so the change takes effect without a restart. The dialog then
 * closes.
 */
package app.settings.feedback;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.talvovan.speed.meter.lite.ISMApplication;
import com.talvovan.speed.meter.lite.SpeedMeterService;

import app.feedback.TrafficState;
import kotlin.jvm.internal.Intrinsics;

public final class SpeedUnitClickListener implements DialogInterface.OnClickListener {
    public final String[] items;
    public final SharedPreferences prefs;
    public final TextView textView;

    public SpeedUnitClickListener(SharedPreferences prefs, TextView textView, String[] items) {
        this.prefs = prefs;
        this.textView = textView;
        this.items = items;
    }

    public final void onClick(DialogInterface dialog, int which) {
        SharedPreferences prefs = this.prefs;
        TextView textView = this.textView;
        String[] items = this.items;
        Intrinsics.checkNotNullParameter(textView, "$textview2");
        Intrinsics.checkNotNullParameter(items, "$items");
        // A which value other than 0 or 1 changes nothing here, yet previousDelta is still written
        // and the dialog still closes.
        if (which != 0) {
            if (which == 1) {
                prefs.edit().putBoolean("Use_bits", false).apply();
                textView.setText(items[1]);
                SpeedMeterService service = SpeedMeterService.instance;
                if (service != null) {
                    service.useBits = false;
                }
            }
        } else {
            prefs.edit().putBoolean("Use_bits", true).apply();
            textView.setText(items[0]);
            SpeedMeterService service2 = SpeedMeterService.instance;
            if (service2 != null) {
                service2.useBits = true;
            }
        }
        SpeedMeterService service3 = SpeedMeterService.instance;
        // state stays null when no service instance exists. In that case previousDelta is left
        // alone.
        TrafficState state = null;
        if (service3 != null) {
            state = ISMApplication.trafficState;
        }
        if (state != null) {
            // The application-wide trafficState gets 65 on every pick, including a repeat of the
            // current choice, whenever a service instance exists.
            state.previousDelta = 65L;
        }
        dialog.dismiss();
    }
}
