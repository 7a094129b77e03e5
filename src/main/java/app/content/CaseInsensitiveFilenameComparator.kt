/*
 * Orders CourseModuleUnitContent items by filename, ignoring case; a null filename counts as
 * empty, so it sorts before any named item.
 */
package app.content

import com.ixletix.online.campus.data.model.CourseModuleUnitContent

class CaseInsensitiveFilenameComparator<T>(comparator: Comparator<*>) :
        Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val filename = (o1 as CourseModuleUnitContent).filename
        return String.CASE_INSENSITIVE_ORDER.compare(
                filename ?: "",
                (o2 as CourseModuleUnitContent).filename ?: "")

    }
}
