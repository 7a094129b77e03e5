package app.analytics

import android.app.DownloadManager
import android.content.Context
import android.content.IntentFilter
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Base64
import android.widget.Toast
import androidx.core.content.FileProvider
import com.getsmarter.onlinecampus.BuildConfig
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.activity.ContentQuizAttemptActivity
import com.ixletix.online.campus.data.model.QuizModel
import com.ixletix.online.campus.utils.AttemptAction
import com.ixletix.online.campus.utils.CampusContentUtils
import java.io.File

object FileDownloader {

	/** The object itself, for callers that reach it as FileDownloader.instance. */
	val instance: FileDownloader get() = this

	fun downloadFile(context: Context, fileUrl: String, fileName: String) {

		val downloadHelper = DownloadHelper(context, fileUrl, fileName)
		if (downloadHelper.url.startsWith("http")) {
			run download@{

				//Find filename in URL
				var filenameFromUrl = ""
				if (downloadHelper.url.contains("/")) {
					if (downloadHelper.url.contains(".")) {
						// Takes everything after the last slash, so a URL ending in /docs/b.pdf
						// gives b.pdf. The dot test looks at the whole URL, so a URL ending in a
						// slash gives an empty name.
						filenameFromUrl = downloadHelper.url.substring(downloadHelper.url.lastIndexOf("/") + 1)
					}
				}

				//Create the download complete receiver if needed
				if (downloadHelper.downloadReceiver == null) {
					downloadHelper.downloadReceiver = DownloadCompleteReceiver(downloadHelper)
				}

				//Register download broadcast receiver
				downloadHelper.context.registerReceiver(downloadHelper.downloadReceiver,
					IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))

				//Download file
				val fileUri = Uri.parse(downloadHelper.url)
				val downloadManagerRequest = DownloadManager.Request(fileUri)

				downloadManagerRequest.setDescription(downloadHelper.context.getString(R.string.app_name))

				//Store the file under the given name in the app's download dir; on failure skip the download
				try {
					// An empty fileName leaves the destination unset and keeps the name found in
					// the URL.
					if (!downloadHelper.fileName.isEmpty()) {
						downloadManagerRequest.setDestinationInExternalFilesDir(downloadHelper.context, Environment.DIRECTORY_DOWNLOADS, downloadHelper.fileName)
						filenameFromUrl = downloadHelper.fileName
					}
				} catch (e: IllegalStateException) {
					// The labeled return leaves only the run block, so nothing is enqueued but the
					// toast below still shows.
					return@download
				}

				if (!filenameFromUrl.isNullOrEmpty()) {
					//Use resolved filename
					downloadManagerRequest.setTitle(filenameFromUrl)
					// The resolved name is written back to the helper; a caller-given name wins
					// over the one taken from the URL.
					downloadHelper.fileName = filenameFromUrl
				} else {
					downloadManagerRequest.setTitle("file")
				}

				downloadManagerRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
				downloadManagerRequest.setMimeType(downloadHelper.mimeType)

				// A Basic Authorization header is added only for staging builds of one flavor, and
				// only for URLs containing CampusContentUtils.baseUrl.
				if (BuildConfig.BUILD_TYPE == "staging" && BuildConfig.FLAVOR == "getSmarter" && downloadHelper.url.contains(CampusContentUtils.baseUrl)) {
					//Add auth header to files hosted on staging
					val auth = ":".toByteArray(Charsets.UTF_8)
					val encodedAuth = Base64.encodeToString(auth, Base64.NO_WRAP)
					val authHeader = "Basic $encodedAuth"
					downloadManagerRequest.addRequestHeader("Authorization", authHeader)
				}

				val downloadManager: DownloadManager = downloadHelper.context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
				downloadHelper.downloadManager = downloadManager
				// The enqueue id is kept on the helper next to the manager; the registered
				// receiver was built with this same helper.
				downloadHelper.downloadId = downloadManager.enqueue(downloadManagerRequest)
			}

		} else if (downloadHelper.url.startsWith("file://")) {

			//Get file from local storage
			var targetFile: File? = null
			val filePath: String? = downloadHelper.url
			if (filePath != null) {
				if (filePath.contains("file:/")) {
					val filePathSplit: Int
					filePathSplit = if (filePath.contains("file:///")) {
						7
					} else {
						5
					}
					val filePathTruncated = filePath.substring(filePathSplit)
					targetFile = File(filePathTruncated)
				} else {
					targetFile = File(filePath)
				}
			}

			//Open file from local storage
			val fileUri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				val appPackageName = downloadHelper.context.applicationContext.packageName
				FileProvider.getUriForFile(downloadHelper.context, "$appPackageName.provider", targetFile!!)
			} else {
				Uri.fromFile(targetFile)
			}
			downloadHelper.openFile(downloadHelper.context, fileUri, downloadHelper.guessMimeType())
		}

		//Inform user that file is getting downloaded
		val displayMessage = if (fileName.isEmpty())
			// The message is based on the fileName argument, not on the name resolved from the
			// URL.
			context.resources.getString(R.string.file_downloading_no_filename)
		else
			context.resources.getString(R.string.file_downloading, fileName)
		Toast.makeText(context, displayMessage, Toast.LENGTH_LONG).show()

	}

	fun openQuizAttempt(context: Context, attemptState: AttemptAction, quiz: QuizModel?, askPW: Boolean,
						quizTimeLimit: Long?, attemptId: Long? = null, quizTitle: String? = null, customText: String? = null) {
		// Opening a review logs a summary event; every other attempt state logs the plain attempt
		// event.
		if (attemptState === AttemptAction.REVIEW) {
			AnalyticsTracker.firebaseAnalytics.logEvent("quiz_attempt_summary_opened", AnalyticsTracker.createItemBundle())
		} else {
			AnalyticsTracker.firebaseAnalytics.logEvent("quiz_attempt_opened", AnalyticsTracker.createItemBundle())
		}
		val startQuizAttemptIntent = Intent(context, ContentQuizAttemptActivity::class.java)
			.putExtra("INTENT_QUIZ_ATTEMPT_STATUS", attemptState)
			.putExtra("INTENT_QUIZ", quiz)
			.putExtra("INTENT_QUIZ_ATTEMPT_ID", attemptId)
			.putExtra("INTENT_QUIZ_TITLE", quizTitle)
			.putExtra("INTENT_QUIZ_PASSWORD", customText)
			.putExtra("INTENT_QUIZ_ASK_PASSWORD", askPW)
			.putExtra("INTENT_QUIZ_TIME_LIMIT", quizTimeLimit)
		context.startActivity(startQuizAttemptIntent)
	}
}
