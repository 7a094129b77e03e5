/*
 * Downloads a file picked in a ContentFileAdapter list on an assignment screen. For a URL that
 * does not start with "/", it builds a TokenUrlEmitter from the URL and the stored token and runs
 * it on the computation scheduler. On the main thread it then hands each emitted URL, with the
 * picked file name, to FileDownloader. The subscription is kept in the fragment's disposables.
 */
package app.content

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import app.analytics.FileDownloader
import app.analytics.TokenUrlEmitter
import app.ui.adapter.ContentFileAdapter

internal class FileDownloadListener(private val fragment: AssignmentDetailFragment) :
    ContentFileAdapter.ContentFileActionListener {
    override fun onFileSelected(fileName: String, url: String) {
        // URLs that start with "/" are ignored, so nothing is subscribed and no download starts.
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
        // Not needed here
    }
}
