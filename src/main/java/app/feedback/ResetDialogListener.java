/*
 * Handles the reset dialog's confirm click by reading two check boxes to decide which saved
 * traffic statistics to wipe. It removes day entries from the activity's date preferences, zeroes
 * the pending counters in the shared TrafficState while the service instance exists, and resets
 * the interface index and day total in the "net" preferences. After any branch, including none, it
 * broadcasts the date change, stops the service if flagged as running, reruns the activity's
 * resume logic and starts the service in the foreground.
 */
package app.feedback;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import androidx.core.content.ContextCompat;

import com.talvovan.speed.meter.lite.ISMApplication;
import com.talvovan.speed.meter.lite.MainActivity;
import com.talvovan.speed.meter.lite.PermanentBroadcast;
import com.talvovan.speed.meter.lite.SpeedMeterService;

import java.util.Calendar;

/*
 * Reset dialog click listener. Depending on the checked boxes it clears:
 *
 *   - both: all saved daily stats and both mobile and Wi-Fi totals;
 *   - mobile only: the last 80 days of mobile stats and the mobile totals;
 *   - wifi only: the last 80 days of Wi-Fi stats and the Wi-Fi totals.
 *
 * Afterwards it sends DATE_CHANGED, stops the service if it was running, refreshes the
 * activity and starts the service again.
 */
public final class ResetDialogListener implements DialogInterface.OnClickListener {
    public final CheckBox wifiCheckBox;
    public final MainActivity activity;
    public final CheckBox mobileCheckBox;

