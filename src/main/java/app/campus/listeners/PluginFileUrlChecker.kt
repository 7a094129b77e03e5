package app.campus.listeners

/**
 * The URL checks of the image loaders, in their inlined form: the first arguments name what is
 * checked, [text] is searched for [part].
 */
object PluginFileUrlChecker {
    /** True when [text] names a file of the site ([part] is "pluginfile.php"). */
    fun isPluginFileUrl(url: String, urlName: String, token: String, tokenName: String, text: String, part: String, ignoreCase: Boolean, flags: Int): Boolean =
        text.contains(part, ignoreCase)

    /** Same check: a site file is the URL that gets the token. */
    fun shouldAppendToken(url: String, urlName: String, token: String, tokenName: String, text: String, part: String, ignoreCase: Boolean, flags: Int): Boolean =
        isPluginFileUrl(url, urlName, token, tokenName, text, part, ignoreCase, flags)
}
