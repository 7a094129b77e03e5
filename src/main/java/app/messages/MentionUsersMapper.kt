/*
 * Turns a SiteInfoResponse into a postForumMention call for the signed-in user with the given
 * query and contextTag, in json format, with the function name local_mention_users_getusers.
 */
package app.messages

import io.reactivex.functions.Function
import com.ixletix.online.campus.data.model.SiteInfoResponse

class MentionUsersMapper<T, R>(
    private val api: WebServiceRepository,
    private val query: String,
    private val contextTag: String
) : Function<T, R> {

    override fun apply(t: T): R {
        val resp = t as SiteInfoResponse
        return api.api.postForumMention(
            resp.getUserId(),
            query,
            contextTag,
            "",
            1,
            "tribute",
            "json",
            "local_mention_users_getusers"
        ) as R
    }
}
