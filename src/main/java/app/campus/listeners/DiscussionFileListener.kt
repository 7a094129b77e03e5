/*
 * Handles a file picked from the discussion's file list by getting a download URL and then
 * downloading the file under its name.
 */
package app.campus.listeners

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import app.analytics.FileDownloader
import app.analytics.TokenUrlEmitter
import app.ui.adapter.ContentFileAdapter
import com.ixletix.online.campus.activity.ContentDiscussion2Activity

class DiscussionFileListener(private val activity: ContentDiscussion2Activity) : ContentFileAdapter.ContentFileActionListener {
    override fun onFileSelected(fileName: String, url: String) {
        // The URL emitter runs on a computation thread with the stored token, or an empty string
        // when none is stored. The download starts on the main thread, and the subscription is
        // kept in the activity's subscriptions.
        activity.subscriptions.add(Observable.create(TokenUrlEmitter<Any>(url, activity.mDataStorageHelper.getToken() ?: ""))
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<String> { downloadUrl -> FileDownloader.downloadFile(activity, downloadUrl, fileName) }))
    }

    /**
     * Removing a file has no effect for this screen.
     */
    override fun onFileRemoved(index: Int) {}
}
