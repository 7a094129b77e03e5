/*
 * Wraps the web service calls the app makes for messages, forums, calendar, quizzes,
 * questionnaires and file uploads, and returns each as an RxJava Observable. Calls that need the
 * current user's id first take site info from getSiteInfoCached. That method serves the copy kept
 * in the session store, or fetches and stores it, and the caller then flatMaps into the API
 * request. Most requests are built through Observable.create with AuthRetryRequest, which is given
 * the request, the session store and the api. createDeviceArn, unsetFavouriteConversations,
 * getCustomNotifications and uploadDraftFile skip that wrapper. Work is subscribed on the io
 * scheduler, and every method except getSiteInfoCached delivers its results on the Android main
 * thread.
 */
package app.messages

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import android.net.Uri
import android.webkit.MimeTypeMap
import app.analytics.AuthRetryRequest
import app.analytics.SessionStore
import app.tracking.AnalyticsManager
import com.ixletix.online.campus.BuildConfig
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.BaseResponse
import com.ixletix.online.campus.data.model.CalendarMonthlyResponse
import com.ixletix.online.campus.data.model.ContentFileItem
import com.ixletix.online.campus.data.model.ContentForumDiscussions2Response
import com.ixletix.online.campus.data.model.ContentOtherDataResponse
import com.ixletix.online.campus.data.model.ContentQuestionnaireAnswerResponse
import com.ixletix.online.campus.data.model.ContentQuizAttemptProcessState
import com.ixletix.online.campus.data.model.ConversationMemberItem
import com.ixletix.online.campus.data.model.ConversationsResponse
import com.ixletix.online.campus.data.model.SiteInfoResponse
import com.ixletix.online.campus.data.model.UploadFileData
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.Utils
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File

/**
 * The class keeps no state of its own beyond its two vals. Cached site info and the token live in
 * sessionStore, and each method builds a fresh Observable.
 */
