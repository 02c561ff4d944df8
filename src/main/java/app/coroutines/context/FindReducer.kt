/*
 * Folded from null, keeps the first ThreadContextElement it meets and passes it unchanged through
 * every later element.
 */
package app.coroutines.context

import app.tasks.ThreadContextElement
import kotlin.coroutines.CoroutineContext

internal val FindReducer = { state: ThreadContextElement<Any?>?, element: CoroutineContext.Element -> state ?: (element.takeIf { it is ThreadContextElement<*> } as? ThreadContextElement<Any?>) }
