package app.campus.listeners

import android.content.SharedPreferences

/**
 * Writing side of the session store: every value is kept as a string under its key.
 */
interface PreferenceHelper {
    fun getPreferences(): SharedPreferences

    fun update(key: String, value: String) = getPreferences().edit().putString(key, value).apply()

    companion object {
        @JvmStatic
        fun put(store: PreferenceHelper, key: String, value: String) = store.update(key, value)
        @JvmStatic
        fun setPreference(store: PreferenceHelper, key: String, value: String) = store.update(key, value)
        @JvmStatic
        fun saveString(store: PreferenceHelper, key: String, value: String) = store.update(key, value)
    }
}
