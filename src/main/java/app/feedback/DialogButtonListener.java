/*
 * Android dialog click handler with a fixed mode: mode 0 dismisses the dialog and any other mode
 * cancels it. Two shared instances cover both cases, and the index of the clicked button is never
 * read.
 */
package app.feedback;

import android.content.DialogInterface;

/*
 * Shared dialog button listeners:
 *
 *   - DISMISS_BUTTON  - dismisses the dialog;
 *   - CANCEL_BUTTON   - cancels the dialog.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public static final DialogButtonListener DISMISS_BUTTON = new DialogButtonListener(0);
    public static final DialogButtonListener CANCEL_BUTTON = new DialogButtonListener(1);

    public final int mode;

    public DialogButtonListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                dialog.dismiss();
                return;
            // Any mode other than 0, not only 1, cancels.
            default:
                dialog.cancel();
                return;
        }
    }
}
