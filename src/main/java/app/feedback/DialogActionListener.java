/*
 * Android dialog click handler that either dismisses or cancels the clicked dialog, depending on a
 * fixed mode given at construction. Three shared instances cover modes 0, 1 and 2, and the button
 * index passed to onClick is never read.
 */
package app.feedback;

import android.content.DialogInterface;


/*
 * Shared dialog click listeners:
 *
 *   - DISMISS_ACTION          - dismisses the dialog;
 *   - CANCEL_ACTION           - cancels the dialog;
 *   - SETTINGS_CANCEL_ACTION  - cancels the dialog (settings screen variant).
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public static final DialogActionListener DISMISS_ACTION = new DialogActionListener(0);
    public static final DialogActionListener CANCEL_ACTION = new DialogActionListener(1);
    public static final DialogActionListener SETTINGS_CANCEL_ACTION = new DialogActionListener(2);

    public final int mode;

    public DialogActionListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                dialog.dismiss();
                return;
            case 1:
                dialog.cancel();
                return;
            // Every mode other than 0 lands here, so modes 1 and 2, and any other value given to
            // the constructor, all cancel the dialog.
            default:
                {
                    dialog.cancel();
                    return;
                }
        }
    }
}
