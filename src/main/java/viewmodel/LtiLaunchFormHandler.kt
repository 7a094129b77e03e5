/*
 * Builds an HTML page that posts LTI launch parameters to the response's endpoint and sets it on
 * stringState as a SUCCESS string. Each parameter becomes a hidden input inside a POST form. An
 * inline script submits that form on load, so the post only happens where the page's JavaScript
 * runs. An unusable endpoint yields an ERROR state instead.
 */
package viewmodel

import io.reactivex.functions.Consumer
import android.text.TextUtils
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.ContentLTIResponse
import com.ixletix.online.campus.utils.LoadState

class LtiLaunchFormHandler<T>(private val viewModel: StringViewModel) : Consumer<Any> {
  override fun accept(t: Any?) {
    val ltiResponse: ContentLTIResponse = t as ContentLTIResponse
    val endpoint: String? = ltiResponse.endpoint
    if (endpoint == null || endpoint.isEmpty() || endpoint.length < 10) {
      viewModel.stringState.setValue(
        ViewModelActionState (
        LoadState.ERROR,
        message = "",
      ))
    } else {
      // Names, values and the endpoint are HTML-escaped so they cannot break out of their attributes
      var ltiParams = ""
      ltiResponse.parameters?.forEach {
        // If a name or value is null, toString() produces the text "null" rather than failing. A
        // null parameters list gives a form with no inputs.
        ltiParams += "<input type='hidden' name='${TextUtils.htmlEncode(it.name.toString())}' value='${TextUtils.htmlEncode(it.value.toString())}'/>\n"
      }

      val htmlBody: String = """
            <!DOCTYPE html>
            <html lang="en">
              <head>
                <meta charset="utf-8">
                <meta name="viewport" content="width=device-width, initial-scale=1">
              </head>
    
              <body>
                <form action="${TextUtils.htmlEncode(endpoint)}" name="ltiLaunchForm" id="ltiLaunchForm" method="post" encType="application/x-www-form-urlencoded">
                    $ltiParams
                </form>
                <script type="text/javascript"> 
                  //<![CDATA[ 
                    document.ltiLaunchForm.submit(); 
                  //]]>
                </script> 
              </body>
             </html>
            """.trimIndent()

      // stringState is a MutableLiveData updated with setValue, so this consumer must be called on
      // the main thread.
      viewModel.stringState.setValue(
        ViewModelActionState (
          LoadState.SUCCESS,
          data = htmlBody,
        ))
    }
  }
}
