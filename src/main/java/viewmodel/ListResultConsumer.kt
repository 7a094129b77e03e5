/*
 * Posts a selected-user list to the target as SUCCESS; a null list still reports success, with
 * null data.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.UserResponse
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

internal class ListResultConsumer(private val target: UsersViewModel) : Consumer<List<UserResponse>> {
    override fun accept(users: List<UserResponse>?) {
        target.selectedUsersLiveData.postValue(ViewModelActionState(LoadState.SUCCESS, data = users, message = null, contentType = null))
    }
}
