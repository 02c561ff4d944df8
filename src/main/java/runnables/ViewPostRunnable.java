/*
 * When run, asks the activity's input method service to show the soft keyboard for the held view,
 * passing the stored flags through unchanged.
 */
package runnables;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Shows the soft keyboard for a view, with the given InputMethodManager flags. */
public final class ViewPostRunnable implements Runnable {
    public final Activity activity;
    public final View view;
    public final int flags;

    public ViewPostRunnable(Activity activity, View view, int flags) {
        this.activity = activity;
        this.view = view;
        this.flags = flags;
    }

    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, and then nothing is shown.
        if (imm != null) {
            imm.showSoftInput(view, flags);
        }
    }
}
