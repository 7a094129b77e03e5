/*
 * On any response, overwrites the stored device token with an empty string through the member view
 * model's data storage helper, whatever the response contains.
 */
package viewmodel

import io.reactivex.functions.Consumer
import com.ixletix.online.campus.data.model.BaseResponse

class ResetMessageHandler<T>(private val conversationMemberViewModel: ConversationMemberViewModel, message: String) : Consumer<Any> {
    override fun accept(it: Any) {
        val response = it as BaseResponse
        conversationMemberViewModel.getDataStorageHelper().setDeviceToken("")
    }

}
