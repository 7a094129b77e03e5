// Stands in for the image loader's Logger.log(tag, throwable) helper (Coil's util/Logs).
package network

import android.util.Log
import engine.Logger

object AnalyticsHelper {
    fun logError(logger: Logger, tag: String, throwable: Throwable) {
        if (logger.level() <= Log.ERROR) {
            logger.log(tag, Log.ERROR, null, throwable)
        }
    }
}
