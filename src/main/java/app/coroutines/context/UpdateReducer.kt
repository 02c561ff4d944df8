/*
 * Calls updateThreadContext on each ThreadContextElement, stores the element and the value it
 * returns at the state's current index, then advances that index.
 */
package app.coroutines.context

import app.tasks.ThreadContextElement
import kotlin.coroutines.CoroutineContext

internal val UpdateReducer = { state: ThreadContextState, element: CoroutineContext.Element ->
    if (element is ThreadContextElement<*>) {
        @Suppress("UNCHECKED_CAST")
        val newValue = (element as ThreadContextElement<Any?>).updateThreadContext(state.context)
        state.elements[state.index] = element
        state.values[state.index++] = newValue
    }
    state
}
