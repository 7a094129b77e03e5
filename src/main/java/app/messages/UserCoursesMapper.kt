package app.messages

import com.ixletix.online.campus.data.model.SiteInfoResponse

class UserCoursesMapper<T, R>(
    private val api: WebServiceRepository
) : ia.d_2<T, R> {

    override fun a(t: T): R {
        val resp = t as SiteInfoResponse
        // The user id is taken from the site info received.
        return api.api.getCourses(resp.getUserId(), "", "json", "core_enrol_get_users_courses") as R
    }
}
