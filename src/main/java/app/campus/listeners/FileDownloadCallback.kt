/*
 * Connects the file adapter to downloads for a discussion screen. Choosing a file builds an
 * emitter from its url and the stored token and runs it on the computation scheduler. Each emitted
 * value, cast to a String, is then passed with the file name to the downloader on the main thread.
 * Removing a file does nothing.
 */
package app.campus.listeners

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import app.analytics.FileDownloader
import app.analytics.TokenUrlEmitter
import app.ui.adapter.ContentFileAdapter
import com.ixletix.online.campus.activity.ContentDiscussionActivity

/**
 * Handles file download actions for content files
 */
class FileDownloadCallback(private val activity: ContentDiscussionActivity) : ContentFileAdapter.ContentFileActionListener {

    override fun onFileSelected(fileName: String, url: String) {
        activity.subscriptions.add(
            Observable.create(TokenUrlEmitter<Any>(url, activity.mDataStorageHelper.getToken() ?: ""))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ s -> FileDownloader.instance.downloadFile(activity, s as String, fileName) })
        )
    }

    override fun onFileRemoved(index: Int) {
    }
}
