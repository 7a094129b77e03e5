/*
 * Loads a course's modules from the web service, caches them per course id, and regroups each
 * module's units into ordered heading-to-units maps. fetchModules filters the response with
 * ModuleFilter and, as a side effect, fills both unitsByCourse and modulesByCourse before
 * emitting. getModules serves from modulesByCourse when the course is present and otherwise
 * fetches. getUnits and findUnit both go through getModules, so unitsByCourse is populated before
 * getUnits reads it. Whether units are grouped under labels or kept as one list depends on
 * SchoolRepository.isFlatDesign(), checked both when fetching and when reading.
 */
package app.content2

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Function
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import com.ixletix.online.campus.data.model.CourseModule
import com.ixletix.online.campus.data.model.CourseModuleUnit

import app.messages.WebServiceRepository
import app.analytics.SchoolRepository
import app.ui.adapter.HtmlUtils

class CourseContentLoader(val apiClient: WebServiceRepository) {

    /**
     * Per course id, then per module id, an insertion-ordered map from a heading unit (or null) to
     * the units grouped under it; a null key with a null value marks a separator.
     */
    val unitsByCourse = mutableMapOf<Long, MutableMap<Long, MutableMap<CourseModuleUnit?, List<CourseModuleUnit>?>>>()
    /**
     * Filtered module lists per course id; a key here is what getModules treats as a cache hit.
     */
    var modulesByCourse = mutableMapOf<Long, List<CourseModule>>()

    /**
     * Emits the unit with id unitId from any module of the course, or the error "No unit found";
     * when several modules hold that id the last one scanned wins, because each match overwrites
     * unitPojo. Loading errors are forwarded through UnitLoadErrorHandler.
     */
    fun findUnit(
        courseId: Long,
        unitId: Long
    ): Observable<CourseModuleUnit> {
        return Observable.create(ObservableOnSubscribe<CourseModuleUnit> { source ->
            getModules(courseId).subscribe(Consumer<List<CourseModule>> { pojos ->
                var unitPojo: CourseModuleUnit? = null
                for (pojo in pojos) {
                    val bean = pojo.units?.firstOrNull { it.id == unitId }
                    bean?.let {
                        unitPojo = it
                    }
                }
                unitPojo?.let {
                    source.onNext(it)
                    source.onComplete()
                } ?: run {
                    source.onError(Exception("No unit found"))
                    source.onComplete()
                }
            }, UnitLoadErrorHandler<Throwable>(source))
        })
    }

