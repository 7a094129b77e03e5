/*
 * Keeps the session's token, site info and flags in encrypted shared preferences, with in-memory
 * caches in front of the token and site info. Reads go through getString, which opens the store
 * lazily via getPreferences, and writes go through PreferenceHelper.put with this helper. clear
 * removes the session keys and drops the caches and the preferences handle, so the next access
 * opens the store again. Intercom credentials are looked up by the selected school's URL in a list
 * that is parsed once.
 */
package app.analytics

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import app.campus.listeners.PreferenceHelper
import com.google.gson.Gson
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.SecureValuesItem
import com.ixletix.online.campus.data.model.SiteInfoResponse

/**
 * Session data (token, site info and settings) kept in encrypted shared preferences.
 */
class SessionStore(mContext: Context) : PreferenceHelper {

    /**
     * Null until the first getPreferences call and again after clear.
     */
    private var prefs: SharedPreferences? = null
    private var token: String? = null
    private var siteInfo: SiteInfoResponse? = null
    private var secureValues: List<SecureValuesItem>? = null
    /**
     * Alias of the AES-256-GCM master key, fetched or created at construction and used to open the
     * encrypted store.
     */
    private val masterKeyAlias: String = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
    val appContext: Context = mContext

    fun getSiteInfo(): SiteInfoResponse? {
        // The cached value wins; only on a miss is the "site_info" JSON parsed, and a missing or
        // empty entry returns null without caching anything.
        val cached = siteInfo
        if (cached != null) return cached
        val json = getString("site_info")
        if (json == null || json.isEmpty()) return null
        val si = Gson().fromJson(json, SiteInfoResponse::class.java)
        siteInfo = si
        return si
    }

    fun getToken(): String? {
        // The token is read again from storage while the cache is null or empty, so an empty
        // stored value is looked up on every call.
        if (token == null || token!!.isEmpty()) {
            token = getString("token")
        }
        return token
    }

    /**
     * Intercom API key and app id for the selected school. Returns null when nothing matches.
     */
    fun getIntercomCredentials(): kotlin.Pair<String, String>? {
        // Parsed once per instance and then reused.
        if (secureValues == null) {
            val listType = SecureValuesListType().type
            val json = "[{'url':'https://school.example/', 'intercomApiKey': 'YOUR_INTERCOM_API_KEY','intercomAppId': 'YOUR_INTERCOM_APP_ID'}]"
            secureValues = Gson().fromJson(json, listType)
        }
        val url = SchoolState.getSelectedSchool()?.url ?: return null
        val values = secureValues ?: return null
        // The first entry whose url equals the selected school's url and has both a key and an app
        // id wins; entries missing either are skipped.
        for (item in values) {
            if (item.url == url) {
                val apiKey = item.intercomApiKey
                if (apiKey != null) {
                    val appId = item.intercomAppId
                    if (appId != null) return kotlin.Pair(apiKey, appId)
                }
            }
        }
        return null
    }

    fun getUserId(): Long? = getSiteInfo()?.userId

    /** True when Intercom credentials exist for the selected school. */
    fun isLoggedIn(): Boolean = getIntercomCredentials() != null

    fun setToken(tokenVal: String) {
        // An empty token is ignored, so the cache and the stored value stay unchanged.
        if (tokenVal.isNotEmpty()) {
            this.token = tokenVal
            PreferenceHelper.put(this, "token", tokenVal)
        }
    }

    fun setSiteInfo(siteInfoResp: SiteInfoResponse?) {
        siteInfo = siteInfoResp
        // The analytics user id comes from the new site info before it is saved; null site info
        // gives a null user id.
        AnalyticsHelper.setUserId(getUserId())
        PreferenceHelper.put(this, "site_info", Gson().toJson(siteInfoResp))
    }

    fun setDeviceToken(fcmToken: String?) {
        if (fcmToken != null) PreferenceHelper.put(this, "DEVICE_TOKEN", fcmToken)
    }

    fun setFirstCalendarSyncDone(isFirstCalendarSyncDone: Boolean) {
        PreferenceHelper.put(this, "IS_FIRST_CALENDAR_SYNC", if (isFirstCalendarSyncDone) "1" else "0")
    }

    fun getString(key: String): String? {
        val p = getPreferences()
        // The contains check makes an absent key return null.
        return if (p.contains(key)) p.getString(key, null) else null
    }

    fun remove2(key: String) {
        val p = getPreferences()
        if (p.contains(key)) p.edit().remove(key).apply()
    }

    fun clear() {
        // The in-memory caches are cleared as well, so getToken and getSiteInfo cannot return the
        // old session.
        token = null
        remove2("token")
        remove2("site_info")
        siteInfo = null
        remove2("login")
        remove2("password")
        remove2("DEVICE_TOKEN")
        remove2("IS_MESSAGES_ENABLED")
        remove2("IS_CALENDAR_SYNC_ENABLED")
        remove2("IS_FIRST_CALENDAR_SYNC")
        remove2("SYNC_CALENDAR_ID")
        OnlineCampusApplication.getInstance().initComponent()
        // Reset last because the removals above still use the current handle.
        prefs = null
    }

    /**
     * Lazily creates the encrypted preferences backing store and caches the handle.
     */
    override fun getPreferences(): SharedPreferences {
        val cached = prefs
        if (cached != null) return cached
        val sp = EncryptedSharedPreferences.create(
            "data_storage",
            masterKeyAlias,
            appContext,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
        prefs = sp
        return sp
    }
}
