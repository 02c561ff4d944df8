/*
 * Handles a click in one of two settings screens, chosen by the action code passed in with the
 * activity. Action 0 opens the system location source settings from AdvancedSettingsActivity and
 * waits for a result. Any other code opens a translation project page in a browser from
 * PreferencesListActivity. The activity must match the code, because each branch casts it to its
 * own screen type.
 */
package app.settings.feedback;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.talvovan.speed.meter.lite.R;
import com.talvovan.speed.meter.lite.settings.AdvancedSettingsActivity;
import com.talvovan.speed.meter.lite.settings.PreferencesListActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * 0 selects the location settings branch; every other value selects the browser branch.
     */
    public final int action;
    public final Activity activity;

    public ActionClickListener(Activity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                AdvancedSettingsActivity advancedSettings = (AdvancedSettingsActivity) this.activity;
                int initialValue = AdvancedSettingsActivity.initialValue;
                Intrinsics.checkNotNullParameter(advancedSettings, "this$0");
                try {
                    // Request code 142 comes back to the activity's onActivityResult. If no
                    // settings screen can start, the error is only printed.
                    advancedSettings.startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 142);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            default:
                PreferencesListActivity preferencesActivity = (PreferencesListActivity) this.activity;
                Intrinsics.checkNotNullParameter(preferencesActivity, "this$0");
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.crowdin.net/project/internet-speed-meter/"));
                try {
                    preferencesActivity.startActivity(intent);
                    return;
                } catch (Exception e) {
                    // startActivity throws when no app handles the VIEW intent, so the user sees
                    // the no_browser message instead.
                    Toast.makeText(preferencesActivity.getApplicationContext(), preferencesActivity.getString(R.string.no_browser), Toast.LENGTH_SHORT).show();
                    return;
                }
        }
    }
}
