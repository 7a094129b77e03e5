/*
 * Gathers content settings: the selected school's base URL, the theme CSS URL, module type names
 * with their icons, page snippets and file-extension groups. The base and CSS URLs come from
 * SchoolRepository's selected school first and fall back to flavor-specific defaults, so results
 * follow the current selection. The CSS URL is also memoized once it is found through the stored
 * JSON map. The other members are constants with no shared state.
 */
package com.ixletix.online.campus.utils

import app.analytics.SchoolRepository
import androidx.annotation.DrawableRes
import com.getsmarter.onlinecampus.BuildConfig
import com.getsmarter.onlinecampus.R
import com.google.gson.Gson

object CampusContentUtils {

    /**
     * Property form of getBaseUrl, exposed to Java as baseUrl(); it is recomputed on every read.
     */
    @get:JvmName("baseUrl")
    val baseUrl: String get() = getBaseUrl()

    /**
     * The selected school's URL wins; with no school selected, the staging flavor gets its staging
     * host and every other flavor gets the production host.
     */
    @JvmStatic
    fun getBaseUrl(): String {
        return SchoolRepository.getSelectedSchool()?.url ?: if (BuildConfig.FLAVOR == "staging")
            "https://mobileapp.staging.lms.example/" else "https://app.lms.example/"
    }

    /**
     * Each entry pairs the type string matched by moduleTypeOf with the drawable shown for it;
     * several types share an icon, such as URL, LTI and LTI_CUSTOM.
     */
    enum class ModuleType(val typeName: String, @get:DrawableRes val iconRes: Int) {
        LABEL("label", R.drawable.ic_outline_label),
        VIDEO("video", R.drawable.ic_play_circle),
        FOLDER("folder", R.drawable.ic_folder),
        PAGE("page", R.drawable.ic_article),
        RESOURCE("resource", R.drawable.ic_outline_shopping_bag),
        BOOK("book", R.drawable.ic_book),
        URL("url", R.drawable.ic_language),
        CHOICE("choice", R.drawable.ic_list_bulleted),
        GLOSSARY("glossary", R.drawable.ic_outline_find_in_page),
        QUESTIONNAIRE("questionnaire", R.drawable.ic_check_circle_outline),
        ASSIGN("assign", R.drawable.ic_outline_create),
        HSUFORUM("hsuforum", R.drawable.ic_outline_forum),
        FORUM("forum", R.drawable.ic_outline_forum),
        GROUP_SELECT("groupselect", R.drawable.ic_outline_supervised_user_circle),
        LESSON("lesson", R.drawable.ic_outline_filter_none),
        QUIZ("quiz", R.drawable.ic_help_outline),
        LTI("lti", R.drawable.ic_language),
        LTI_CUSTOM("lticustom", R.drawable.ic_language),
        WISTIA("wistia", R.drawable.ic_play_circle),
        UNSUPPORTED("unsupported", R.drawable.ic_mobile_off)
    }

    /**
     * Uses an exact, case-sensitive match on typeName: "quiz" gives QUIZ, while "Quiz", null or an
     * unknown name gives UNSUPPORTED.
     */
    fun moduleTypeOf(moduleName: String?): ModuleType = ModuleType.values().find { it.typeName == moduleName } ?: ModuleType.UNSUPPORTED

    @get:JvmName("themeCssUrl")
    val themeCssUrl: String get() = getThemeCssUrl()

    /**
     * Memo for getThemeCssUrl; only the stored-map path fills it, and nothing here clears it when
     * the selected school changes.
     */
    private var cachedCss: String? = null
    fun getThemeCssUrl(): String {
        cachedCss?.let { return it }
        val baseUrl = getBaseUrl()
        val prefs = q8.a_2.b(l8.a_2.a)
        // The "all_css_path" entry is read as a JSON object that maps a site URL to a CSS path
        // relative to the base URL.
        val cssJson = prefs.b("all_css_path")
        if (cssJson.isNotEmpty()) {
            // Gson builds a LinkedHashMap from the JSON, and the cast to Map<String, String> is
            // unchecked at runtime.
            val map = Gson().fromJson(cssJson, LinkedHashMap::class.java) as Map<String, String>
            val siteUrl = SchoolRepository.getSelectedSchool()?.url
            // With no selected school this block is skipped, and the fallback below is used even
            // though the map exists.
            siteUrl?.let {
                // Falls back to the "default" entry when the school has no entry of its own
                val cssVal = baseUrl + (map[it] ?: map["default"])
                cachedCss = cssVal
                return cssVal
            }
        }
        // Fallback: the school's own cssUrl is appended to the base URL, or else a flavor-specific
        // theme path is used; this result is not cached, so it is rebuilt on each call.
        val cssVal = SchoolRepository.getSelectedSchool()?.cssUrl?.let {
            baseUrl + it
        } ?: if (BuildConfig.FLAVOR == "staging") "${baseUrl}theme/styles.php/legend/1594710430_1594710639/all"
        else "${baseUrl}/theme/styles.php/legend/1589167850_1589167533/all"
        return cssVal
    }

    /**
     * Holds fixed fragments and a link-overlay builder for displayed pages. textScript copies each
     * core-format-text element's text attribute into its innerHTML. The video error script wraps a
     * failing video, or the video that holds a failing source, in a "Tap to open" link to its src.
     */
    object OverlayTemplates {
        // language=HTML
        const val textScript = """<script>
    var arr = document.getElementsByTagName("core-format-text");
    for (var i = 0; i < arr.length; i++) {
        arr[i].innerHTML = arr[i].getAttribute("text");
    }
</script>"""

        /**
         * This is a javascript: URL, so it only works when the page defines globalEditor and the
         * host exposes an object named android with onGetText, which receives the editor's HTML.
         */
        const val textGetterScript = "javascript:window.android.onGetText(globalEditor.html.get(true));"

