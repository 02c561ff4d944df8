/*
 * Applies and later restores the thread-local values of a coroutine context's
 * ThreadContextElements. initThreadContext returns a marker for none, the lone element's returned
 * value for one, or a ThreadContextState filled by UpdateReducer for several. updateThreadContext
 * must then receive that result on the same context to undo it.
 */
package app.coroutines.context

import app.tasks.ThreadContextElement
import kotlin.coroutines.CoroutineContext

@JvmField
internal val NO_THREAD_ELEMENTS = Symbol("NO_THREAD_ELEMENTS", 2)

// countAll or updateThreadContext
internal fun CoroutineContext.initThreadContext(oldState: Any?): Any? {
    // A non-null oldState is reused as an earlier CountReducer result, which skips the count.
    val state = oldState ?: fold(0, CountReducer)!!
    if (state == 0) return NO_THREAD_ELEMENTS
    return if (state is Int) {
        fold(ThreadContextState(this, state), UpdateReducer)
    } else {
        @Suppress("UNCHECKED_CAST")
        (state as ThreadContextElement<Any?>).updateThreadContext(this)
    }
}

// restoreThreadContext
internal fun CoroutineContext.updateThreadContext(oldState: Any?) {
    when {
        oldState === NO_THREAD_ELEMENTS -> return
        oldState is ThreadContextState -> {
            // Restore in reverse order of update
            for (i in oldState.elements.size - 1 downTo 0) {
                oldState.elements[i]!!.restoreThreadContext(oldState.values[i])
            }
        }
        else -> {
            @Suppress("UNCHECKED_CAST")
            val state = fold(
                null,
                FindReducer) as ThreadContextElement<Any?>
            state.restoreThreadContext(oldState)
        }
    }
}