    /**
     * Flattens the cached grouping of one module into a display list. In grouped mode each heading
     * is listed and its units follow only when includeAll is true or the group has exactly one
     * unit; a null key with a null value becomes a null separator entry. Example: map {A:[B,C],
     * null:null, E:[]} with includeAll false gives [A, null, E]. In flat mode all stored unit
     * lists are concatenated in order.
     */
    fun getUnits(
        courseId: Long,
        moduleId: Long,
        includeAll: Boolean
    ): Observable<List<CourseModuleUnit?>> {
        return getModules(courseId)
            .map(Function<List<CourseModule>, List<CourseModuleUnit?>> {
                if (!SchoolRepository.isFlatDesign()) {
                    // Headings are listed with their units; a null entry stands for a separator
                    val map = unitsByCourse[courseId]?.get(moduleId)
                    val list = mutableListOf<CourseModuleUnit?>()
                    // A course or module missing from unitsByCourse yields an empty list rather
                    // than an error.
                    if (map != null) {
                        for (entry in map.entries) {
                            val key = entry.key
                            if (key == null) {
                                entry.value?.let {
                                    list.addAll(it)
                                } ?: run {
                                    list.add(null)
                                }
                            } else {
                                list.add(key)
                            }
                            if (includeAll || entry.value?.size == 1) {
                                entry.value?.let {
                                    list.addAll(it)
                                }
                            }
                        }
                    }
                    list
                } else {
                    val map = unitsByCourse[courseId]?.get(moduleId)
                    val list = mutableListOf<CourseModuleUnit?>()
                    if (map != null) {
                        for (value in map.values) {
                            value?.let {
                                list.addAll(it)
                            }
                        }
                    }
                    list
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * A cached list is returned through Observable.just, so it emits on the subscribing thread
     * without the io and main-thread switch that fetchModules applies.
     */
    fun getModules(courseId: Long): Observable<List<CourseModule>> {
        if (modulesByCourse.containsKey(courseId)) {
            val pojos = modulesByCourse[courseId]
            pojos?.let {
                return Observable.just(it)
            }
        }
        return fetchModules(courseId)
    }

    /**
     * Fetches the course contents, filters them, then in doOnNext rebuilds the grouping for every
     * module with a non-null units list and id, replacing both caches for this course before the
     * list reaches subscribers. Offline it returns the "No connection" error without touching
     * either cache.
     */
    fun fetchModules(courseId: Long): Observable<List<CourseModule>> {
        if (!HtmlUtils.hasConnection()) return ErrorObservable.of("No connection")
        else
            return apiClient.api.getCourseModules(courseId, "", "json", "core_course_get_contents")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(ModuleFilter)
                .doOnNext(Consumer<List<CourseModule>> {
                    val mapData = LinkedHashMap<Long, MutableMap<CourseModuleUnit?, List<CourseModuleUnit>?>>().apply {
                        it.forEach {
                            it.units?.let { units ->
                                it.id?.toLong()?.let { key ->
                                    if (SchoolRepository.isFlatDesign()) {
                                        val values = LinkedHashMap<CourseModuleUnit?, List<CourseModuleUnit>?>()
                                        values[null] = units
                                        put(key, values)
                                        return@let
                                    }
                                    val values = LinkedHashMap<CourseModuleUnit?, List<CourseModuleUnit>?>()
                                    var tempList: MutableList<CourseModuleUnit> =
                                        mutableListOf()
                                    // A one-unit module maps that unit to an empty list, and no
                                    // includedUnitsCount is assigned for it.
                                    if (units.size == 1) {
                                        values[units[0]] = tempList
                                    } else {
                                        // Units after a label are grouped under it; a label without text ends the group
                                        var heading: CourseModuleUnit? = null
                                        // Example: units [A label "Intro", B, C, D label with
                                        // blank text, E]. A becomes the heading; B and C collect
                                        // in tempList; D stores A→[B,C], then, being blank, adds
                                        // null→null and clears the heading; E has no heading, so
                                        // it maps to an empty list. Result in order: A→[B,C],
                                        // null→null, E→[], with counts A=2 and E=0.
                                        for ((index, value) in units.withIndex()) {
                                            val nextValue = units.getOrNull(index + 1)
                                            if (value.moduleTypeName == "label") {
                                                heading?.let {
                                                    values[it] = tempList
                                                    tempList = mutableListOf()
                                                }
                                                heading = if (HtmlUtils.fromHtml(value.description)?.trim()?.isEmpty() == true) {
                                                    tempList.forEach { values[it] = mutableListOf() }
                                                    values[null] = null
                                                    null
                                                } else {
                                                    value
                                                }
                                            } else {
                                                if (heading == null) {
                                                    values[value] = mutableListOf()
                                                } else {
                                                    tempList.add(value)
                                                    // The module's last unit closes the open group at
                                                    // once, so a trailing heading group is stored even
                                                    // though no label follows it.
                                                    if (nextValue == null) {
                                                        values[heading!!] = tempList
                                                        tempList = mutableListOf()
                                                        heading = null
                                                    }
                                                }
                                            }
                                        }
                                        heading?.let {
                                            values[it] = tempList
                                        }
                                        // Units left pending after the loop go under the null key
                                        // and counts are skipped; otherwise every heading key
                                        // records how many units it groups.
                                        if (tempList.isNotEmpty()) {
                                            values[null] = tempList
                                        } else {
                                            for (key in values.keys) {
                                                key?.includedUnitsCount = values[key]?.size ?: 0
                                            }
                                        }
                                    }
                                    put(key, values)
                                }
                            }
                        }
                    }
                    unitsByCourse[courseId] = mapData
                    modulesByCourse[courseId] = it
                })
    }

    /**
     * A single module whose summary mentions course_policy.php is returned unfiltered. Otherwise
     * the first module is dropped only when its units list is empty (a null list keeps it), and
     * any module whose shouldHideModule() returns true is dropped.
     */
    object ModuleFilter : Function<List<CourseModule>, List<CourseModule>> {

        override fun apply(list: List<CourseModule>): List<CourseModule> {
            if (list.size == 1) {
                if (list[0].summary?.contains("course_policy.php") == true) return list
            }
            // Drops an empty first module and modules that should be hidden
            return list.filterIndexed { index, module -> (index != 0 || module.units?.size != 0) && !module.shouldHideModule() }
        }
    }

    /**
     * Forwards a module-loading failure from findUnit to its emitter.
     */
    class UnitLoadErrorHandler<T>(val source: ObservableEmitter<CourseModuleUnit>): Consumer<Throwable> {
        override fun accept(t: Throwable) {
            source.onError(t)
            source.onComplete()
        }
    }
}
