package app.content

/** The names the unit screens use for the intro card ([ShowMoreFragment]). */
typealias ComponentFragment = ShowMoreFragment

object ShowMoreFragmentLoader {
    fun create(html: String, title: String, itemId: Long = -1) = ShowMoreFragment.newInstance(html, title, itemId)
}

object ContentHtmlFragment {
    fun newInstance(argComponent: String, argCmId: Long, html: String, argTitle: String) =
        ShowMoreFragment.newInstance(html, argTitle, argCmId, argComponent)
}
