package app.campus.listeners

import app.analytics.FileDownloader
import app.analytics.TokenUrlEmitter
import app.ui.adapter.ContentFileAdapter
import com.ixletix.online.campus.activity.ContentDiscussionActivity

/**
 * Handles file download actions for content files
 */
class FileDownloadCallback(private val activity: ContentDiscussionActivity) : ContentFileAdapter.ContentFileActionListener {

    override fun onFileSelected(fileName: String, url: String) {
        // The download starts only once the emitter yields a string. A missing token is sent as
        // "". The subscription is kept in activity.subscriptions.
        activity.subscriptions.c(
            oa.b_2(TokenUrlEmitter<Any>(url, activity.mDataStorageHelper.getToken() ?: ""))
                .l(ta.a_2.b)
                .h(ga.a_2.a())
                .j({ s -> FileDownloader.instance.downloadFile(activity, s as String, fileName) }, ka.a_2.d, ka.a_2.b, ka.a_2.c)
        )
    }

    override fun onFileRemoved(index: Int) {
    }
}
