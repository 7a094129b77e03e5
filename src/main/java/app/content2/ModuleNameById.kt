package app.content2

import com.ixletix.online.campus.data.model.CourseModule

class ModuleNameById<T, R>(val moduleId: Long) : ia.d_2<List<CourseModule>, String?> {

    override fun a(list: List<CourseModule>): String? {
        // Returns an empty string, never null, when no module has moduleId.
        return list.firstOrNull { pojo: CourseModule -> pojo.id == moduleId }?.name ?: ""
    }
}
