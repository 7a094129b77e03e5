/*
 * Downloads a resource file picked in a ContentFileAdapter list on an assignment screen. For a URL
 * that does not start with "/", it builds a TokenUrlEmitter from the URL and the stored token and
 * runs it on the computation scheduler. On the main thread it then passes each emitted URL, with
 * the picked file name, to FileDownloader. The subscription is added to the fragment's
 * disposables.
 */
package app.content

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import app.analytics.FileDownloader
import app.analytics.TokenUrlEmitter
import app.ui.adapter.ContentFileAdapter

internal class ResourceDownloadListener(private val fragment: AssignmentDetailFragment) :
    ContentFileAdapter.ContentFileActionListener {
    override fun onFileSelected(fileName: String, url: String) {
        // URLs beginning with "/" are skipped, so no emitter is subscribed and nothing downloads.
        if (!url.startsWith("/")) {
            val taskEmitter = TokenUrlEmitter<Any>(url, fragment.dataStorageHelper.getToken() ?: "")
            fragment.disposables.add(
                Observable.create(taskEmitter).subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        object : Consumer<String> {
                            override fun accept(url: String) {
                                FileDownloader.downloadFile(
                                    fragment.safeContext,
                                    url,
                                    fileName
                                )
                            }
                        }
                    )
            )
        }
    }

    override fun onFileRemoved(position: Int) {
        // Not used here
    }
}
