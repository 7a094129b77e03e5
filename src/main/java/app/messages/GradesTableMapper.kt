/*
 * Turns a SiteInfoResponse into a getGradeModules call for courseId and the signed-in user, in
 * json format, with the function name gradereport_user_get_grades_table.
 */
package app.messages

import io.reactivex.functions.Function
import com.ixletix.online.campus.data.model.SiteInfoResponse

class GradesTableMapper<T, R>(
    private val api: WebServiceRepository,
    private val courseId: Long
) : Function<T, R> {

    override fun apply(t: T): R {
        val resp = t as SiteInfoResponse
        return api.api.getGradeModules(courseId, resp.getUserId(), "", "json", "gradereport_user_get_grades_table") as R
    }
}
