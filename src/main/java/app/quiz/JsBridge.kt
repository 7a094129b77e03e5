/*
 * Exposes methods that page scripts in the quiz WebView can call. Answer messages go to the
 * fragment's notifyAnswer, where pressedButton marks them final and print does not. imageLoaded
 * resizes the page viewport for image-type questions.
 */
package app.quiz

import android.content.res.Resources
import android.util.DisplayMetrics
import android.webkit.JavascriptInterface
import app.ui.adapter.HtmlUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.Locale

class JsBridge(
    private val fragment: QuizQuestionFragment
) {
    @JavascriptInterface
    fun dataChanged(data: String) {
    }

    @JavascriptInterface
    fun print(data: String) {
        fragment.notifyAnswer(data, false)
    }

    @JavascriptInterface
    fun pressedButton(data: String) {
        fragment.notifyAnswer(data, true)
    }

    @JavascriptInterface
    fun imageLoaded(squadWidth: Int) {
        // With zero width no viewport width can be computed, so the call is ignored.
        if (fragment.webView?.width == 0) {
            return
        }

        val question = fragment.question
        if (fragment.isImageType(question.type)) {
            // JavascriptInterface methods are called off the main thread, so the WebView is
            // touched only inside a main-dispatcher coroutine.
            CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
                fragment.webView?.let { webView ->
                    // Viewport width in density-independent units, less padding
                    val newWidth = ((webView.width - 50).toFloat() /
                        (Resources.getSystem().displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT) -
                            15).toInt()
                    // For example, a 1130 px view at 480 dpi gives a density factor of 3, so (1080
                    // / 3) - 15 = 345 and the page gets changeViewPort(345).
                    val code = String.format(Locale.US, "javascript:window.changeViewPort(%d);", newWidth)
                    HtmlUtils.log("QuizQuestion", "call $code")
                    webView.loadUrl(code)
                }
            }
        }
    }
}
