/*
 * Loads the schools for the current build flavor from a bundled JSON asset and keeps them in
 * memory, together with the chosen school, the project type and a design flag. getSchools and
 * getSelectedSchool both fill the list cache on first use. The selected school is then found by
 * the id kept in the session store, and it stays cached until a caller replaces cachedSchool.
 */
package app.analytics

import android.content.Context
import com.getsmarter.onlinecampus.BuildConfig
import com.getsmarter.onlinecampus.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.SchoolItem
import java.io.BufferedReader
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets

object SchoolRepository {

    /**
     * Read once, when the object is first used, from the application's resources.
     */
    private val flatDesign: Boolean = OnlineCampusApplication.getInstance().resources.getBoolean(R.bool.isFlatDesign)
    /**
     * -1 marks a project type that has not been computed yet.
     */
    private var cachedProjectType: Int = -1

    var cachedSchool: SchoolItem? = null
    private val schoolCache = ArrayList<SchoolItem>()

    @JvmStatic
    fun getSchools(): List<SchoolItem> {
        // An empty load leaves the cache empty, so the asset is read again on the next call.
        if (schoolCache.isEmpty()) {
            val schools = loadSchools(OnlineCampusApplication.getInstance())
            schoolCache.addAll(schools)
        }
        // Returns a new list sorted by name; the cache itself keeps file order.
        return schoolCache.sortedBy { it.name }
    }

    @JvmStatic
    fun getSelectedSchool(): SchoolItem? {
        if (cachedSchool != null) return cachedSchool
        if (schoolCache.isEmpty()) {
            val schools = loadSchools(OnlineCampusApplication.getInstance())
            schoolCache.addAll(schools)
        }

        val sessionStore = SessionStore(OnlineCampusApplication.getInstance())
        val schoolId = sessionStore.getString("school_id")
        if (schoolId != null) {
            for (s in schoolCache) {
                if (s.id == schoolId) {
                    cachedSchool = s
                    return cachedSchool
                }
            }
        }
        // A failed lookup is not cached, so the next call searches again.
        return null
    }

    // 0 for the campus flavor, 1 for any other
    @JvmStatic
    fun getProjectType(): Int {
        if (cachedProjectType != -1) return cachedProjectType
        cachedProjectType = if (BuildConfig.FLAVOR == "campus") 0
                           else 1
        return cachedProjectType
    }

    @JvmStatic
    fun loadSchools(context: Context): List<SchoolItem> {
        val json = StringBuilder()
        try {
            val inputStream = context.assets.open("schools.json")
            val reader = BufferedReader(InputStreamReader(inputStream, StandardCharsets.UTF_8))
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                json.append(line)
            }
            reader.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val listType = object : TypeToken<List<SchoolItem>>() {}.type
        val allSchools: List<SchoolItem> = Gson().fromJson(json.toString(), listType)

        val flavorName = BuildConfig.FLAVOR
        val result = ArrayList<SchoolItem>()
        for (item in allSchools) {
            // Entries of another project, or without production settings, are dropped. Kept
            // entries get url, cssUrl and backgroundImagePath copied from production in place.
            if (item.project == flavorName) {
                val prod = item.production
                if (prod != null) {
                    item.url = prod.url
                    item.cssUrl = prod.cssUrl
                    item.backgroundImagePath = prod.backgroundImagePath
                    result.add(item)
                }
            }
        }

        return result
    }

    @JvmStatic
    fun isFlatDesign(): Boolean = flatDesign
}
