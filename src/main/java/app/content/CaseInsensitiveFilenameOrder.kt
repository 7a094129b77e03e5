/*
 * Sorts CourseModuleUnitContent items by filename, ignoring case; a null filename becomes empty
 * and sorts first, and any other element type fails the cast.
 */
package app.content

import com.ixletix.online.campus.data.model.CourseModuleUnitContent

class CaseInsensitiveFilenameOrder<T>(comparator: Comparator<*>?) :
    Comparator<T> {
    override fun compare(o1: T, o2: T): Int
    {
        val filename1 = (o1 as CourseModuleUnitContent).filename.orEmpty()
        val filename2 = (o2 as CourseModuleUnitContent).filename.orEmpty()
        return java.lang.String.CASE_INSENSITIVE_ORDER.compare(filename1, filename2)
    }
}
