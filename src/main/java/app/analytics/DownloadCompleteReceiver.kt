package app.analytics

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.core.content.FileProvider
import com.getsmarter.onlinecampus.R
import java.io.File

/**
 * Handles a finished [DownloadManager] download: opens the file on success and
 * shows a toast with the reason on failure.
 */
class DownloadCompleteReceiver(private val downloader: DownloadHelper) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Only the broadcast of this receiver's own download is handled, and unregistering first
        // means it is handled once.
        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) != downloader.downloadId) return
        downloader.context.unregisterReceiver(this)

        val downloadManager = downloader.downloadManager
        val query = DownloadManager.Query()
        query.setFilterById(downloader.downloadId)
        // The query is filtered by the enqueued download's id, so only its row is read.
        val cursor = downloadManager!!.query(query)
        if (cursor.moveToFirst()) {
            val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
            val reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON))
            val mediaType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE))
            var downloadedFilePath: String? = null
            // Below N the local filename column is read. From N the path is taken from the local
            // URI, and a parse failure leaves it null, so no file is opened.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                downloadedFilePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME))
            } else {
                try {
                    val fileUri = Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)))
                    downloadedFilePath = fileUri.path
                } catch (e: Exception) {
                    // best-effort; downloadedFilePath stays null
                }
            }
            // Statuses other than successful or failed are ignored.
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                if (downloadedFilePath != null) {
                    val newFile = File(downloadedFilePath)
                    val fileUri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        FileProvider.getUriForFile(
                            downloader.context,
                            downloader.context.applicationContext.packageName + ".provider",
                            newFile
                        )
                    } else {
                        Uri.fromFile(newFile)
                    }
                    downloader.openFile(downloader.context, fileUri, mediaType)
                }
            } else if (status == DownloadManager.STATUS_FAILED) {
                // String concatenated explicitly with a literal space and the reason int.
                Toast.makeText(
                    downloader.context,
                    downloader.context.getString(R.string.download_fail_msg) + " " + reason,
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
}
