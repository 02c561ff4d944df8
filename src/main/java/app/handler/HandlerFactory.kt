/*
 * Creates asynchronous Handlers where the platform allows it, and builds one main-looper
 * HandlerContext when the object is first used.
 */
package app.handler

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object HandlerFactory {

    @Volatile
    private var choreographer: Choreographer? = null

    /**
     * Any Throwable while building it leaves the field null.
     */
    private val harmonyDispatcher: HandlerDispatcher? = try {
        HandlerContext(createHandler(Looper.getMainLooper()), null, false)
    } catch (exception: Throwable) {
        null
    }

    // Creates an asynchronous handler where the platform allows it
    @JvmStatic
    fun createHandler(looper: Looper): Handler {
        // From API 28, createAsync is called reflectively, and any failure propagates to the
        // caller.
        return if (Build.VERSION.SDK_INT >= 28) {
            Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
        } else {
            try {
                // Below API 28, the third argument true of the hidden constructor requests async;
                // if that constructor is absent, a plain Handler is returned.
                Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType).newInstance(looper, null, true)
            } catch (e: NoSuchMethodException) {
                Handler(looper)
            }
        }
    }
}
