/*
 * Returns the name of the first module with id moduleId, or an empty string when absent or
 * unnamed.
 */
package app.content2

import io.reactivex.functions.Function
import com.ixletix.online.campus.data.model.CourseModule

class ModuleNameById<T, R>(val moduleId: Long) : Function<List<CourseModule>, String?> {

    override fun apply(list: List<CourseModule>): String? {
        return list.firstOrNull { pojo: CourseModule -> pojo.id == moduleId }?.name ?: ""
    }
}
