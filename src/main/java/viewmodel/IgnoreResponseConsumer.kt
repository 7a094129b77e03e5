package viewmodel

import com.ixletix.online.campus.data.model.BaseResponse
import io.reactivex.functions.Consumer

/**
 * A [Consumer] that ignores the response.
 */
internal object IgnoreResponseConsumer : Consumer<BaseResponse?> {
    /**
     * Accepts null as well; the response is dropped.
     */
    override fun accept(response: BaseResponse?) {}
}
