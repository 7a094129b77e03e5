package app.analytics

/**
 * Told when a page or list has finished loading, so that its progress view can go.
 */
interface ProgressCallback {
    fun hideProgress() {}

    fun onComplete() {}
}
