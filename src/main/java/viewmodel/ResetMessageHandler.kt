package viewmodel

import com.ixletix.online.campus.data.model.BaseResponse

class ResetMessageHandler<T>(private val conversationMemberViewModel: ConversationMemberViewModel, message: String) : ia.b_2<Any> {
    override fun a(it: Any) {
        val response = it as BaseResponse
        // The response content is not checked, so this runs for any response.
        conversationMemberViewModel.getDataStorageHelper().setDeviceToken("")
    }

}
