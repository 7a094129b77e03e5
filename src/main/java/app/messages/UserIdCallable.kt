package app.messages

import java.util.concurrent.Callable

class UserIdCallable(
    val repository: WebServiceRepository,
    val userId: Long
) : Callable<Any> {
    /**
     * Returns a Single on both paths, typed as Any, so callers must cast.
     */
    override fun call(): Any {
        // Without a known user id, the id of the current site user is used
        if (userId <= 0) {
            return repository.getSiteInfoCached()
                .flatMap(SiteInfoUserMapper(this@UserIdCallable))
        }
        // A positive id skips the site-info lookup.
        return repository.api.getUserById(userId)
    }
}
