/*
 * Holds state for a conversation's member list. It keeps the LiveData that
 * ConversationMembersErrorCallback posts failures to, the conversation id (-1 until set) and the
 * REST helper taken from the app component.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import app.analytics.ViewModelActionState
import app.messages.WebServiceRepository
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.ConversationMemberItem

class ConversationMembersViewModel : BaseViewModel() {

    val conversationMembers = MutableLiveData<ViewModelActionState<List<ConversationMemberItem>>>()

    var conversationId = -1L

    var restApiHelper: WebServiceRepository = OnlineCampusApplication.getAppComponent().getRestApiHelper()
}
