/*
 * Dialog click listener that does nothing; one shared static instance serves any button needing no
 * action.
 */
package app.settings.feedback;

import android.content.DialogInterface;


public final class NoOpClickListener implements DialogInterface.OnClickListener {
    public static final NoOpClickListener instance = new NoOpClickListener();

    public final void onClick(DialogInterface dialog, int which) {
    }
}
