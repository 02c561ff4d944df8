package app.feedback;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import ads.SupportAds;

/*
 * Click listener of the support-by-ads upsell dialog: hands the "net" preferences and the
 * activity to the ads support code, then dismisses the dialog.
 */
public final class SupportDialogListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public SupportDialogListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        Activity activity = this.activity;
        SharedPreferences prefs = activity.getSharedPreferences("net", 0);
        // The preferences are handed to SupportAds before it is started with the activity. The
        // dialog closes only if both calls return normally.
        SupportAds.enable(prefs);
        SupportAds.start(activity);
        dialog.dismiss();
    }
}
