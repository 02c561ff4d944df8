/*
 * A dialog button listener that opens the system request to exempt this app from battery
 * optimisation; the answer comes back in the activity's onActivityResult.
 */
package base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** The battery prompt's positive button: asks the system to exempt this app from battery optimisation. */
public final class ActivityDialogListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final int requestCode;

    public ActivityDialogListener(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The package: URI tells the system which app to ask about, and the request code is
        // returned with the result.
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, requestCode);
    }
}
