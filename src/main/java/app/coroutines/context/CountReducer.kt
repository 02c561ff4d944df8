/*
 * Folded from 0 over a context, gives 0 for no ThreadContextElement, the element itself for one,
 * and otherwise their count.
 */
package app.coroutines.context

import app.tasks.ThreadContextElement
import kotlin.coroutines.CoroutineContext

internal val CountReducer = { state: Any?, element: CoroutineContext.Element ->
    if (element is ThreadContextElement<*>) {
        val count = state as? Int ?: 1
        if (count == 0) element else count + 1
    } else {
        state
    }
}
