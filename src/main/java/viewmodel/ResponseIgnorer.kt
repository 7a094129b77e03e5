package viewmodel

import io.reactivex.functions.Consumer
import com.ixletix.online.campus.data.model.BaseResponse

/**
 * Accepts a BaseResponse and discards it; null or any other type makes the cast throw.
 */
object ResponseIgnorer : Consumer<Any> {
  override fun accept(t: Any?) {
    val response: BaseResponse = t as BaseResponse
  }
}
