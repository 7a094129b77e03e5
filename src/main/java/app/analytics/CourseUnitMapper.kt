package app.analytics

import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import app.ui.adapter.HtmlUtils
import com.ixletix.online.campus.data.model.CourseModuleUnit
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.CampusContentUtils.ModuleType

/**
 * Maps a [CourseModuleUnit] to its display texts. A `[±...]` part of the name is cut
 * out and returned, converted from HTML, as the tooltip.
 */
object CourseUnitMapper {
    fun buildUnitText(unit: CourseModuleUnit): UnitText {
        var lastTooltip: String? = null
        val moduleType = CampusContentUtils.moduleTypeOf(unit.moduleTypeName.toString())
        val projectType = SchoolState.getProjectType()

        // When the project type is 0, the raw HTML name and description are kept, but only if
        // their converted text is not blank.
        val (primary, detail) = if (projectType == 0) {
            val primaryPart: String? = if (moduleType == ModuleType.LABEL) {
                null
            } else {
                // The converted text is used only to test for blankness; the original HTML string
                // is returned. For example, "<p> </p>" gives null.
                unit.name?.let { HtmlUtils.fromHtml(it)?.trim()?.takeIf { txt -> txt.isNotEmpty() }?.let { _ -> unit.name } }
            }
            val detailPart: String? = unit.description?.let {
                HtmlUtils.fromHtml(it)?.trim()?.takeIf { txt -> txt.isNotEmpty() }?.let { _ -> unit.description }
            }

            Pair(primaryPart, detailPart)
        } else {
            // For labels the title is looked for in the description, so the name is ignored.
            val nameCandidate: String? = if (moduleType == ModuleType.LABEL) unit.description else unit.name

            // Label modules keep their title inside the description HTML: the first h5, h4 or p
            // element with text becomes the title and the remaining HTML the description.
            if (moduleType == ModuleType.LABEL && nameCandidate?.contains("<h5") == true) {
                val desc = Jsoup.parse(nameCandidate)
                var title: String?
                var detail2: String? = null

                title = desc
                    .getElementsByTag("h5")
                    .filter(Element::hasText)
                    .getOrNull(0)
                    ?.let {
                        val text = it.html()
                        it.remove()
                        detail2 = desc.html()
                        text
                    }
                if (title == null) {
                    // fallback: h4
                    title = desc
                        .getElementsByTag("h4")
                        .filter(Element::hasText)
                        .getOrNull(0)
                        ?.let {
                            val text = it.html()
                            it.remove()
                            detail2 = desc.html()
                            text
                        }
                }
                if (title == null) {
                    // fallback: p
                    title = desc
                        .getElementsByTag("p")
                        .filter(Element::hasText)
                        .getOrNull(0)
                        ?.let {
                            val text = it.html()
                            it.remove()
                            detail2 = desc.html()
                            text
                        }
                }
                // With no usable h5, h4 or p element, the whole description HTML becomes the title
                // and the detail stays null.
                if (title == null) {
                    title = nameCandidate
                }
                // A remainder holding only markup or whitespace is dropped, so no empty detail is
                // shown.
                val strippedDescription = detail2?.takeIf { HtmlUtils.fromHtml(it)?.trim()?.isNotEmpty() == true }
                Pair(title, strippedDescription)
            } else {
                // Label modules without an h5 title show no description.
                val detailPart: String? = if (moduleType == ModuleType.LABEL) null else unit.description
                Pair(nameCandidate, detailPart)
            }
        }

        // Tooltip extraction + strip `[±<tt>]` from the primary text; the last match is kept.
        val finalName = primary?.replace(Regex("\\[±(.*)]")) { tb ->
            lastTooltip = tb.value
            ""
        }
        // The tooltip is the whole match, brackets and "±" included. Because ".*" is greedy, it
        // runs from the first "[±" to the last "]".
        val finalTooltip = lastTooltip?.let {
            HtmlUtils.fromHtml(it).toString()
        }

        // All three texts are trimmed. The tooltip stays null when the name has no "[±" part.
        return UnitText(finalName?.trim(), detail?.trim(), finalTooltip?.trim())
    }
}
