/*
 * Runs the once-only set-up of the daily bookkeeping by handing the activity to the shared
 * helper's scheduler.
 */
package stats

import android.app.Activity
import app.feedback.ReceiverManager

/** First-run set-up of the day bookkeeping. */
object UsageStats {
    fun onFirstRun(activity: Activity) {
        // The day-rollover alarm is otherwise scheduled only by a rollover itself.
        ReceiverManager.helper.scheduleReset(activity)
    }
}
