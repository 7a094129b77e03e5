package viewmodel

import com.ixletix.online.campus.data.model.BaseResponse

object ResponseIgnorer : ia.b_2<Any> {
  override fun a(t: Any?) {
    // Accepts a BaseResponse and does nothing with it; other types throw.
    val response: BaseResponse = t as BaseResponse
  }
}
