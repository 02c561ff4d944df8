/*
 * A dialog button listener that sends the user to a store listing. It picks the listing from the
 * mode it was built with and ignores which button fired.
 */
package app.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a store page: mode 0 the full version's (the buy buttons), any other mode this app's own
 * (rate now). The market: link falls back to the web page when no store app takes it. Nothing is
 * unlocked here.
 */
public final class BuyButtonListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final int mode;

    public BuyButtonListener(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Mode 0 gives the full version's id with a referrer parameter whose = is already
        // URL-encoded as %3D; mode 1 or any other value gives this app's package name.
        String query = mode == 0 ? "com.talvovan.speed.meter&referrer=utm_source%3Dbuynowlite" : activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + query)));
        } catch (Exception e) {
            // Starting the market: intent throws when no installed app handles that scheme, so the
            // same id is opened as a web page instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/details?id=" + query)));
        }
    }
}
