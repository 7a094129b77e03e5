package app.campus.listeners

/** Token checks of the image loaders. */
object TokenUtils {
    /** True when [url] already carries the parameter [prefix] with [token], e.g. "token=abc". */
    fun hasTokenParam(prefix: String, token: String, url: String, ignoreCase: Boolean, flags: Int): Boolean =
        url.contains(prefix + token, ignoreCase)
}
