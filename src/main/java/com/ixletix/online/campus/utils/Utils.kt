package com.ixletix.online.campus.utils

import android.annotation.SuppressLint
import androidx.core.text.HtmlCompat
import android.text.format.DateUtils
import android.text.Spanned
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import app.analytics.ProgressCallback
import app.messages.WebServiceRepository
import app.ui.adapter.HtmlUtils
import com.ixletix.online.campus.data.model.CourseModuleUnitContent
import com.ixletix.online.campus.data.model.Notification
import com.ixletix.online.campus.activity.ContentActivity
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.schedulers.Schedulers
import org.jsoup.Jsoup
import com.getsmarter.onlinecampus.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Formatting and HTML helpers shared by the screens.
 */
object Utils {

    /** Formats a time in milliseconds with a SimpleDateFormat pattern, in the device's time zone. */
    @JvmStatic
    fun formatTimestampWithPattern(millis: Long, pattern: String): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))

    // ── content HTML (content area) ─────────────────────────────────────────

    /** A full page: the theme CSS, then the body, with the overlay scripts content pages carry. */
    @JvmStatic
    fun buildHtml(cssUrl: String?, html: String): String =
        """<!DOCTYPE html>
<html><head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
${if (cssUrl.isNullOrEmpty()) "" else "<link rel=\"stylesheet\" type=\"text/css\" href=\"$cssUrl\">"}
${CampusContentUtils.OverlayTemplates.videoErrorScript}
</head><body>
$html
${CampusContentUtils.OverlayTemplates.textScript}
</body></html>"""

    /** The HTML as styled text (null for null). */
    @JvmStatic
    fun htmlToSpanned(html: String?): Spanned? = HtmlUtils.fromHtml(html)

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()

    /**
     * A plugin-file URL of the site made loadable without a browser session: pluginfile.php becomes
     * webservice/pluginfile.php and the token is added. Other URLs are returned as they are.
     */
    @JvmStatic
    fun addTokenToUrl(url: String, token: String?): String {
        if (token.isNullOrEmpty() || !url.contains("pluginfile.php") || !isOnSite(url)) return url
        var result = url
        if (!result.contains("webservice/pluginfile.php")) result = result.replace("pluginfile.php", "webservice/pluginfile.php")
        if (!result.contains("token=")) result = Uri.parse(result).buildUpon().appendQueryParameter("token", token).build().toString()
        return result
    }

    /** True when the URL is on the school site's host (case ignored), the only host that gets the token. */
    fun isOnSite(url: String): Boolean {
        val host = Uri.parse(CampusContentUtils.getBaseUrl()).host ?: return false
        return host.equals(Uri.parse(url).host, ignoreCase = true)
    }

    /**
     * Emits the HTML with the site's plugin-file URLs (href, poster, src) rewritten to
     * webservice/pluginfile.php with the token. With keepUrls the HTML is emitted unchanged.
     */
    class TokenHtmlSubscriber(private val html: String, private val token: String, private val keepUrls: Boolean) :
        ObservableOnSubscribe<String> {
        override fun subscribe(emitter: ObservableEmitter<String>) {
            try {
                emitter.onNext(if (keepUrls || token.isEmpty()) html else rewrite())
                emitter.onComplete()
            } catch (e: Exception) {
                emitter.tryOnError(e)
            }
        }

        private fun rewrite(): String {
            val page = html.contains("<html", ignoreCase = true)
            val document = if (page) Jsoup.parse(html) else Jsoup.parseBodyFragment(html)
            for (name in CampusContentUtils.OverlayTemplates.attributeNames) {
                for (element in document.select("[$name]")) {
                    val value = element.attr(name)
                    val rewritten = addTokenToUrl(value, token)
                    if (rewritten != value) element.attr(name, rewritten)
                }
            }
            // A fragment stays a fragment; a full page keeps its head.
            return if (page) document.outerHtml() else document.body().html()
        }
    }

    /** [TokenHtmlSubscriber] on the io scheduler, delivered on the main thread (callers build views with it). */
    @JvmStatic
    fun getHtmlWithToken(html: String, token: String, keepUrls: Boolean): Observable<String> =
        Observable.create(TokenHtmlSubscriber(html, token, keepUrls)).subscribeOn(Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())

    /**
     * The intro of a module's component with the site's plugin files of that component (URLs
     * naming "/<component>/") made loadable with the token; the token falls back to the stored one.
     */
    @JvmStatic
    fun resolvePluginFiles(html: String, cmId: Long, component: String, token: String,
                           repository: WebServiceRepository): Observable<String> =
        Observable.fromCallable {
            val key = token.ifEmpty { repository.sessionStore.getToken() ?: "" }
            val document = Jsoup.parse(html)
            for (name in CampusContentUtils.OverlayTemplates.attributeNames) {
                for (element in document.select("[$name]")) {
                    val value = element.attr(name)
                    if (value.contains("/$component/")) element.attr(name, addTokenToUrl(value, key))
                }
            }
            if (html.contains("<html", ignoreCase = true)) document.outerHtml() else document.body().html()
        }.subscribeOn(Schedulers.io())

    /**
     * A WebView showing the HTML (resolved against baseUrl), JavaScript on. Links leave for the
     * browser, plugin files with the token; an LTI tool navigates inside. Book pages name their
     * files by name: files maps those names to the files' URLs. Each given callback is told when
     * the page has finished.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @JvmStatic
    fun createWebView(
        context: Context,
        html: String,
        baseUrl: String? = null,
        token: String? = null,
        listener: ProgressCallback? = null,
        progressCallback: ProgressCallback? = null,
        files: List<CourseModuleUnitContent>? = null,
        callback: ProgressCallback? = null,
        moduleType: CampusContentUtils.ModuleType? = null,
        onProgressFinished: ProgressCallback? = null,
        onPageLoaded: ProgressCallback? = null,
    ): WebView {
        val webView = WebView(context)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        if (moduleType == CampusContentUtils.ModuleType.LTI) CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        val callbacks = listOfNotNull(listener, progressCallback, callback, onProgressFinished, onPageLoaded)
        webView.webViewClient = object : WebViewClient() {
            private var finished = false

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                finished = false
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                if (finished) return
                finished = true
                callbacks.forEach { it.pageFinished() }
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                openOutside(view.context, request.url.toString())

            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = openOutside(view.context, url)

            private fun openOutside(ctx: Context, url: String): Boolean {
                if (moduleType == CampusContentUtils.ModuleType.LTI) return false
                if (!url.startsWith("http") && !url.startsWith("mailto:") && !url.startsWith("tel:")) return false
                try {
                    ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(addTokenToUrl(url, token)))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                } catch (ignored: Exception) {
                }
                return true
            }
        }
        var page = html
        files?.forEach { file ->
            val name = file.filename ?: return@forEach
            val url = file.fileUrl ?: return@forEach
            page = page.replace("\"$name\"", "\"${addTokenToUrl(url, token)}\"")
        }
        webView.loadDataWithBaseURL(baseUrl, page, "text/html", "utf-8", null)
        return webView
    }

    /** True when the text holds an HTML tag such as <p> or <br/>. */
    fun containsHtmlTags(text: String): Boolean = Regex("<[a-zA-Z/!][^>]*>").containsMatchIn(text)

    /**
     * Shows HTML whose links to the site's files get the session token; links are clickable when
     * [linksClickable].
     */
    fun setTextWithToken(context: Context, textView: TextView, html: String, token: String, linksClickable: Boolean) {
        val withToken = Regex("(href|src)=\"([^\"]*pluginfile\\.php[^\"]*)\"").replace(html) {
            "${it.groupValues[1]}=\"${addTokenToUrl(it.groupValues[2], token)}\""
        }
        setSpannedTextToTextView(withToken, textView)
        if (linksClickable) textView.movementMethod = LinkMovementMethod.getInstance()
    }

    /** A calendar at the time (ms) in the device's time zone. */
    fun getTimezoneCalendar2(millis: Long): java.util.Calendar =
        java.util.Calendar.getInstance(java.util.TimeZone.getDefault()).apply { timeInMillis = millis }

    /** Now, in the device's time zone. */
    val currentCalendar: java.util.Calendar get() = java.util.Calendar.getInstance(java.util.TimeZone.getDefault())

    /** Date and time (ms) for messages, e.g. "15 Dec 2026, 13:00". */
    fun formatDateTime(millis: Long): String = formatTimestampWithPattern(millis, "d MMM yyyy, HH:mm")

    /** Shows an HTML title (site files with the token) and makes its view visible. */
    fun setTitleHtml(context: Context, textView: TextView, html: String, token: String) {
        setTextWithToken(context, textView, html, token, true)
        textView.visibility = android.view.View.VISIBLE
    }

    /** Replaces HTML character entities (&amp;, &nbsp; …) by their characters. */
    fun unescapeHtml(text: String): String = android.text.Html.fromHtml(text, android.text.Html.FROM_HTML_MODE_LEGACY).toString()
    /** Called with a unit, link and its text; the course lists use it to learn that HTML was shown. */
    interface OnLinkClickedListener {
        fun exec(unitId: Long, url: String, buttonText: String)
    }

    /** Shows the HTML as styled text, trimmed. */
    @JvmStatic
    fun setSpannedTextToTextView(html: String?, textView: android.widget.TextView) {
        textView.text = app.ui.adapter.HtmlUtils.fromHtml(html)?.trim() ?: ""
    }

    /** Shows the HTML as styled text and makes the view visible. */
    @JvmStatic
    fun setContent(html: String, textView: android.widget.TextView) {
        setSpannedTextToTextView(html, textView)
        textView.visibility = android.view.View.VISIBLE
    }

    /**
     * Shows HTML whose links can be followed (relative links resolve against baseUrl), then tells
     * the listener that it is shown.
     */
    @JvmStatic
    fun showHtmlInView(context: android.content.Context, textView: android.widget.TextView, html: String?, baseUrl: String,
                       selectable: Boolean, listener: OnLinkClickedListener?) {
        val text = android.text.SpannableStringBuilder(app.ui.adapter.HtmlUtils.fromHtml(html)?.trim() ?: "")
        for (span in text.getSpans(0, text.length, android.text.style.URLSpan::class.java)) {
            if (baseUrl.isNotEmpty() && !span.url.contains("://")) {
                val start = text.getSpanStart(span)
                val end = text.getSpanEnd(span)
                text.removeSpan(span)
                text.setSpan(android.text.style.URLSpan(baseUrl + span.url.trimStart('/')), start, end, 0)
            }
        }
        textView.text = text
        textView.setTextIsSelectable(selectable)
        textView.movementMethod = android.text.method.LinkMovementMethod.getInstance()
        listener?.exec(0, "", "")
    }

    /** Shows HTML whose links to the site's files get the session token, with clickable links. */
    fun setHtmlWithToken(context: Context, textView: TextView, html: String, token: String) =
        setTextWithToken(context, textView, html, token, true)

    /** A time in milliseconds relative to now, e.g. "5 minutes ago" or "Yesterday". */
    fun formatRelativeTime(context: Context, millis: Long): CharSequence =
        DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)

    // ── graded content (assess area) ────────────────────────────────────────

    /** The object itself, for callers that reach it as Utils.instance. */
    @JvmStatic
    val instance: Utils get() = this

    /**
     * A length of time in seconds in words, in its largest unit and the next one when that is not
     * zero (HtmlUtils.formatLargestUnits): 5400 → "1 hour 30 minutes", 1036797 → "11 days 23 hours",
     * 7204 → "2 hours".
     */
    @JvmStatic
    fun formatDuration(context: Context, seconds: Long): String {
        val res = context.resources
        val plurals = listOf(R.plurals.duration_days, R.plurals.duration_hours, R.plurals.duration_minutes, R.plurals.duration_seconds)
        return HtmlUtils.formatLargestUnits(seconds) { unit, count -> res.getQuantityString(plurals[unit], count.toInt(), count.toInt()) }
            .ifEmpty { res.getQuantityString(R.plurals.duration_seconds, 0, 0) }
    }

    /** A length of time in seconds as a clock, e.g. 90 → "01:30", 3700 → "1:01:40". */
    @JvmStatic
    fun formatElapsed(context: Context, seconds: Long): String =
        android.text.format.DateUtils.formatElapsedTime(if (seconds < 0) 0 else seconds)

    /**
     * A quiz question page: the question's HTML under its own title, with the script the app
     * calls. window.getRequestStringForAndroid() hands the question's fields to android.print as
     * [{"status", "values": [{"name", "value", "initial", "type"}]}] (status "zero" when nothing is
     * answered); a press of a button of the question goes to android.pressedButton the same way.
     * window.changeViewPort(width) sets the page width (drag-and-drop image questions report their
     * image width through android.imageLoaded).
     */
    @JvmStatic
    fun buildHtml(
        cssUrl: String?,
        html: String,
        hideQuestionNavigation: Boolean,
        hideMarksDiv: Boolean,
        loadSavedAnswers: Boolean,
        isMultipleChoice: Boolean,
        numberQuestionTitle: String?
    ): String {
        val hidden = ArrayList<String>()
        hidden.add(".info")
        if (hideQuestionNavigation) hidden.add(".submitbtns, .questionflag, .im-controls input[type=submit]")
        if (hideMarksDiv) hidden.add(".grade")
        val title = if (numberQuestionTitle.isNullOrEmpty()) "" else "<h3 class=\"app-question-title\">$numberQuestionTitle</h3>"
        val script = """
<script>
(function () {
  function fields() {
    var out = [];
    var els = document.querySelectorAll('input[name], select[name], textarea[name]');
    for (var i = 0; i < els.length; i++) {
      var el = els[i];
      var type = (el.type || el.tagName).toLowerCase();
      if (type === 'submit' || type === 'button') continue;
      if ((type === 'radio' || type === 'checkbox') && !el.checked) continue;
      out.push({name: el.name, value: el.value, initial: el.getAttribute('data-initial'), type: type});
    }
    return out;
  }
  function answered(values) {
    for (var i = 0; i < values.length; i++) {
      var v = values[i];
      if (v.type === 'hidden' || v.value === '' || v.name.indexOf(':sequencecheck') >= 0) continue;
      return true;
    }
    return false;
  }
  function request(extra) {
    var values = fields();
    if (extra) values.push(extra);
    var status = answered(values) ? 'changed' : 'zero';
    return JSON.stringify([{status: status, values: values}]);
  }
  var els = document.querySelectorAll('input[name], select[name], textarea[name]');
  for (var i = 0; i < els.length; i++) {
    var el = els[i];
    var type = (el.type || '').toLowerCase();
    el.setAttribute('data-initial', (type === 'radio' || type === 'checkbox') ? String(el.checked) : el.value);
    if (type === 'submit' || type === 'button') {
      el.addEventListener('click', function (e) {
        e.preventDefault();
        android.pressedButton(request({name: this.name, value: this.value, initial: null, type: 'submit'}));
      });
    } else {
      el.addEventListener('change', function () { android.dataChanged(request(null)); });
    }
  }
  var forms = document.querySelectorAll('form');
  for (var f = 0; f < forms.length; f++) forms[f].addEventListener('submit', function (e) { e.preventDefault(); });
  window.getRequestStringForAndroid = function () { android.print(request(null)); };
  window.changeViewPort = function (width) {
    var meta = document.querySelector('meta[name=viewport]');
    if (meta) meta.setAttribute('content', 'width=' + width + ', initial-scale=1');
  };
  ${if (isMultipleChoice) """var imgs = document.querySelectorAll('img');
  for (var m = 0; m < imgs.length; m++) imgs[m].addEventListener('load', function () { android.imageLoaded(this.naturalWidth); });""" else ""}
  ${if (loadSavedAnswers) "document.body.setAttribute('data-saved-answers', 'shown');" else ""}
})();
</script>"""
        return """<!DOCTYPE html>
<html><head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
${if (cssUrl.isNullOrEmpty()) "" else "<link rel=\"stylesheet\" type=\"text/css\" href=\"$cssUrl\">"}
<style>${hidden.joinToString(", ")} { display: none !important; }</style>
</head><body>
$title
$html
$script
</body></html>"""
    }

    /** Opens the activity a notification is about (its customdata cmid); null when it names none. */
    @JvmStatic
    fun getNotificationIntent(context: Context, notification: Notification): Intent? {
        val data = notification.getCustomData() ?: return null
        val cmid = data.moduleId ?: return null
        return ContentActivity.createIntent(context, data.courseId, cmid, notification.contextUrlName ?: notification.shortSubject)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    /**
     * A submission's online text: the HTML with the site's files tokened, in the WebView beside the
     * text view (webview_textview), which then takes its place; without one, in the text view.
     */
    @JvmStatic
    fun displayOnlineText(context: Context, textView: TextView, html: String, token: String) {
        val webView = (textView.parent as? android.view.ViewGroup)?.findViewById<WebView>(R.id.webview_textview)
        if (webView == null) {
            setTextWithToken(context, textView, html, token, true)
            textView.visibility = android.view.View.VISIBLE
            return
        }
        val page = Observable.create(TokenHtmlSubscriber(buildHtml(CampusContentUtils.themeCssUrl, html), token, false)).blockingFirst()
        webView.loadDataWithBaseURL(CampusContentUtils.getBaseUrl(), page, "text/html", "utf-8", null)
        webView.visibility = android.view.View.VISIBLE
        textView.visibility = android.view.View.GONE
    }

    /** A size in bytes for people: "512 B", "1.5 KB", "2 MB", "1.2 GB". */
    @JvmStatic
    fun formatFileSize(bytes: Long): String {
        if (bytes < 1024) return "$bytes B"
        var value = bytes.toDouble()
        for (unit in listOf("KB", "MB", "GB", "TB")) {
            value /= 1024
            if (value < 1024 || unit == "TB") {
                val text = String.format(Locale.US, "%.1f", value).removeSuffix(".0")
                return "$text $unit"
            }
        }
        return "$bytes B"
    }

    // ── calendar (calendar area) ────────────────────────────────────────────

    /** A day for titles and headers: "Tuesday, 15 December 2026". */
    @JvmStatic
    fun formatDate(millis: Long): String = formatTimestampWithPattern(millis, "EEEE, d MMMM yyyy")

    /** A time of day: "14:30". */
    @JvmStatic
    fun formatTime(millis: Long): String = formatTimestampWithPattern(millis, "HH:mm")

    @JvmStatic
    fun formatTimestamp(millis: Long, pattern: String): String = formatTimestampWithPattern(millis, pattern)
}
