/*
 * Turns a SiteInfoResponse into a getCourses call for that user, in json format, with the function
 * name core_enrol_get_users_courses.
 */
package app.messages

import io.reactivex.functions.Function
import com.ixletix.online.campus.data.model.SiteInfoResponse

class UserCoursesMapper<T, R>(
    private val api: WebServiceRepository
) : Function<T, R> {

    override fun apply(t: T): R {
        val resp = t as SiteInfoResponse
        return api.api.getCourses(resp.getUserId(), "", "json", "core_enrol_get_users_courses") as R
    }
}