        // language=HTML
        const val videoErrorScript = """<script type="text/javascript"> 
    /**
     * Function adds error listener to all DOM videos and sources
    */
    function addErrorHandlersToVideos() {
        var videos = document.getElementsByTagName("video");
        for (var i = 0; i < videos.length; i++) {
            var video = videos[i];
            addErrorHandler(video);
            var sources = video.getElementsByTagName("source");
            for (var j = 0; j < sources.length; j++) {
                var source = sources[j];
                addErrorHandler(source);
            }
        }
    }

    /**
     * Function adds error listener to specific DOM element
     *
     * @param {Object} DOM element what needs to add error observer
    */
    function addErrorHandler(element) {
        element.addEventListener('error', function(e) {
            if (e.target.src !== undefined) {
                if (e.target.parentNode.nodeName == "VIDEO") {
                    addOverlayToElement(e.target.parentNode, e.target.src);
                } else {
                    addOverlayToElement(e.target, e.target.src);
                }
            }
        });
    }

    /**
     * Function adds overlay with link on specific element
     *
     * @param {Object} DOM element on what will be placed overlay
     * @param {String} URL to redirect
    */
    function addOverlayToElement(element, source) {
        var mainWrapper = document.createElement("div");
        mainWrapper.className = "campus-document-overlay-container";
        mainWrapper.innerHTML = "\
            <a href=\""+ source +"\">\
                <div class=\"campus-document-iframe-overlay\" style=\"background-color: rgb(0, 0, 0);\"> \
                    <div> \
                        <p>Tap to open</p> \
                    </div> \
                </div> \
            </a> \
        " + element.outerHTML;
        element.parentNode.insertBefore(mainWrapper, element);
        element.parentNode.removeChild(element);
    }

    // Call function after HTML DOM will be parsed
    document.addEventListener("DOMContentLoaded", function(event) {
        addErrorHandlersToVideos();
    });
</script> """

        /**
         * HTML attribute names that carry a URL: links, video posters and sources.
         */
        val attributeNames = listOf(
            "href",
            "poster",
            "src"
        )

        /**
         * Returns a container that shows buttonText as a link to href, followed by the script, or
         * by nothing when script is null; trimIndent strips the common leading whitespace.
         */
        fun buildOverlay(href: String, script: String?, buttonText: String): String {
            return """
                <div class="campus-document-overlay-container">
                    <div class="campus-document-iframe-overlay">
                        <div>                
                            <a href="$href">
                                <p>${buttonText}</p>
                            </a>
                        </div>
                    </div>
                    ${script?: ""}
                </div>
                """.trimIndent()
            }
        }

    /**
     * These are bare extensions without a leading dot, unlike the lists in extensionsByType, so
     * callers must compare them accordingly.
     */
    val officeExtensions: Array<String> = arrayOf("docx", "doc", "xlsx", "xls", "key", "ppt", "pptx", "pdf")

    /**
     * Groups keep insertion order, and one extension can belong to several groups; for example,
     * ".mp4" is in video, html_video and web_video, so a lookup by extension finds more than one
     * group.
     */
    val extensionsByType: Map<String, List<String>> = linkedMapOf(
        "archive" to listOf(".7z", ".bdoc", ".cdoc", ".ddoc", ".gtar", ".gz", ".gzip", ".hqx", ".rar",
            ".sit", ".tar", ".tgz", ".zip"),
        "audio" to listOf(".aac", ".aif", ".aifc", ".aiff", ".au", ".flac", ".m3u", ".m4a", ".mp3",
            ".oga", ".ogg", ".ra", ".ram", ".rm", ".wav", ".wma"),
        "html_audio" to listOf(".aac", ".flac", ".m4a", ".mp3", ".oga", ".ogg", ".wav"),
        "web_audio" to listOf(".aac", ".flac", ".m4a", ".mp3", ".oga", ".ogg", ".ra", ".wav"),
        "document" to listOf(".doc", ".docx", ".epub", ".gdoc", ".odt", ".oth", ".ott", ".pdf", ".rtf"),
        "html_track" to listOf(".vtt"),
        "image" to listOf(".ai", ".bmp", ".gdraw", ".gif", ".ico", ".jpe", ".jpeg", ".jpg", ".pct", 
            ".pic", ".pict", ".png", ".svg", ".svgz", ".tif", ".tiff"),
        "web_image" to listOf(".gif", ".jpe", ".jpeg", ".jpg", ".png", ".svg", ".svgz"),
        "presentation" to listOf(".gslides", ".odp", ".otp", ".potm", ".potx", ".ppam", ".pps", ".ppsm",
            ".ppsx", ".ppt", ".pptm", ".pptx", ".pub", ".sti", ".sxi"),
        "spreadsheet" to listOf(".csv", ".gsheet", ".ods", ".ots", ".xls", ".xlsm", ".xlsx"),
        "video" to listOf(".3gp", ".asf", ".avi", ".dif", ".dv", ".f4v", ".flv", ".m4v", ".mov",
            ".movie", ".mp4", ".mpe", ".mpeg", ".mpg", ".ogv", ".qt", ".rmvb", ".rv", ".swf", ".swfl", ".webm", ".wmv"),
        "html_video" to listOf(".m4v", ".mov", ".mp4", ".ogv", ".webm"),
        "web_video" to listOf(".avi", ".f4v", ".flv", ".m4v", ".mov", ".mp4", ".mpe", ".mpeg", ".mpg", ".ogv", ".qt", ".swf", ".swfl", ".webm"),
        "web_file" to listOf(".css", ".htm", ".html", ".js", ".scss", ".xhtml")
    )
}
