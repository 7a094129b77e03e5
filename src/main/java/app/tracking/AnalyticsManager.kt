package app.tracking

import android.util.Log

/**
 * Writes the app's own tracking lines to the debug log.
 */
class AnalyticsManager private constructor() {

    fun track(message: String) {
        Log.d("AnalyticsManager", message)
    }

    companion object {
        private val instance = AnalyticsManager()

        @JvmStatic
        fun getInstance(): AnalyticsManager = instance
    }
}
