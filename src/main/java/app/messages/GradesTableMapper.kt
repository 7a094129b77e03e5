package app.messages

import com.ixletix.online.campus.data.model.SiteInfoResponse

class GradesTableMapper<T, R>(
    private val api: WebServiceRepository,
    private val courseId: Long
) : ia.d_2<T, R> {

    override fun a(t: T): R {
        val resp = t as SiteInfoResponse
        // Course id goes before the user id in this call.
        return api.api.getGradeModules(courseId, resp.getUserId(), "", "json", "gradereport_user_get_grades_table") as R
    }
}
