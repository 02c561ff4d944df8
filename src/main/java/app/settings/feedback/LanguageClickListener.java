/*
 * Applies a language picked in a list dialog. It stores the language value, shows its label, and
 * stops the speed meter service if the shared flag says it is running. It then restarts the app at
 * MainActivity in a fresh task and closes the dialog. The service is only stopped here, not
 * started again.
 */
package app.settings.feedback;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.talvovan.speed.meter.lite.MainActivity;
import com.talvovan.speed.meter.lite.SpeedMeterService;
import com.talvovan.speed.meter.lite.settings.PreferencesListActivity;

import kotlin.jvm.internal.Intrinsics;

public final class LanguageClickListener implements DialogInterface.OnClickListener {
    public final PreferencesListActivity activity;
    public final String[] items;
    public final SharedPreferences prefs;
    public final TextView textView;
    /**
     * values and items must be parallel arrays: which indexes both, the first for the stored pref
     * and the second for the visible label.
     */
    public final String[] values;

    public LanguageClickListener(SharedPreferences prefs, String[] values, TextView textView, String[] items, PreferencesListActivity activity) {
        this.prefs = prefs;
        this.values = values;
        this.textView = textView;
        this.items = items;
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        SharedPreferences prefs = this.prefs;
        String[] values = this.values;
        TextView textView = this.textView;
        String[] items = this.items;
        PreferencesListActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(values, "$values");
        Intrinsics.checkNotNullParameter(textView, "$textview2");
        Intrinsics.checkNotNullParameter(items, "$items");
        Intrinsics.checkNotNullParameter(activity, "this$0");
        prefs.edit().putString("language", values[which]).apply();
        textView.setText(items[which]);
        Context context = activity;
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
        // The running flag lives in the "net" preferences file; when it is false, no stop request
        // is sent.
        if (applicationContext.getSharedPreferences("net", 0).getBoolean("serviceRunning", false)) {
            applicationContext.stopService(new Intent(applicationContext, SpeedMeterService.class));
        }
        Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
        // Together the flags clear the existing activities in the task when MainActivity starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The UI is relaunched with the new pref already in place, since apply updates the
        // in-memory preferences at once.
        activity.startActivity(intent);
        dialog.dismiss();
    }
}
