/*
 * Opens the system battery optimization settings from AdvancedSettingsActivity when a view is
 * clicked, using request code 144 so the result returns to that activity's onActivityResult.
 */
package app.settings.feedback;

import android.content.Intent;
import android.view.View;

import com.talvovan.speed.meter.lite.settings.AdvancedSettingsActivity;

import kotlin.jvm.internal.Intrinsics;

public final class BatteryOptimizationClickListener implements View.OnClickListener {
    public final AdvancedSettingsActivity activity;

    public BatteryOptimizationClickListener(AdvancedSettingsActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        AdvancedSettingsActivity advancedSettings = this.activity;
        int initialValue = AdvancedSettingsActivity.initialValue;
        Intrinsics.checkNotNullParameter(advancedSettings, "this$0");
        try {
            // If the settings screen fails to start, for example because no activity matches, the
            // error is printed and the click does nothing else.
            advancedSettings.startActivityForResult(new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"), 144);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
