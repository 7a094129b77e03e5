/*
 * A Callable that filters the owner's users by a search query and wraps the result in an
 * Observable, cast to the generic result type.
 */
package viewmodel

import io.reactivex.Observable
import com.ixletix.online.campus.data.model.UserResponse
import java.util.concurrent.Callable

class UserSearchTask2<V>(
    val source: UsersViewModel, val query: String?
) : Callable<V> {
    override fun call(): V {
        val searchString = query?.trim()
        // A null or blank query returns the full list. Otherwise a user matches when the query is
        // a case-insensitive substring of fullName, and users with a null name never match.
        return if (searchString == null || searchString.isEmpty()) Observable.just(source.users) as V else {
            val filteredUsers: MutableList<UserResponse> = ArrayList()
            for (user in source.users) {
                if (user.fullName?.contains(searchString, true) == true) {
                    filteredUsers.add(user)
                }
            }
            Observable.just(filteredUsers) as V
        }
    }
}
