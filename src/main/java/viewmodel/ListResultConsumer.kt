package viewmodel

import app.analytics.ViewModelActionState
import app.messages.WebServiceRepositoryImpl
import com.ixletix.online.campus.utils.LoadState
import ia.Consumer

internal class ListResultConsumer(private val target: UsersViewModel) : Consumer<List<WebServiceRepositoryImpl.SelectableUser>> {
    override fun accept(users: List<WebServiceRepositoryImpl.SelectableUser>?) {
        // postValue lets this run off the main thread; a null list is passed on as success data.
        target.selectedUsersLiveData.postValue(ViewModelActionState(LoadState.SUCCESS, data = users, message = null, type = null))
    }
}
