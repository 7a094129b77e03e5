/*
 * Builds Handlers for a Looper. When the class is first loaded, it also tries to create a
 * main-thread HandlerMainDispatcher over an async Handler on the main looper. A failure there is
 * caught by runCatching instead of breaking class loading.
 */
package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

import java.lang.reflect.Constructor
import java.lang.reflect.Method

class MainDispatchers {

    companion object {
        @Volatile
        private var choreographer: Choreographer? = null

        init {
            // Creates the main-thread dispatcher; a failure leaves it null.
            val main = runCatching {
                HandlerMainDispatcher(createHandler(Looper.getMainLooper(), true), null, false)
            }.getOrNull() as DispatcherBase?
        }

        @JvmStatic
        fun createHandler(looper: Looper, async: Boolean): Handler {
            // Only async requests take the version-dependent paths. Non-async requests always get
            // a plain Handler on the given looper.
            return if (async) {
                if (Build.VERSION.SDK_INT >= 28) {
                    // On API 28 and later, Handler.createAsync is looked up by reflection and
                    // invoked as a static method with a null receiver.
                    val method: Method = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                    val handler = method.invoke(null, looper)
                    handler as Handler
                } else {
                    // Below API 28, tries the (Looper, Callback, Boolean) constructor. If it is
                    // missing, a plain Handler is returned from the whole function.
                    val constructor: Constructor<Handler> = try {
                        Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.java)
                    } catch (e: NoSuchMethodException) {
                        return Handler(looper)
                    }
                    // Passes no callback and true as the Boolean argument.
                    constructor.newInstance(looper, null, true)
                }
            } else {
                Handler(looper)
            }
        }
    }
}