    /**
     * Only references to the boxes are kept; their checked state is read when the click arrives,
     * not at construction.
     */
    public ResetDialogListener(CheckBox mobileCheckBox, CheckBox wifiCheckBox, MainActivity activity) {
        this.mobileCheckBox = mobileCheckBox;
        this.wifiCheckBox = wifiCheckBox;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface di, int which) {
        CheckBox cb_mob = mobileCheckBox;
        CheckBox cb_wifi = wifiCheckBox;
        MainActivity mainActivity = activity;
        // Both boxes checked takes precedence, and the single-type branches run only when exactly
        // one box is checked. With neither checked, nothing is cleared, but the broadcast and
        // service restart at the end still happen.
        if (cb_mob.isChecked() && cb_wifi.isChecked()) {
            SharedPreferences datePrefs = mainActivity.getDatePrefs();
            SharedPreferences.Editor editor = datePrefs != null ? datePrefs.edit() : null;
            // clear() drops every key in the date preferences rather than a range of days, so the
            // day history for both mobile and Wi-Fi goes at once.
            if (editor != null && (editor = editor.clear()) != null) {
                editor.apply();
            }
            SpeedMeterService instance = SpeedMeterService.instance;
            TrafficState trafficState3;
            // Pending traffic is zeroed only while a service instance exists; with none, the
            // shared state is left as it is.
            if (instance != null) {
                trafficState3 = ISMApplication.trafficState;
            } else {
                trafficState3 = null;
            }
            if (trafficState3 != null) {
                trafficState3.mobilePending = 0;
            }
            SharedPreferences netPrefs = mainActivity.getNetPrefs();
            SharedPreferences.Editor editor2 = netPrefs != null ? netPrefs.edit() : null;
            // The mobile interface index and the mobile day total "today1" are reset to 0 with
            // separate edits, each applied on its own.
            if (editor2 != null && (editor2 = editor2.putInt("mob_interface", 0)) != null) {
                editor2.apply();
            }
            SharedPreferences netPrefs2 = mainActivity.getNetPrefs();
            SharedPreferences.Editor editor3 = netPrefs2 != null ? netPrefs2.edit() : null;
            if (editor3 != null && (editor3 = editor3.putFloat("today1", 0.0f)) != null) {
                editor3.apply();
            }
            SpeedMeterService instance2 = SpeedMeterService.instance;
            TrafficState trafficState;
            if (instance2 != null) {
                trafficState = ISMApplication.trafficState;
            } else {
                trafficState = null;
            }
            if (trafficState != null) {
                trafficState.wifiPending = 0;
            }
            SharedPreferences netPrefs3 = mainActivity.getNetPrefs();
            SharedPreferences.Editor editor4 = netPrefs3 != null ? netPrefs3.edit() : null;
            // The same reset is applied on the Wi-Fi side, to "wifi_interface" and "today2".
            if (editor4 != null && (editor4 = editor4.putInt("wifi_interface", 0)) != null) {
                editor4.apply();
            }
            SharedPreferences netPrefs4 = mainActivity.getNetPrefs();
            SharedPreferences.Editor editor5 = netPrefs4 != null ? netPrefs4.edit() : null;
            if (editor5 != null && (editor5 = editor5.putFloat("today2", 0.0f)) != null) {
                editor5.apply();
            }
        } else {
            if (cb_mob.isChecked()) {
                SharedPreferences datePrefs = mainActivity.getDatePrefs();
                SharedPreferences.Editor editor = datePrefs != null ? datePrefs.edit() : null;
                Calendar cal1 = Calendar.getInstance();
                // The calendar starts at today plus 10 and steps back one day before each format,
                // so the 80 passes remove keys from today+9 down to today-70.
                cal1.add(Calendar.DAY_OF_MONTH, 10);
                int i = 0;
                while (i < 80) {
                    cal1.add(Calendar.DAY_OF_MONTH, -1);
                    // A mobile day key is "1" followed by the storage-formatted date; the Wi-Fi
                    // branch uses the prefix "2".
                    String date1 = MainActivity.storageDateFormat.format(cal1.getTime());
                    if (editor != null) {
                        editor.remove("1" + date1);
                    }
                    i++;
                }
                if (editor != null) {
                    // A single apply commits all 80 removals together; a null editor skips both
                    // the removals and the apply.
                    editor.apply();
                }
                SpeedMeterService instance3 = SpeedMeterService.instance;
                TrafficState trafficState22;
                if (instance3 != null) {
                    trafficState22 = ISMApplication.trafficState;
                } else {
                    trafficState22 = null;
                }
                if (trafficState22 != null) {
                    trafficState22.mobilePending = 0;
                }
                SharedPreferences netPrefs5 = mainActivity.getNetPrefs();
                SharedPreferences.Editor editor22 = netPrefs5 != null ? netPrefs5.edit() : null;
                if (editor22 != null && (editor22 = editor22.putInt("mob_interface", 0)) != null) {
                    editor22.apply();
                }
                SharedPreferences netPrefs6 = mainActivity.getNetPrefs();
                SharedPreferences.Editor editor6 = netPrefs6 != null ? netPrefs6.edit() : null;
                if (editor6 != null) {
                    editor6 = editor6.putFloat("today1", 0.0f);
                }
                if (editor6 != null) {
                    editor6.apply();
                }
            } else if (cb_wifi.isChecked()) {
                SharedPreferences datePrefs2 = mainActivity.getDatePrefs();
                SharedPreferences.Editor editor7 = datePrefs2 != null ? datePrefs2.edit() : null;
                Calendar cal2 = Calendar.getInstance();
                // This is the same window as the mobile branch, today+9 back to today-70, but only
                // "2"-prefixed keys are removed.
                cal2.add(Calendar.DAY_OF_MONTH, 10);
                int i2 = 0;
                while (i2 < 80) {
                    cal2.add(Calendar.DAY_OF_MONTH, -1);
                    String date2 = MainActivity.storageDateFormat.format(cal2.getTime());
                    if (editor7 != null) {
                        editor7.remove("2" + date2);
                    }
                    i2++;
                }
                if (editor7 != null) {
                    editor7.apply();
                }
                SpeedMeterService instance4 = SpeedMeterService.instance;
                TrafficState trafficState32;
                if (instance4 != null) {
                    trafficState32 = ISMApplication.trafficState;
                } else {
                    trafficState32 = null;
                }
                if (trafficState32 != null) {
                    trafficState32.wifiPending = 0;
                }
                SharedPreferences netPrefs7 = mainActivity.getNetPrefs();
                SharedPreferences.Editor editor32 = netPrefs7 != null ? netPrefs7.edit() : null;
                if (editor32 != null && (editor32 = editor32.putInt("wifi_interface", 0)) != null) {
                    editor32.apply();
                }
                SharedPreferences netPrefs8 = mainActivity.getNetPrefs();
                SharedPreferences.Editor editor8 = netPrefs8 != null ? netPrefs8.edit() : null;
                if (editor8 != null) {
                    editor8 = editor8.putFloat("today2", 0.0f);
                }
                if (editor8 != null) {
                    editor8.apply();
                }
            }
        }
        // The intent is addressed explicitly to PermanentBroadcast in this package, with the same
        // action the day rollover alarm carries.
        Intent dateChangedIntent = new Intent(mainActivity.getApplicationContext(), PermanentBroadcast.class);
        dateChangedIntent.setAction("com.example.ACTION_DATE_CHANGED");
        dateChangedIntent.setPackage(mainActivity.getPackageName());
        mainActivity.sendBroadcast(dateChangedIntent);
        Context applicationContext = mainActivity.getApplicationContext();
        SharedPreferences prefs = applicationContext.getSharedPreferences("net", 0);
        // The service is stopped only when the stored "serviceRunning" flag is true, yet it is
        // started below in every case.
        boolean serviceRunning = prefs.getBoolean("serviceRunning", false);
        if (serviceRunning) {
            applicationContext.stopService(new Intent(applicationContext, SpeedMeterService.class));
        }
        // Calling onResume directly reruns the activity's resume logic while the preferences
        // already hold the cleared values.
        mainActivity.onResume();
        Context ctx = mainActivity.getApplicationContext();
        Intent cmd = new Intent(ctx, SpeedMeterService.class);
        // ContextCompat calls startForegroundService on API 26 and later and startService on older
        // versions.
        ContextCompat.startForegroundService(ctx, cmd);
    }
}
