/*
 * Caches and loads grade-report modules: each module id maps to a list of units, and each unit
 * holds the graded items parsed from the first table of a grades response. loadModuleItems returns
 * a cold Observable whose subscriber first checks the parsed cache, then the raw-response cache,
 * then a network request that is made only when HtmlUtils reports connectivity. The success
 * consumer walks the table rows once. It collects leader rows as units and other rows as items
 * grouped by the header they point to, then attaches each group to its unit and caches the result.
 */
package app.content2

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import android.os.Build
import android.text.Html
import app.analytics.AuthRetryRequest
import app.base.BaseRepository
import app.messages.GradesTableMapper
import app.messages.WebServiceRepository
import app.ui.adapter.HtmlUtils
import com.google.gson.internal.LinkedTreeMap
import com.ixletix.online.campus.data.model.GradesCoursesResponse
import com.ixletix.online.campus.data.model.GradesItem
import com.ixletix.online.campus.data.model.GradesModuleItem
import com.ixletix.online.campus.data.model.GradesModulesResponse
import com.ixletix.online.campus.data.model.GradesUnitItem
import com.ixletix.online.campus.utils.exception.NetworkException

class GradesRepository(
    val repository: WebServiceRepository
) : BaseRepository(4) {
    /**
     * Parsed result per module id; a hit skips both the response cache and the network.
     */
    val moduleItems = mutableMapOf<Long, List<GradesModuleItem>>()
    /**
     * Raw responses per module id, replayed through CachedSingle when no parsed list exists yet.
     */
    val modulesResponses = mutableMapOf<Long, GradesModulesResponse>()
    var coursesResponse: GradesCoursesResponse? = null
    val gradeItems = mutableMapOf<Long, GradesItem>()

    fun loadModuleItems(moduleId: Long): Observable<List<GradesModuleItem>> {
        return Observable.create(GradesLoadSubscriber(moduleId))
    }

    inner class GradesLoadSubscriber(
        val moduleId: Long
    ) : ObservableOnSubscribe<List<GradesModuleItem>> {

        override fun subscribe(source: ObservableEmitter<List<GradesModuleItem>>) {
            val cachedItems = moduleItems[moduleId]
            if (cachedItems != null) {
                source.onNext(cachedItems)
                source.onComplete()
                return
            }

            // The sources are tried in order: the cached response, then the network when
            // available, else an immediate NetworkException.
            val source0: Observable<GradesModulesResponse> = if (modulesResponses.containsKey(moduleId)) {
                CachedSingle.create(moduleId, modulesResponses)
            } else if (HtmlUtils.isNetworkAvailable()) {
                Observable.create(
                    AuthRetryRequest(
                        repository.getSiteInfoCached().flatMap(GradesTableMapper<Any, Observable<GradesModulesResponse>>(repository, moduleId)),
                        repository.sessionStore,
                        repository.api
                    )
                ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            } else {
                Observable.error(NetworkException())
            }

            // An error from any of the three branches reaches the subscriber through
            // GradesTableError.
            source0.subscribe(GradesTableSuccess(source), GradesTableError(source))
        }

        inner class GradesTableSuccess(
            val source: ObservableEmitter<List<GradesModuleItem>>
        ) : Consumer<GradesModulesResponse> {

            override fun accept(gradesModulesResponse: GradesModulesResponse) {
                // Item ids come from links in the row HTML, and a grade.php id wins over a
                // view.php id. Example: an itemname containing view.php?id=42 and no grade link
                // gives itemId 42.
                val hrefPatternGrade = Regex("grade.php\\?id=(\\d+)")
                val hrefPatternView = Regex("view.php\\?id=(\\d+)")
                val units = mutableListOf<GradesModuleItem>()
                // Items are grouped under the space-free header id they point to, and each unit's
                // guid is later looked up among these keys.
                val siblingMap = mutableMapOf<String, MutableList<GradesUnitItem>>()
                // Filler rows are keyed the same way, and such a row becomes its unit's grade
                // instead of a listed item.
                val trueTotalsMap = mutableMapOf<String, GradesUnitItem>()

                // Only the first table is read. Each row is a Gson LinkedTreeMap whose cells are
                // maps carrying content, id or headers.
                gradesModulesResponse.tables?.getOrNull(0)?.tableData?.forEach { tableDataItem ->
                    val isLeader = tableDataItem.containsKey("leader")
                    if (isLeader) {
                        val title = ((tableDataItem["itemname"] as LinkedTreeMap<*, *>?)?.get("content") as String?)?.let { title0 ->
                            val fromHtml = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Html.fromHtml(title0, Html.FROM_HTML_MODE_LEGACY)
                            } else {
                                @Suppress("DEPRECATION")
                                Html.fromHtml(title0)
                            }
                            fromHtml.toString().trim()
                        }
                        if (title != null) {
                            val guid = (tableDataItem["itemname"] as LinkedTreeMap<*, *>?)?.get("id") as String?
                            if (guid != null) {
                                // A leader row lacking a title or an id adds no unit, so items
                                // pointing at it are never attached.
                                units.add(GradesModuleItem(guid, title, mutableListOf()))
                            }
                        }
                    } else if (tableDataItem.isNotEmpty()) {
                        val itemName = (tableDataItem["itemname"] as LinkedTreeMap<*, *>?)?.get("content") as String?
                        if (itemName != null) {
                            var itemUrl: String? = null
                            var hasItemUrl = false
                            hrefPatternGrade.find(itemName)?.groupValues?.getOrNull(1)?.let { itemUrl0 ->
                                itemUrl = itemUrl0
                                hasItemUrl = true
                            }
                            if (!hasItemUrl) {
                                hrefPatternView.find(itemName)?.groupValues?.getOrNull(1)?.let { itemUrl0 ->
                                    itemUrl = itemUrl0
                                }
                            }
                            val ungradedValue = (tableDataItem["grade"] as LinkedTreeMap<*, *>?)?.get("content") as String?
                            val ungraded = ungradedValue?.trim()
                            val gradedValue = (tableDataItem["percentage"] as LinkedTreeMap<*, *>?)?.get("content") as String?
                            val graded = gradedValue?.trim()
                            val letterGradeValue = (tableDataItem["lettergrade"] as LinkedTreeMap<*, *>?)?.get("content") as String?
                            var letterGrade = letterGradeValue?.trim()
                            val trueTotalsValue = (tableDataItem["average"] as LinkedTreeMap<*, *>?)?.get("content") as String?
                            val trueTotals = trueTotalsValue?.trim()
                            val feedbackValue = (tableDataItem["feedback"] as LinkedTreeMap<*, *>?)?.get("content") as String?
                            val feedback = feedbackValue?.trim()

                            // The header is taken from the first of the percentage, average and
                            // feedback cells that has one. Spaces are stripped so that it can
                            // equal a unit id.
                            val siblingGuid = ((tableDataItem["percentage"] as LinkedTreeMap<*, *>?)?.get("headers") as String?)
                                ?: ((tableDataItem["average"] as LinkedTreeMap<*, *>?)?.get("headers") as String?)
                                    ?: ((tableDataItem["feedback"] as LinkedTreeMap<*, *>?)?.get("headers") as String?) ?: ""

                            val siblingGuid0 = siblingGuid.replace(" ", "")

                            // The captured group holds only digits; a row with no link gets -1.
                            val itemId = itemUrl?.toLong() ?: -1L

                            // A row with no header is skipped; return@forEach acts like continue
                            // here.
                            if (!siblingGuid0.isNotEmpty()) return@forEach
                            // Completion grades show the letter grade, or the completion text when there is none;
                            // otherwise the raw grade is used only when no percentage is given
                            var grade = graded
                            // Example: a grade cell "Complete" with no letter grade sets
                            // letterGrade to "Complete" and keeps the percentage as grade, while a
                            // grade "7.00" with no percentage makes grade "7.00".
                            if (ungraded != null && (ungraded.contains("complete", ignoreCase = true) || ungraded.contains("incomplete", ignoreCase = true))) {
                                letterGrade = letterGrade ?: ungraded
                            } else if (ungraded != null && graded == null) {
                                grade = ungraded
                            }
                            // The description is the item name with HTML stripped and cleaned by
                            // HtmlUtils, or empty when conversion gives null.
                            val itemDescription = HtmlUtils.fromHtml(itemName)?.toString()?.let { HtmlUtils.cleanText(it) } ?: ""

                            val item = GradesUnitItem(
                                itemId,
                                itemDescription,
                                grade,
                                letterGrade,
                                trueTotals,
                                feedback
                            )
                            if (itemName.contains("gradeitemdescriptionfiller")) {
                                trueTotalsMap[siblingGuid0] = item
                            } else {
                                siblingMap.getOrPut(siblingGuid0) { mutableListOf() }.add(item)
                            }
                        }
                    }
                }

                // Attaching happens only after every row is read, so an item row may come before
                // or after its leader row.
                units.forEach { item ->
                    trueTotalsMap[item.id]?.let { item.grade = it }
                    // The cast relies on the list passed to the constructor in the leader branch
                    // being mutable.
                    siblingMap[item.id]?.let { (item.units as MutableList<GradesUnitItem>).addAll(it) }
                }

                // Only the parsed list is cached, so the next subscription for this module returns
                // it without a request.
                moduleItems[moduleId] = units
                source.onNext(units)
                source.onComplete()
            }
        }

        inner class GradesTableError(
            val source: ObservableEmitter<List<GradesModuleItem>>
        ) : Consumer<Throwable> {

            override fun accept(err: Throwable) {
                // The emitter ignores onComplete after onError, so only the error is delivered.
                source.onError(err)
                source.onComplete()
            }
        }
    }
}