class WebServiceRepository(
    /** Moodle mobile Web Service API. */
    val api: MoodleWebService,

    /** Current Moodle session. See [SessionStore]. */
    val sessionStore: SessionStore
) {
    /** Gives a result handler access to the repository. */
    class ResponseHandler(val repository: WebServiceRepository)

    /**
     * AWS device token for messages
     */
    fun createDeviceArn(deviceToken: String): Observable<BaseResponse> {
        /**
         * The user id comes from cached site info. A BUILD_TYPE of "staging" sends "android-stg",
         * and every other build type sends "android-prod".
         */
        return getSiteInfoCached().flatMap { siteinfo ->
            api.registerNotificationDevice(
                siteinfo.getUserId(),
                deviceToken,
                if (BuildConfig.BUILD_TYPE == "staging") "android-stg" else "android-prod",
                "",
                "json",
                "local_getsmarter_get_create_user_device_aws_arn"
            )
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Calendar monthly
     */
    fun getCalendarMonthlyView(userId: Long, year: Int, month: Int): Observable<CalendarMonthlyResponse> {
        // Month is passed ahead of year in the api call. The user id comes from the caller rather
        // than from site info.
        val request = api.getMonthlyCalendarEvents(
            userId,
            month,
            year,
            "",
            "json",
            "core_calendar_get_calendar_monthly_view"
        )
        return Observable.create(AuthRetryRequest(request, sessionStore, api))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Discussion view content
     * @param discussionId discussion id
     */
    fun getDiscussion(
        discussionId: String,
        courseId: Int,
        postsPerPage: Int
    ): Observable<ContentOtherDataResponse> {
        // The api call receives the discussion id as a string, the current user's id from site
        // info, and the course id and posts per page as ints. The fixed name strings select
        // view_discussion.
        val request = getSiteInfoCached()
            .flatMap { siteinfo ->
                api.invokeComponentAction6(
                    discussionId,
                    siteinfo.getUserId(),
                    courseId,
                    postsPerPage,
                    "",
                    "json",
                    "mod_hsuforum",
                    "view_discussion",
                    "discussionid",
                    "appismobile",
                    1,
                    "userid",
                    "sort",
                    "filter",
                    "tool_mobile_get_content"
                )
            }
        return Observable.create(AuthRetryRequest(request, sessionStore, api))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Forum discussions
     */
    fun getForumDiscussions(
        cmid: Long,
        postsPerPage: Int
    ): Observable<ContentForumDiscussions2Response> {
        // Unlike the discussion content calls, this one needs no site info, only the course module
        // id and the page size.
        val request = api.getForumDiscussions(cmid, postsPerPage, "", "json", "mod_forum_get_forum_discussions")
        return Observable.create(AuthRetryRequest(request, sessionStore, api))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Retrieves member info of another user.
     * @param otherUserId Online Campus user id
     */
    fun getConversationMembers(otherUserId: Long): Observable<List<ConversationMemberItem>> {
        // The current user's id goes first and otherUserId second, followed by two fixed values of
        // 1.
        val request = getSiteInfoCached().flatMap { siteinfo ->
            api.getMembersInfo(
                siteinfo.getUserId(),
                otherUserId,
                1,
                1,
                "",
                "json",
                "core_message_get_member_info"
            )
        }
        return Observable.create(AuthRetryRequest(request, sessionStore, api))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Retrieves all message conversations for an Online Campus user
     */
    fun getConversations(): Observable<ConversationsResponse> {
        // Conversations are requested for the current user's id with the fixed values 1 and 0.
        // This call passes no format or function strings.
        val request = getSiteInfoCached().flatMap { siteinfo ->
            api.getConversations(
                siteinfo.getUserId(),
                1,
                0
            )
        }
        return Observable.create(AuthRetryRequest(request, sessionStore, api))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Get web service site general information
     */
    fun getSiteInfo(): Observable<SiteInfoResponse> {
        // This method always builds a network request; getSiteInfoCached reuses the stored copy
        // instead.
        val request = api.getSiteInfo("", "json", "core_webservice_get_site_info")
        return Observable.create(AuthRetryRequest(request, sessionStore, api))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Site info from the session, or requested from the API when not stored yet
     */
    fun getSiteInfoCached(): Observable<SiteInfoResponse> {
        // Access memory cache
        val siteInfoResponse = sessionStore.getSiteInfo()

        // The session value is read when getSiteInfoCached is called, not when the deferred
        // Observable is subscribed. An Observable built before the store is filled therefore still
        // makes a request.
        val request = Observable.defer<SiteInfoResponse>({
            if (siteInfoResponse != null) {
                Observable.just(siteInfoResponse)
            } else {
                // Request site info from API and save it to memory
                getSiteInfo().doOnNext { siteinfo ->
                    sessionStore.setSiteInfo(siteinfo)
                }
            }
        })
        // Unlike the other methods, this one observes on the io scheduler, so flatMap steps
        // chained directly onto it run off the main thread. The fetch path passes through
        // AuthRetryRequest twice, once here and once inside getSiteInfo.
        return Observable.create(AuthRetryRequest(request, sessionStore, api))
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
    }

    /**
     * Process a user submit
     */
    fun processQuizAttempt(
        id: Long,
        data: MutableMap<String, String>,
        finish: Boolean,
        password: String?
        ): Observable<ContentQuizAttemptProcessState> {
        // offset is the next free preflightdata index. With finish true and password "p",
        // confirmdatasaved goes at [0] and quizpassword at [1]. With finish false and the same
        // password, quizpassword goes at [0].
        var offset = 0;
        if (finish) {
            // These entries are written into the caller's own map, so the caller sees them after
            // the call returns.
            data["preflightdata[0][name]"] = "confirmdatasaved"
            data["preflightdata[0][value]"] = "1"
            data["finishattempt"] = "1"
            offset++
        } else {
            data["finishattempt"] = "0"
        }
        // Only a null password is left out; any other string, including an empty one, is added.
        if (password != null) {
            data["preflightdata[$offset][name]"] = "quizpassword"
            data["preflightdata[$offset][value]"] = password
        }
        val request = api.finishQuizAttempt(id, data, 0, "", "json", "mod_quiz_process_attempt")
        return Observable.create(AuthRetryRequest(request, sessionStore, api))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Save favorite for selected users conversation
     */
    fun setFavouriteConversations(
        conversationId: Long
    ): Observable<List<BaseResponse>> {
        // The current user's id from site info and the conversation id are sent to
        // core_message_set_favourite_conversations. The result is a list of responses.
        val request = getSiteInfoCached().flatMap { siteinfo ->
            api.deleteConversations(
                siteinfo.getUserId(),
                conversationId,
                "",
                "json",
                "core_message_set_favourite_conversations"
            )
        }
        return Observable.create(AuthRetryRequest(request, sessionStore, api))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Remove favorite for selected users conversation
     */
    fun unsetFavouriteConversations(
        conversationId: Long
    ): Observable<List<BaseResponse>> {
        // Only the site info step inside getSiteInfoCached goes through AuthRetryRequest; the
        // unset request itself does not.
        return getSiteInfoCached().flatMap { siteinfo ->
            api.getConversationsStatus(
                siteinfo.getUserId(),
                conversationId,
                "",
                "json",
                "core_message_unset_favourite_conversations"
            )
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Forum discussion lock/unlock
     */
    fun setForumLockState(
        forumId: Long,
        discussionId: Long,
        locked: Boolean
    ): Observable<BaseResponse> {
        // locked true sends 0, and locked false sends 1.
        val request = api.setForumDiscussionState(
            forumId,
            discussionId,
            if (!locked) 1 else 0,
            "",
            "json",
            "mod_forum_set_lock_state"
        )
        return Observable.create(AuthRetryRequest(request, sessionStore, api))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Forum discussion pin/unpin
     */
    fun setForumPinState(discussionId: Long, pinned: Boolean): Observable<BaseResponse> {
        // pinned true sends 1 and false sends 0. Only the discussion id identifies the target.
        val request = api.setDiscussionPinned(
            discussionId,
            if (pinned) 1 else 0,
            "",
            "json",
            "mod_forum_set_pin_state"
        )
        return Observable.create(AuthRetryRequest(request, sessionStore, api))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Forum discussion favorite state
     */
    fun toggleForumFavourite(discussionId: Long, state: Boolean): Observable<BaseResponse> {
        // state true sends 1 and false sends 0 to mod_forum_toggle_favourite_state for the given
        // discussion.
        val request = api.setDiscussionLocked(
            discussionId,
            if (state) 1 else 0,
            "",
            "json",
            "mod_forum_toggle_favourite_state"
        )
        return Observable.create(AuthRetryRequest(request, sessionStore, api))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Custom notifications for the current user
     */
    fun getCustomNotifications(
        conversationId: Long
    ): Observable<String> {
        // The current user's id and conversationId are sent to theme_legend_custom_notifications
        // with a fixed 0, and the result arrives as a raw String. Like
        // unsetFavouriteConversations, this request is not wrapped in AuthRetryRequest.
        return getSiteInfoCached().flatMap { siteinfo ->
            api.markNotificationRead(
                siteinfo.getUserId(),
                conversationId,
                "",
                0,
                "json",
                "theme_legend_custom_notifications"
            )
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Questionnaire answers submit call
     */
    fun submitQuestionnaire(
        cmid: Long,
        section: String,
        questionnaireId: String,
        extra: Map<String, String>,
        submit: Boolean
    ): Observable<ContentQuestionnaireAnswerResponse> {
        // All arguments travel as one string map. Ids are converted with toString, submit true
        // becomes "1", and completed is always "0".
        val request = getSiteInfoCached()
            .flatMap { siteinfo ->
                api.getQuestionnaireAnswersRaw(
                    buildMap<String, String> {
                        put("questionnaireid", questionnaireId)
                        put("surveyid", questionnaireId)
                        put("userid", siteinfo.getUserId().toString())
                        put("cmid", cmid.toString())
                        put("sec", section)
                        put("completed", "0")
                        put("submit", if (submit) "1" else "0")
                        put("wstoken", "")
                        put("moodlewsrestformat", "json")
                        put("wsfunction", "mod_questionnaire_submit_questionnaire_branching")
                        // putAll runs last, so any key in extra replaces a fixed entry of the same
                        // name. For example, extra["sec"] = "3" overrides section.
                        putAll(extra)
                    }
                )
            }
        return Observable.create(AuthRetryRequest(request, sessionStore, api))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Upload files or image through API draft call
     */
    fun uploadDraftFile(
        fileItem: ContentFileItem,
        draftId: Long
    ): Observable<List<UploadFileData>> {
        // The session token must exist before anything is built. If it is null or empty, the
        // method returns an error Observable and makes no upload.
        val token = sessionStore.getToken()
        if (token.isNullOrEmpty()) {
            return Observable.error(IllegalStateException("Empty data"))
        }

        val fileUrl = fileItem.fileUrl
        // The body source is chosen in this order: an http or https URL streams from the network,
        // and a null fileUrl reads fileItem.uri through the application context. Any other value
        // is opened as a local file path.
        val body = when {
            // URL request body
            fileUrl != null && fileUrl.startsWith("http") -> {
                // A MIME type that is unknown or cannot be parsed falls back to text/plain.
                val mediaType = fileItem.mimeType.toMediaTypeOrNull() ?: "text/plain".toMediaType()
                var url: String = fileItem.fileUrl
                // Site file URLs are moved to the web service endpoint, so
                // .../pluginfile.php/5/a.pdf becomes .../webservice/pluginfile.php/5/a.pdf. URLs
                // that already contain webservice/pluginfile.php are left alone.
                if (url.contains("pluginfile.php") && !url.contains("webservice/pluginfile.php"))
                    url = url.replace("pluginfile.php", "webservice/pluginfile.php", true)
                // Files of the site need the token as a query parameter
                if (url.contains(CampusContentUtils.getBaseUrl()) && Utils.isOnSite(url) && !url.contains("token=$token")) {
                    try {
                        // appendQueryParameter adds the token after any existing query. The
                        // contains check above stops a second copy when token=<token> is already
                        // present.
                        val builder = Uri.parse(url).buildUpon()
                        builder.appendQueryParameter("token", token)
                        url = builder.build().toString()
                    } catch (ex: Exception) {
                        // Keep the URL without the token
                    }
                }
                UrlRequestBody(url, fileItem.fileSize, mediaType)
            }

            // File as an URI path
            fileItem.fileUrl == null -> UriRequestBody(
                OnlineCampusApplication.getInstance(),
                fileItem.uri,
                fileItem.fileSize,
                fileItem.mimeType.toMediaTypeOrNull() ?: "text/plain".toMediaType()
            )

            // File as a path
            else -> {
                // Only this local-path branch passes the path to AnalyticsManager before the body
                // is built.
                val file = File(fileItem.fileUrl)
                AnalyticsManager.getInstance()
                    .track(fileItem.fileUrl)
                // An explicit mimeType wins. Otherwise the extension of fileName is looked up, so
                // report.pdf gives pdf and then application/pdf.
                val mimeType = if (fileItem.mimeType.isNotEmpty()) {
                    fileItem.mimeType
                } else {
                    MimeTypeMap.getFileExtensionFromUrl(fileItem.fileName)?.let { extension ->
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                    }
                }
                // When neither source yields a type, the method returns an error Observable from
                // inside the when, and no request is made.
                if (mimeType.isNullOrEmpty()) {
                    return Observable.error(IllegalStateException("File type error."))
                }
                file.asRequestBody(mimeType.toMediaType())
            }
        }

        // The file goes into a multipart part named "file", with fileItem.fileName as its
        // filename.
        val formData = MultipartBody.Part.createFormData(
            "file",
            fileItem.fileName,
            body
        )
        // Whatever the variable names suggest, the draft id, the literal "draft" and the session
        // token are sent as plain text bodies, in that order.
        val userid = draftId.toString().toRequestBody()
        val sitekey = "draft".toRequestBody()
        val type = token.toRequestBody()

        // The upload goes straight to api.uploadFile, with no AuthRetryRequest wrapper and no site
        // info step.
        return api.uploadFile(userid, sitekey, type, formData)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
