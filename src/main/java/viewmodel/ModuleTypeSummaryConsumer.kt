/*
 * Publishes freshly loaded modules to modulesState as SUCCESS. For collapsible-weeks and
 * collapsible-topics courses, it first writes onto each module a localized summary of how many
 * units of each kind it holds. Units are counted per type name, with video types merged into
 * "media" and LTI types into "external_tool". Each count is rendered through a plural string
 * resource, and the parts are joined with commas. The modules are changed in place, and that same
 * list replaces the LOADING state set by loadCourse.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.Course
import com.ixletix.online.campus.data.model.CourseModule
import com.ixletix.online.campus.data.model.CourseModuleUnit
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.LoadState

class ModuleTypeSummaryConsumer<T>(private val viewModel: CourseModulesViewModel, private val course: Course) : Consumer<List<CourseModule>> {
    override fun accept(modules: List<CourseModule>) {
        // Only these two course formats get summaries. For any other format the modules pass
        // through unchanged, and includedUnitTypes keeps whatever value it already had.
        if ("collapsibleweeks" == course.format || "collapsibletopics" == course.format) {
            //Generate list of included unit types
            val application = OnlineCampusApplication.getInstance()
            for (module in modules) {
                // A LinkedHashMap keeps type names in the order each first appears, so the summary
                // follows unit order. For example, units VIDEO, PAGE, WISTIA, PAGE give media=2
                // and then PAGE's type name=2, rendered with media first.
                val unitCountMap = LinkedHashMap<String, Int>()
                // A module with null or empty units leaves the map empty, so its summary becomes
                // an empty string.
                module.units?.forEach { unit: CourseModuleUnit ->
                    val moduleType: String
                    // Calling toString() on a null moduleTypeName yields the text "null" before
                    // the lookup.
                    val unitType = CampusContentUtils.moduleTypeOf(unit.moduleTypeName.toString())
                    // Grouping lets VIDEO and WISTIA share one "media" count, and LTI and
                    // LTI_CUSTOM share one "external_tool" count. All other types are keyed by
                    // their own typeName.
                    moduleType = if (unitType == CampusContentUtils.ModuleType.VIDEO || unitType == CampusContentUtils.ModuleType.WISTIA) {
                        "media"
                    } else if (unitType == CampusContentUtils.ModuleType.LTI || unitType == CampusContentUtils.ModuleType.LTI_CUSTOM) {
                        "external_tool"
                    } else {
                        unitType.typeName
                    }
                    // Increments the count, starting from 0 the first time a key is seen.
                    unitCountMap[moduleType] = (unitCountMap[moduleType] ?: 0) + 1
                }
                val includedContent = StringBuilder()
                // Each known key is rendered by getQuantityString, which picks the plural form for
                // unitCount and formats unitCount into it, then ", " is appended. A key that
                // matches none of the branches below is counted but adds no text.
                for (contentType in unitCountMap.keys) {
                    val unitCount = unitCountMap[contentType] ?: 0
                    if (contentType == CampusContentUtils.ModuleType.LABEL.typeName) {
                        includedContent.append(
                                application.resources.getQuantityString(
                                        R.plurals.content_type_label,
                                        unitCount,
                                        unitCount
                                )
                        ).append(", ")
                        // Once this branch has appended, continue skips the remaining comparisons
                        // for this key.
                        continue
                    }
                    // "media" is the key made above for VIDEO and WISTIA, not a ModuleType
                    // typeName.
                    if (contentType == "media") {
                        includedContent.append(
                                application.resources.getQuantityString(
                                        R.plurals.content_type_media,
                                        unitCount,
                                        unitCount
                                )
                        ).append(", ")
                        continue
                    }
                    if (contentType == CampusContentUtils.ModuleType.FOLDER.typeName) {
                        includedContent.append(
                                application.resources.getQuantityString(
                                        R.plurals.content_type_folder,
                                        unitCount,
                                        unitCount
                                )
                        ).append(", ")
                        continue
                    }
                    if (contentType == CampusContentUtils.ModuleType.PAGE.typeName) {
                        includedContent.append(
                                application.resources.getQuantityString(
                                        R.plurals.content_type_page,
                                        unitCount,
                                        unitCount
                                )
                        ).append(", ")
                        continue
                    }
                    if (contentType == CampusContentUtils.ModuleType.ASSIGN.typeName) {
                        includedContent.append(
                                application.resources.getQuantityString(
                                        R.plurals.content_type_assign,
                                        unitCount,
                                        unitCount
                                )
                        ).append(", ")
                        continue
                    }
                    if (contentType == CampusContentUtils.ModuleType.BOOK.typeName) {
                        includedContent.append(
                                application.resources.getQuantityString(
                                        R.plurals.content_type_book,
                                        unitCount,
                                        unitCount
                                )
                        ).append(", ")
                        continue
                    }
                    if (contentType == CampusContentUtils.ModuleType.URL.typeName) {
                        includedContent.append(
                                application.resources.getQuantityString(
                                        R.plurals.content_type_url,
                                        unitCount,
                                        unitCount
                                )
                        ).append(", ")
                        continue
                    }
                    // "external_tool" is the key made above for LTI and LTI_CUSTOM, not a
                    // ModuleType typeName.
                    if (contentType == "external_tool") {
                        includedContent.append(
                                application.resources.getQuantityString(
                                        R.plurals.content_type_external_tool,
                                        unitCount,
                                        unitCount
                                )
                        ).append(", ")
                        continue
                    }
                    if (contentType == CampusContentUtils.ModuleType.QUESTIONNAIRE.typeName) {
                        includedContent.append(
                                application.resources.getQuantityString(
                                        R.plurals.content_type_questionnaire,
                                        unitCount,
                                        unitCount
                                )
                        ).append(", ")
                        continue
                    }
                    if (contentType == CampusContentUtils.ModuleType.HSUFORUM.typeName) {
                        includedContent.append(
                                application.resources.getQuantityString(
                                        R.plurals.content_type_hsu_forum,
                                        unitCount,
                                        unitCount
                                )
                        ).append(", ")
                        continue
                    }
                    if (contentType == CampusContentUtils.ModuleType.FORUM.typeName) {
                        includedContent.append(
                                application.resources.getQuantityString(
                                        R.plurals.content_type_forum,
                                        unitCount,
                                        unitCount
                                )
                        ).append(", ")
                        continue
                    }
                    if (contentType == CampusContentUtils.ModuleType.QUIZ.typeName) {
                        includedContent.append(
                                application.resources.getQuantityString(
                                        R.plurals.content_type_quiz,
                                        unitCount,
                                        unitCount
                                )
                        ).append(", ")
                        continue
                    }
                    if (contentType == CampusContentUtils.ModuleType.CHOICE.typeName) {
                        includedContent.append(
                                application.resources.getQuantityString(
                                        R.plurals.content_type_choice,
                                        unitCount,
                                        unitCount
                                )
                        ).append(", ")
                        continue
                    }
                    if (contentType == CampusContentUtils.ModuleType.LESSON.typeName) {
                        includedContent.append(
                                application.resources.getQuantityString(
                                        R.plurals.content_type_lesson,
                                        unitCount,
                                        unitCount
                                )
                        ).append(", ")
                        continue
                    }
                    if (contentType == CampusContentUtils.ModuleType.GLOSSARY.typeName) {
                        includedContent.append(
                                application.resources.getQuantityString(
                                        R.plurals.content_type_glossary,
                                        unitCount,
                                        unitCount
                                )
                        ).append(", ")
                        continue
                    }
                    // RESOURCE is the last branch, so it needs no continue.
                    if (contentType == CampusContentUtils.ModuleType.RESOURCE.typeName) {
                        includedContent.append(
                                application.resources.getQuantityString(
                                        R.plurals.content_type_resource,
                                        unitCount,
                                        unitCount
                                )
                        ).append(", ")
                    }
                }
                // Every appended part ends in ", ", so a non-empty builder holds at least two
                // characters. Deleting the character at length - 2 removes the final comma but
                // keeps the trailing space, so "A, B, " becomes "A, B ".
                if (includedContent.isNotEmpty()) {
                    includedContent.deleteCharAt(includedContent.length - 2)
                }
                // The summary is stored on the module object itself, so the list published below
                // carries it.
                module.includedUnitTypes = includedContent.toString()
            }
        }
        // This runs for every format, after all summaries are written. Because it uses setValue,
        // this consumer must be invoked on the main thread.
        viewModel.modulesState.setValue(ViewModelActionState(LoadState.SUCCESS, modules, null, null))
    }
}
