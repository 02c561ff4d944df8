/*
 * A click listener that starts the runtime location permission request for the activity it holds.
 */
package app.settings.feedback;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/** Asks for fine location, and background location from API 29; the result comes back as 141. */
public final class GrantPermissionClickListener implements View.OnClickListener {
    public final Activity activity;

    public GrantPermissionClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Background location is a separate permission only from API 29, so older systems are
        // asked for fine location alone.
        String[] permissions = Build.VERSION.SDK_INT >= 29
                ? new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION"}
                : new String[]{"android.permission.ACCESS_FINE_LOCATION"};
        // The outcome arrives in the activity's onRequestPermissionsResult under 141.
        activity.requestPermissions(permissions, 141);
    }
}
