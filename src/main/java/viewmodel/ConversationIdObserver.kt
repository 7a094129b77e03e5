/*
 * Looks for a conversation that includes the given user and posts its id to idLiveData as SUCCESS.
 * If none matches, or the list is null, it still posts SUCCESS but with -1, so -1 is the no-match
 * value. For example, with userId 7 and conversations A {5, 7} and B {7}, it posts A's id.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.ConversationsResponse
import com.ixletix.online.campus.utils.LoadState

class ConversationIdObserver(private val viewModel: ConversationMemberViewModel, private val userId: Long) : Consumer<Any> {
  override fun accept(t: Any?) {
    val response: ConversationsResponse = t as ConversationsResponse

    // The first conversation that has the user among its members wins
    response.conversations?.forEach { conversation ->
      if (conversation.members?.any { member -> member.id == userId } == true) {
        viewModel.idLiveData.postValue(
          ViewModelActionState (
            LoadState.SUCCESS,
            data = conversation.id,
          )
        )
        // Returning here skips the -1 fallback, so exactly one value is posted per call.
        return
      }
    }

    viewModel.idLiveData.postValue(
      ViewModelActionState (
        LoadState.SUCCESS,
        data = -1L,
      )
    )
  }
}
