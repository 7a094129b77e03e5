package app.analytics

/**
 * Told when a page or list has finished loading, so that its progress view can go.
 */
interface ProgressCallback {
    fun hideProgress() {}

    fun onComplete() {}

    fun onLoadFinished() {}

    fun onProgressComplete() {}

    fun hide() {}

    fun hideEditorProgress() {}

    fun onFinished() {}

    fun run() {}

    /** The page has finished: each implementer hears it under the name it overrides. */
    fun pageFinished() {
        hideProgress()
        onComplete()
        onLoadFinished()
        onProgressComplete()
        hide()
        hideEditorProgress()
        onFinished()
        run()
    }
}
