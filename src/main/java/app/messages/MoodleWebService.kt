/*
 * Declares, as a stateless Retrofit interface, the HTTP calls the app makes to a Moodle site. Each
 * method turns its arguments into one request and hands back the reply, converted to a model type,
 * through an RxJava Observable. Most arguments become URL query keys in declaration order, so the
 * token, reply format and function name go with every such call and nothing carries over between
 * calls. Indexed names like args[1][value] build name and value pairs that match only when both
 * share an index. Map parameters add caller-built keys, and login, public config, file upload and
 * the raw GET use their own paths.
 */
package app.messages

import io.reactivex.Observable
import com.ixletix.online.campus.data.model.BaseResponse
import com.ixletix.online.campus.data.model.CalendarEventsResponse
import com.ixletix.online.campus.data.model.CalendarMonthlyResponse
import com.ixletix.online.campus.data.model.ChoiceAnswersResponse
import com.ixletix.online.campus.data.model.ChoiceOptionsResponse
import com.ixletix.online.campus.data.model.ChoiceOptionsResultResponse
import com.ixletix.online.campus.data.model.ContentAssignResponse
import com.ixletix.online.campus.data.model.ContentAssignSubmissionStatusResponse
import com.ixletix.online.campus.data.model.ContentChoiceResponse
import com.ixletix.online.campus.data.model.ContentFolderResponse
import com.ixletix.online.campus.data.model.ContentForum2AccessInfoResponse
import com.ixletix.online.campus.data.model.ContentForum2Item
import com.ixletix.online.campus.data.model.ContentForumAddDiscussion2Response
import com.ixletix.online.campus.data.model.ContentForumDiscussionPosts2Response
import com.ixletix.online.campus.data.model.ContentForumDiscussions2Response
import com.ixletix.online.campus.data.model.ContentGlossaryAddEntryResponse
import com.ixletix.online.campus.data.model.ContentGlossaryEntriesResponse
import com.ixletix.online.campus.data.model.ContentGlossaryResponse
import com.ixletix.online.campus.data.model.ContentLTIResponse
import com.ixletix.online.campus.data.model.ContentLessonAccessInfoResponse
import com.ixletix.online.campus.data.model.ContentLessonAnswerResponse
import com.ixletix.online.campus.data.model.ContentLessonFinishAttemptResponse
import com.ixletix.online.campus.data.model.ContentLessonPagesResponse
import com.ixletix.online.campus.data.model.ContentLessonResponse
import com.ixletix.online.campus.data.model.ContentLikeResponse
import com.ixletix.online.campus.data.model.ContentOtherDataResponse
import com.ixletix.online.campus.data.model.ContentPageResponse
import com.ixletix.online.campus.data.model.ContentQuestionnaireAnswerResponse
import com.ixletix.online.campus.data.model.ContentQuizAccess
import com.ixletix.online.campus.data.model.ContentQuizAttemptData
import com.ixletix.online.campus.data.model.ContentQuizAttemptProcessState
import com.ixletix.online.campus.data.model.ContentQuizAttempts
import com.ixletix.online.campus.data.model.ContentQuizResponse
import com.ixletix.online.campus.data.model.ContentQuizStartAttemptResponse
import com.ixletix.online.campus.data.model.ContentQuizViewedState
import com.ixletix.online.campus.data.model.ContentResourceResponse
import com.ixletix.online.campus.data.model.ConversationItem
import com.ixletix.online.campus.data.model.ConversationMemberItem
import com.ixletix.online.campus.data.model.ConversationMessageByUserIdResponse
import com.ixletix.online.campus.data.model.ConversationMessageItem
import com.ixletix.online.campus.data.model.ConversationSearchContactsResponse
import com.ixletix.online.campus.data.model.ConversationSearchMessagesResponse
import com.ixletix.online.campus.data.model.ConversationsResponse
import com.ixletix.online.campus.data.model.Course
import com.ixletix.online.campus.data.model.CourseModule
import com.ixletix.online.campus.data.model.CourseModuleResponse
import com.ixletix.online.campus.data.model.ForumMentionResponse
import com.ixletix.online.campus.data.model.GradesCoursesResponse
import com.ixletix.online.campus.data.model.GradesModulesResponse
import com.ixletix.online.campus.data.model.ImageFullUrlResponse
import com.ixletix.online.campus.data.model.LessonCoursePageData
import com.ixletix.online.campus.data.model.LoginResponse
import com.ixletix.online.campus.data.model.NotificationsResponse
import com.ixletix.online.campus.data.model.PublicConfigItem
import com.ixletix.online.campus.data.model.RecentlyAccessedItemResponse
import com.ixletix.online.campus.data.model.SiteInfoResponse
import com.ixletix.online.campus.data.model.UpdateProfilePictureResponse
import com.ixletix.online.campus.data.model.UploadFileData
import com.ixletix.online.campus.data.model.UserResponse

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * Retrofit interface for the Moodle Web Services REST API.
 *
 * Most methods are POST calls to `webservice/rest/server.php`; the others name their own path in the annotation.
 */
interface MoodleWebService {

    // ── Course & Content ────────────────────────────────────────────────────────

    @POST("webservice/rest/server.php")
    fun getCourses(
        @Query("userid") userId: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<List<Course>>

    // ── Quizzes ─────────────────────────────────────────────────────────────────

    @POST("webservice/rest/server.php")
    fun getQuizzesByCourses(
        @Query("courseids[0]") courseid: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentQuizResponse>

    /**
     * Sends one quizid together with the token, format and function name, and parses the reply as
     * ContentQuizViewedState. Whatever function the caller names must therefore return JSON that
     * fits that model.
     */
    @POST("webservice/rest/server.php")
    fun getQuizViewed(
        @Query("quizid") quizid: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentQuizViewedState>

    /**
     * Has the same shape as getQuizViewed, but the reply is parsed as ContentQuizAccess. The
     * quizid is a Long that Retrofit writes into the query with toString, so 42L is sent as
     * quizid=42.
     */
    @POST("webservice/rest/server.php")
    fun getQuizAccessRules(
        @Query("quizid") quizid: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentQuizAccess>

    /**
     * Fetches one attempt by attemptid with no page argument, unlike getQuizAttemptPage below,
     * which adds a page value. Both map the reply onto ContentQuizAttemptData.
     */
    @POST("webservice/rest/server.php")
    fun getQuizAttemptData(
        @Query("attemptid") attemptid: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentQuizAttemptData>

    /**
     * Adds an Int page to the attempt lookup. The number is passed through unchanged, so which
     * page number comes first is decided by the function named in wsfunction, not by this
     * interface.
     */
    @POST("webservice/rest/server.php")
    fun getQuizAttemptPage(
        @Query("attemptid") attemptid: Long,
        @Query("wstoken") wstoken: String,
        @Query("page") page: Int,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentQuizAttemptData>

    /**
     * Carries one preflight pair at index 0. The value parameter is declared second and the name
     * parameter fourth, so positional callers must follow the parameter names. Swapping them would
     * send the name under preflightdata[0][value] and the value under preflightdata[0][name], and
     * Retrofit raises no error for that.
     */
    @POST("webservice/rest/server.php")
    fun getQuizAttemptWithPreflight(
        @Query("attemptid") attemptid: Long,
        @Query("preflightdata[0][value]") preflightValue: String,
        @Query("wstoken") wstoken: String,
        @Query("preflightdata[0][name]") preflightName: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentQuizAttemptData>

    /**
     * Builds the same query keys as getQuizAttemptWithPreflight. Here the preflight name is
     * declared before the value, and both come after the format, so only the order in the query
     * string differs. Named arguments keep callers from mixing up the two signatures.
     */
    @POST("webservice/rest/server.php")
    fun fetchQuizAttemptWithPreflight(
        @Query("attemptid") attemptid: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("preflightdata[0][name]") preflightName: String,
        @Query("preflightdata[0][value]") preflightValue: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentQuizAttemptData>

    /**
     * Sends two preflight pairs, at indices 0 and 1. Each name must go with the value at the same
     * index. When a caller passes name0 with value0 and name1 with value1, the first pair becomes
     * preflightdata[0] and the second becomes preflightdata[1], whatever order the parameters are
     * declared in.
     */
    @POST("webservice/rest/server.php")
    fun getQuizAttemptWithFlatParam(
        @Query("attemptid") attemptid: Long,
        @Query("preflightdata[0][value]") preflightValue0: String,
        @Query("wstoken") wstoken: String,
        @Query("preflightdata[0][name]") preflightName0: String,
        @Query("preflightdata[1][name]") preflightName1: String,
        @Query("preflightdata[1][value]") preflightValue1: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentQuizAttemptData>

    /**
     * Lists a user's attempts for one quiz, filtered by a status string. includepreviews is an Int
     * rather than a Boolean, so Retrofit writes into the query whatever number the caller
     * supplies.
     */
    @POST("webservice/rest/server.php")
    fun getQuizUserAttempts(
        @Query("quizid") quizid: Long,
        @Query("wstoken") wstoken: String,
        @Query("status") status: String,
        @Query("includepreviews") includepreviews: Int,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentQuizAttempts>

    /**
     * Starts an attempt with no preflight data. startQuizAttemptWithPreflight below sends the same
     * call plus one name and value pair at index 0.
     */
    @POST("webservice/rest/server.php")
    fun startQuizAttempt(
        @Query("quizid") quizid: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentQuizStartAttemptResponse>

    /**
     * As in getQuizAttemptWithPreflight, the preflight value is declared before wstoken and its
     * name after it. Positional arguments must follow the parameter names, or the pair is sent
     * swapped.
     */
    @POST("webservice/rest/server.php")
    fun startQuizAttemptWithPreflight(
        @Query("quizid") quizid: Long,
        @Query("preflightdata[0][value]") preflightValue: String,
        @Query("wstoken") wstoken: String,
        @Query("preflightdata[0][name]") preflightName: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentQuizStartAttemptResponse>

    // ── Questionnaire ──────────────────────────────────────────────────────────

    @POST("webservice/rest/server.php")
    fun getQuestionnaireAnswersRaw(
        @QueryMap params: Map<String, String>
    ): Observable<ContentQuestionnaireAnswerResponse>

    // ── Assignments ─────────────────────────────────────────────────────────────

    @POST("webservice/rest/server.php")
    fun getAssignments(
        @Query("courseids[0]") courseid: Long,
        @Query("includenotenrolledcourses") includenotenrolledcourses: Int,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentAssignResponse>

    /**
     * Asks for one assignment's submission status for a given user. Both ids are Longs and are
     * sent only as query values, so a mismatched userid is not detected by this interface and
     * shows up only in the reply.
     */
    @POST("webservice/rest/server.php")
    fun getSubmissionStatus(
        @Query("assignid") assignid: Long,
        @Query("userid") userid: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentAssignSubmissionStatusResponse>

    /**
     * Passes acceptsubmissionstatement as an Int and expects the reply to be a JSON array of
     * strings. A reply shaped as an object would fail conversion and reach the subscriber as an
     * error on the Observable.
     */
    @POST("webservice/rest/server.php")
    fun getSubmissionStatements(
        @Query("assignmentid") assignmentid: Long,
        @Query("wstoken") wstoken: String,
        @Query("acceptsubmissionstatement") acceptsubmissionstatement: Int,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<List<String>>

    /**
     * Calls a component method through args pairs: index 0 carries the assignment id as its value
     * and index 1 carries an Int value. The component and method strings travel as their own query
     * keys next to the pairs.
     */
    @POST("webservice/rest/server.php")
    fun getAssignmentGradesForUser(
        @Query("args[0][value]") assignid: Long,
        @Query("wstoken") wstoken: String,
        @Query("component") component: String,
        @Query("method") method: String,
        @Query("args[0][name]") name: String,
        @Query("args[1][name]") useridsName: String,
        @Query("args[1][value]") useridsValue: Int,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentOtherDataResponse>

    /**
     * Sends three args pairs: index 0 takes assignid, index 1 takes an Int and index 2 takes a
     * Long. The value for index 2 is declared second, long before its name. The caller therefore
     * supplies useridsValue early and useridsNameKey late, yet both land under args[2].
     */
    @POST("webservice/rest/server.php")
    fun getAssignmentFeedback(
        @Query("args[0][value]") assignid: Long,
        @Query("args[2][value]") useridsValue: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("component") component: String,
        @Query("method") method: String,
        @Query("args[0][name]") name: String,
        @Query("args[1][name]") useridsName: String,
        @Query("args[1][value]") useridValue: Int,
        @Query("args[2][name]") useridsNameKey: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentOtherDataResponse>

    /**
     * Submits online text and a file manager id under plugindata keys. The text is a query value
     * rather than a body, so it is URL-encoded into the request line and a long answer makes the
     * URL just as long. itemid and format are Ints placed under the same onlinetext_editor prefix.
     */
    @POST("webservice/rest/server.php")
    fun submitAssignmentText(
        @Query("assignmentid") assignmentid: Long,
        @Query("plugindata[onlinetext_editor][text]") text: String,
        @Query("plugindata[files_filemanager]") filesManagerId: Long,
        @Query("wstoken") wstoken: String,
        @Query("plugindata[onlinetext_editor][format]") editorFormat: Int,
        @Query("plugindata[onlinetext_editor][itemid]") itemid: Int,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<List<String>>

    // ── Forum ──────────────────────────────────────────────────────────────────

    @POST("webservice/rest/server.php")
    fun getForums(
        @Query("courseids[]") courseid: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<List<ContentForum2Item>>

    /**
     * Sorts discussions by an Int sortorder, which is passed through as given. The forum id is a
     * Long.
     */
    @POST("webservice/rest/server.php")
    fun getForumDiscussions(
        @Query("forumid") forumid: Long,
        @Query("sortorder") sortorder: Int,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentForumDiscussions2Response>

    /**
     * Loads the posts of one discussion, identified only by discussionid. No paging parameter is
     * sent, so the reply contains everything the function returns in one response.
     */
    @POST("webservice/rest/server.php")
    fun getForumDiscussionPosts(
        @Query("discussionid") discussionid: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentForumDiscussionPosts2Response>

    /**
     * Takes postid as a String rather than a Long, so the text the caller holds is sent as is. An
     * id stored as a Long must be converted before the call.
     */
    @POST("webservice/rest/server.php")
    fun likeForumPost(
        @Query("postid") postid: String,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentLikeResponse>

    /**
     * Replies to a post with subject and message in the query, plus one option pair at index 0
     * whose value is a Long. The option name is declared after its value, so both must be given
     * for index 0 to be complete.
     */
    @POST("webservice/rest/server.php")
    fun replyToForumPost(
        @Query("postid") postid: Long,
        @Query("subject") subject: String,
        @Query("message") message: String,
        @Query("options[0][value]") replyValue: Long,
        @Query("options[0][name]") replyName: String,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<BaseResponse>

    /**
     * Opens a discussion with forumid and groupid as Strings, draftid as a Long and attachment as
     * an Int. All of them ride in the query string alongside the message text.
     */
    @POST("webservice/rest/server.php")
    fun addForumDiscussion(
        @Query("forumid") forumid: String,
        @Query("subject") subject: String,
        @Query("message") message: String,
        @Query("draftid") draftid: Long,
        @Query("attachment") attachment: Int,
        @Query("groupid") groupid: String,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<BaseResponse>

    /**
     * Sends three option pairs at indices 0 to 2: a Long value followed by two Int values, each
     * with its name declared later in the list. Values and names are grouped separately. A caller
     * must therefore match value 0 to subscribeName, value 1 to pinName and value 2 to
     * protectedName.
     */
    @POST("webservice/rest/server.php")
    fun addForumDiscussionWithOptions(
        @Query("forumid") forumid: Long,
        @Query("subject") subject: String,
        @Query("message") message: String,
        @Query("options[0][value]") subscribeValue: Long,
        @Query("options[1][value]") pinValue: Int,
        @Query("options[2][value]") protectedValue: Int,
        @Query("options[0][name]") subscribeName: String,
        @Query("options[1][name]") pinName: String,
        @Query("options[2][name]") protectedName: String,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentForumAddDiscussion2Response>

    /**
     * Marks one discussion read. The id is a String here, while the pin and lock calls below take
     * a Long.
     */
    @POST("webservice/rest/server.php")
    fun markDiscussionRead(
        @Query("discussionid") discussionid: String,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<BaseResponse>

    /**
     * Writes targetstate into the query exactly as given. The trailing token, format and function
     * name select the server function, as in the calls above.
     */
    @POST("webservice/rest/server.php")
    fun setDiscussionPinned(
        @Query("discussionid") discussionid: Long,
        @Query("targetstate") targetstate: Int,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<BaseResponse>

    /**
     * Has the same parameters as setDiscussionPinned. Only the method name and the wsfunction
     * argument tell the two apart, so the function name the caller passes decides which state
     * changes.
     */
    @POST("webservice/rest/server.php")
    fun setDiscussionLocked(
        @Query("discussionid") discussionid: Long,
        @Query("targetstate") targetstate: Int,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<BaseResponse>

    /**
     * Adds forumid to the discussion id and target state. The two calls above send only the
     * discussion id and state.
     */
    @POST("webservice/rest/server.php")
    fun setForumDiscussionState(
        @Query("forumid") forumid: Long,
        @Query("discussionid") discussionid: Long,
        @Query("targetstate") targetstate: Int,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<BaseResponse>

    /**
     * Fetches access information for one forum by its Long id and parses it as
     * ContentForum2AccessInfoResponse.
     */
    @POST("webservice/rest/server.php")
    fun getForumAccessInfo(
        @Query("forumid") forumid: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentForum2AccessInfoResponse>

    /**
     * Carries a post edit with postid as a String and draftid as a Long. Subject and message are
     * query values, so their text is URL-encoded into the URL itself.
     */
    @POST("webservice/rest/server.php")
    fun saveForumPostDraft(
        @Query("postid") postid: String,
        @Query("subject") subject: String,
        @Query("message") message: String,
        @Query("draftid") draftid: Long,
        @Query("attachment") attachment: Int,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<BaseResponse>

    /**
     * Sends reply and forum as Strings and advancedforum as an Int, next to a free-form action
     * string. The action key is separate from wsfunction, so the caller must set both.
     */
    @POST("webservice/rest/server.php")
    fun postForumMention(
        @Query("userid") userid: Long,
        @Query("reply") reply: String,
        @Query("forum") forum: String,
        @Query("wstoken") wstoken: String,
        @Query("advancedforum") advancedforum: Int,
        @Query("action") action: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ForumMentionResponse>

    // ── Lesson ─────────────────────────────────────────────────────────────────

    @POST("webservice/rest/server.php")
    fun getLessonsByCourses(
        @Query("courseids[0]") courseid: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentLessonResponse>

    /**
     * Lists the pages of one lesson. getLessonCoursePage below fetches a single page by pageid.
     */
    @POST("webservice/rest/server.php")
    fun getLessonPages(
        @Query("lessonid") lessonid: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentLessonPagesResponse>

    /**
     * Takes its whole query from the map, including token, format and function name, because no
     * other parameter exists. Each entry becomes one query key, and a map without a wsfunction key
     * sends none.
     */
    @POST("webservice/rest/server.php")
    fun submitLessonAnswer(
        @QueryMap params: Map<String, String>
    ): Observable<ContentLessonAnswerResponse>

    /**
     * Sends review as an Int for one lesson. The reply is the generic BaseResponse.
     */
    @POST("webservice/rest/server.php")
    fun setLessonReview(
        @Query("lessonid") lessonid: Long,
        @Query("review") review: Int,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<BaseResponse>

    /**
     * Reads access information for one lesson and parses it into ContentLessonAccessInfoResponse.
     */
    @POST("webservice/rest/server.php")
    fun getLessonAccessInfo(
        @Query("lessonid") lessonid: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentLessonAccessInfoResponse>

    /**
     * Sends two Int flags with the page lookup: review and returncontents. Both are written as
     * digits, so a caller passing 1 for returncontents sends returncontents=1.
     */
    @POST("webservice/rest/server.php")
    fun getLessonCoursePage(
        @Query("lessonid") lessonid: Long,
        @Query("pageid") pageid: Long,
        @Query("wstoken") wstoken: String,
        @Query("review") review: Int,
        @Query("returncontents") returncontents: Int,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<LessonCoursePageData>

    /**
     * Sends outoftime and review as Ints, in the order declared after the token. The reply is
     * parsed as ContentLessonFinishAttemptResponse.
     */
    @POST("webservice/rest/server.php")
    fun finishLessonAttempt(
        @Query("lessonid") lessonid: Long,
        @Query("wstoken") wstoken: String,
        @Query("outoftime") outoftime: Int,
        @Query("review") review: Int,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentLessonFinishAttemptResponse>

    // ── Book ───────────────────────────────────────────────────────────────────

    @POST("webservice/rest/server.php")
    fun getBook(
        @Query("bookid") bookid: Long,
        @Query("chapterid") chapterid: String,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentQuizViewedState>

    // ── Choice ─────────────────────────────────────────────────────────────────

    @POST("webservice/rest/server.php")
    fun getChoicesByCourses(
        @Query("courseids[0]") courseid: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentChoiceResponse>

    /**
     * Reads the options for one choice by choiceid. getChoiceResults below takes the same
     * arguments and differs only in its reply model.
     */
    @POST("webservice/rest/server.php")
    fun getChoiceOptions(
        @Query("choiceid") choiceid: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ChoiceOptionsResponse>

    /**
     * Takes the same arguments as getChoiceOptions. The reply is parsed as
     * ChoiceOptionsResultResponse.
     */
    @POST("webservice/rest/server.php")
    fun getChoiceResults(
        @Query("choiceid") choiceid: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ChoiceOptionsResultResponse>

    /**
     * Declares nothing but the map, so every query key must come from it, including the token, the
     * function name and any indexed answer keys. Retrofit appends the entries in the map's
     * iteration order.
     */
    @POST("webservice/rest/server.php")
    fun postChoiceAnswer(
        @QueryMap params: Map<String, String>
    ): Observable<ChoiceAnswersResponse>

    /**
     * Reads back the stored answers for a choice. It shares its reply model with postChoiceAnswer,
     * so both calls parse into ChoiceAnswersResponse.
     */
    @POST("webservice/rest/server.php")
    fun getChoiceAnswers(
        @Query("choiceid") choiceid: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ChoiceAnswersResponse>

    // ── Resource / Page / File ──────────────────────────────────────────────────

    @POST("webservice/rest/server.php")
    fun getResources(
        @Query("courseids[0]") courseid: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentResourceResponse>

    /**
     * Sends a single course id at index 0, the same pattern used by getResources and getFolders.
     * Asking for several courses would need extra indexed keys that this signature cannot carry.
     */
    @POST("webservice/rest/server.php")
    fun getPages(
        @Query("courseids[0]") courseid: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentPageResponse>

    /**
     * Lists folders for the course at courseids[0]. As with the resource and page calls, each call
     * carries exactly one course.
     */
    @POST("webservice/rest/server.php")
    fun getFolders(
        @Query("courseids[0]") courseid: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentFolderResponse>

    // ── LTI ────────────────────────────────────────────────────────────────────

    @POST("webservice/rest/server.php")
    fun getLti(
        @Query("toolid") toolid: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentLTIResponse>

    // ── Notifications ──────────────────────────────────────────────────────────

    @POST("webservice/rest/server.php")
    fun getNotifications(
        @Query("useridto") useridto: Long,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int,
        @Query("wstoken") wstoken: String,
        @Query("newestfirst") newestfirst: Int,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<NotificationsResponse>

    /**
     * Sends markallnotifications as an Int next to a single messageid. The reply is taken as a
     * plain String rather than a model, so the client's registered converter has to produce a
     * String from the body.
     */
    @POST("webservice/rest/server.php")
    fun markNotificationRead(
        @Query("userid") userid: Long,
        @Query("messageid") messageid: Long,
        @Query("wstoken") wstoken: String,
        @Query("markallnotifications") markallnotifications: Int,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<String>

    /**
     * Expects the reply body to convert directly to an Int: the count for the user named in
     * useridto.
     */
    @POST("webservice/rest/server.php")
    fun getUnreadNotificationCount(
        @Query("useridto") useridto: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<Int>

    /**
     * Registers a device for one user with a token string and a platform string. Both are query
     * values, so a long token lengthens the URL.
     */
    @POST("webservice/rest/server.php")
    fun registerNotificationDevice(
        @Query("userid") userid: Long,
        @Query("token") token: String,
        @Query("platform") platform: String,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<BaseResponse>

    /**
     * Carries the same user, token and platform as registerNotificationDevice, plus an action
     * string. Here wstoken sits between token and platform, so positional callers must not reuse
     * the other method's argument order.
     */
    @POST("webservice/rest/server.php")
    fun updateNotificationDevice(
        @Query("userid") userid: Long,
        @Query("token") token: String,
        @Query("wstoken") wstoken: String,
        @Query("platform") platform: String,
        @Query("action") action: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<BaseResponse>

    // ── Messaging ──────────────────────────────────────────────────────────────

    @POST("webservice/rest/server.php")
    fun getConversations(
        @Query("userid") userid: Long,
        @Query("type") type: Int,
        @Query("mergeself") mergeself: Int = 1,
        @Query("wstoken") wstoken: String = "",
        @Query("moodlewsrestformat") moodlewsrestformat: String = "json",
        @Query("wsfunction") wsfunction: String = "core_message_get_conversations"
    ): Observable<ConversationsResponse>

    /**
     * Places a single Long under conversationids[], so each call asks about one conversation even
     * though the key is array-shaped.
     */
    @POST("webservice/rest/server.php")
    fun getConversationsByIdList(
        @Query("userid") userid: Long,
        @Query("conversationids[]") conversationids: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<List<BaseResponse>>

    /**
     * Holds one id per call under the array key conversations[], as getConversationsByIdList does.
     * Deleting several conversations takes several calls.
     */
    @POST("webservice/rest/server.php")
    fun deleteConversations(
        @Query("userid") userid: Long,
        @Query("conversations[]") conversations: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<List<BaseResponse>>

    /**
     * Deletes by a scalar conversationid key instead of the conversations[] array used just above.
     * Both take the user id alongside.
     */
    @POST("webservice/rest/server.php")
    fun deleteConversation(
        @Query("userid") userid: Long,
        @Query("conversationid") conversationid: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<BaseResponse>

    /**
     * Reads the messages of one conversation. newest and timefrom are non-null Ints, so both keys
     * are always present in the query; a timefrom of 0 is sent as timefrom=0 rather than left out.
     */
    @POST("webservice/rest/server.php")
    fun getConversationMessages(
        @Query("currentuserid") currentuserid: Long,
        @Query("convid") convid: Long,
        @Query("newest") newest: Int,
        @Query("timefrom") timefrom: Int,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ConversationItem>

    /**
     * Posts a single message, with its text under messages[0][text], into one conversation. The
     * reply is read as a list of message items.
     */
    @POST("webservice/rest/server.php")
    fun sendConversationMessage(
        @Query("conversationid") conversationid: Long,
        @Query("messages[0][text]") text: String,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<List<ConversationMessageItem>>

    /**
     * Lists the members of one conversation as seen by userid.
     */
    @POST("webservice/rest/server.php")
    fun getConversationMembers(
        @Query("userid") userid: Long,
        @Query("conversationid") conversationid: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<List<ConversationMemberItem>>

    /**
     * Sends eight Int parameters with every call: two include flags, a member limit and offset, a
     * message limit and offset, and an ordering flag. None is nullable or defaulted, so the caller
     * must choose a value for each.
     */
    @POST("webservice/rest/server.php")
    fun getConversationWithUser(
        @Query("userid") userid: Long,
        @Query("otheruserid") otheruserid: Long,
        @Query("includecontactrequests") includecontactrequests: Int,
        @Query("includeprivacyinfo") includeprivacyinfo: Int,
        @Query("memberlimit") memberlimit: Int,
        @Query("memberoffset") memberoffset: Int,
        @Query("messagelimit") messagelimit: Int,
        @Query("messageoffset") messageoffset: Int,
        @Query("newestmessagesfirst") newestmessagesfirst: Int,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ConversationItem>

    /**
     * Fills userids[] with one Long, so member info is fetched for a single user relative to
     * referenceuserid. Both include flags are Ints.
     */
    @POST("webservice/rest/server.php")
    fun getMembersInfo(
        @Query("referenceuserid") referenceuserid: Long,
        @Query("userids[]") userids: Long,
        @Query("includecontactrequests") includecontactrequests: Int,
        @Query("includeprivacyinfo") includeprivacyinfo: Int,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<List<ConversationMemberItem>>

    /**
     * Sends a pair of user ids, userid and requesteduserid, and reads the reply as a list of
     * BaseResponse.
     */
    @POST("webservice/rest/server.php")
    fun getContactStatus(
        @Query("userid") userid: Long,
        @Query("requesteduserid") requesteduserid: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<List<BaseResponse>>

    /**
     * Checks one conversation per call, placed under the array key conversations[], for the given
     * userid.
     */
    @POST("webservice/rest/server.php")
    fun getConversationsStatus(
        @Query("userid") userid: Long,
        @Query("conversations[]") conversations: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<List<BaseResponse>>

    /**
     * Expects an Int body holding the unread message count for useridto. It has the same shape as
     * getUnreadNotificationCount.
     */
    @POST("webservice/rest/server.php")
    fun getUnreadMessageCount(
        @Query("useridto") useridto: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<Int>

    /**
     * Has the same parameters as getContactStatus. Which server function runs depends only on the
     * wsfunction argument.
     */
    @POST("webservice/rest/server.php")
    fun getUserContactRequests(
        @Query("userid") userid: Long,
        @Query("requesteduserid") requesteduserid: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<List<BaseResponse>>

    /**
     * Asks the user to become a contact of the current user (core_message_create_contacts).
     */
    @POST("webservice/rest/server.php")
    fun createContacts(
        @Query("userids[0]") userid: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<List<BaseResponse>>

    /**
     * Takes only the user id, with no conversation id, unlike getConversationMembers.
     */
    @POST("webservice/rest/server.php")
    fun getUserConversationMembers(
        @Query("userid") userid: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<List<ConversationMemberItem>>

    /**
     * Asks for the presence of one user, whose single Long id is placed under userids[].
     */
    @POST("webservice/rest/server.php")
    fun getUsersPresence(
        @Query("userids[]") userids: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<List<BaseResponse>>

    /**
     * Declares search as nullable. Retrofit leaves a null query value out, so passing null sends
     * no search key at all. limitnum and limitfrom are Ints sent exactly as given.
     */
    @POST("webservice/rest/server.php")
    fun searchConversationMessages(
        @Query("userid") userid: Long,
        @Query("search") search: String?,
        @Query("limitnum") limitnum: Int,
        @Query("limitfrom") limitfrom: Int,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ConversationSearchMessagesResponse>

    /**
     * Handles a nullable search the same way as searchConversationMessages: a null search leaves
     * the key out of the URL. limitnum and limitfrom travel as given.
     */
    @POST("webservice/rest/server.php")
    fun searchContacts(
        @Query("userid") userid: Long,
        @Query("search") search: String?,
        @Query("limitnum") limitnum: Int,
        @Query("limitfrom") limitfrom: Int,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ConversationSearchContactsResponse>

    /**
     * Sends one message to a user by id, with both keys at index 0 of messages. Unlike
     * sendConversationMessage, it needs no conversation id.
     */
    @POST("webservice/rest/server.php")
    fun sendMessageToUser(
        @Query("messages[0][touserid]") touserid: Long,
        @Query("messages[0][text]") text: String,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<List<ConversationMessageByUserIdResponse>>

    // ── Dashboard ──────────────────────────────────────────────────────────────

    @POST("webservice/rest/server.php")
    fun getCalendarEvents(
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("timesortfrom") timesortfrom: Long,
        @Query("wsfunction") wsfunction: String
    ): Observable<CalendarEventsResponse>

    /**
     * Sends month and year as Ints, passed unchanged next to a course id.
     */
    @POST("webservice/rest/server.php")
    fun getMonthlyCalendarEvents(
        @Query("courseid") courseid: Long,
        @Query("month") month: Int,
        @Query("year") year: Int,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<CalendarMonthlyResponse>

    /**
     * Needs only the token, format and function name, and parses the reply as a list.
     */
    @POST("webservice/rest/server.php")
    fun getRecentlyAccessedCourses(
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<List<RecentlyAccessedItemResponse>>

    // ── User ───────────────────────────────────────────────────────────────────

    @POST("webservice/rest/server.php")
    fun updateUserPhoto(
        @Query("userid") userid: Long,
        @Query("draftitemid") draftitemid: Long,
        @Query("delete") delete: Int,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<UpdateProfilePictureResponse>

    /**
     * Asks for one user in one course through userlist[0][userid] and userlist[0][courseid]. The
     * shared index 0 keeps the two ids in the same list entry.
     */
    @POST("webservice/rest/server.php")
    fun getCourseUserProfiles(
        @Query("userlist[0][userid]") userid: Long,
        @Query("userlist[0][courseid]") courseid: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<List<UserResponse>>

    /**
     * Lets the map supply the lookup values under whatever keys the caller builds, and Retrofit
     * places them before wstoken in the query. field is sent as its own key.
     */
    @POST("webservice/rest/server.php")
    fun getUsersByField(
        @QueryMap values: Map<String, String>,
        @Query("wstoken") wstoken: String,
        @Query("field") field: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<List<UserResponse>>

    /**
     * Offers a single-value form of getUsersByField: the id goes under values[0], field defaults
     * to id, format to json and the function name to a fixed string. A Kotlin caller may therefore
     * pass just the id and token. Kotlin fills in these defaults at the call site before Retrofit
     * sees the arguments.
     */
    @POST("webservice/rest/server.php")
    fun getUserById(
        @Query("values[0]") userid: Long,
        @Query("wstoken") wstoken: String = "",
        @Query("field") field: String = "id",
        @Query("moodlewsrestformat") moodlewsrestformat: String = "json",
        @Query("wsfunction") wsfunction: String = "core_user_get_users_by_field"
    ): Observable<List<UserResponse>>

    /**
     * Sends one option pair at index 0 with a String value. The course id is a Long.
     */
    @POST("webservice/rest/server.php")
    fun getEnrolledUsers(
        @Query("courseid") courseid: Long,
        @Query("wstoken") wstoken: String,
        @Query("options[0][name]") optionName: String,
        @Query("options[0][value]") optionValue: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<List<UserResponse>>

    // ── Grades ─────────────────────────────────────────────────────────────────

    @POST("webservice/rest/server.php")
    fun getGradeListCourses(
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<GradesCoursesResponse>

    /**
     * Fetches grades for one user in one course. Both ids are Longs.
     */
    @POST("webservice/rest/server.php")
    fun getGradeModules(
        @Query("courseid") courseid: Long,
        @Query("userid") userid: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<GradesModulesResponse>

    // ── Site ───────────────────────────────────────────────────────────────────

    @POST("lib/ajax/service.php?info=tool_mobile_get_public_config")
    fun getPublicConfig(
        @Body params: String
    ): Observable<List<PublicConfigItem>>

    /**
     * Sends only the token, format and function name, with no user id.
     */
    @POST("webservice/rest/server.php")
    fun getSiteInfo(
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<SiteInfoResponse>

    /**
     * Takes cmidpathlist as a single String, so the caller must encode any list into it before the
     * call.
     */
    @POST("webservice/rest/server.php")
    fun getImageFullUrls(
        @Query("cmidpathlist") cmidpathlist: String,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ImageFullUrlResponse>

    // ── Glossary ───────────────────────────────────────────────────────────────

    @POST("webservice/rest/server.php")
    fun getGlossariesByCourses(
        @Query("courseids[0]") courseid: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentGlossaryResponse>

    /**
     * Uses the key id, not glossaryid, for the glossary. letter, from and limit are sent
     * unchanged, so a caller paging by 20 would send from=0 and then from=20.
     */
    @POST("webservice/rest/server.php")
    fun getGlossaryEntries(
        @Query("id") glossaryid: Long,
        @Query("wstoken") wstoken: String,
        @Query("letter") letter: String,
        @Query("from") from: Int,
        @Query("limit") limit: Int,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentGlossaryEntriesResponse>

    /**
     * Inserts the map between wstoken and definitionformat, and it may add any number of extra
     * keys. The two Boolean settings are written with toString, so true is sent as
     * moodlewssettingfilter=true.
     */
    @POST("webservice/rest/server.php")
    fun addGlossaryEntry(
        @Query("glossaryid") glossaryid: Long,
        @Query("concept") concept: String,
        @Query("definition") definition: String,
        @Query("wstoken") wstoken: String,
        @QueryMap fileItemId: Map<String, String>,
        @Query("definitionformat") definitionformat: Int,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("moodlewssettingfilter") moodlewssettingfilter: Boolean,
        @Query("moodlewssettingfileurl") moodlewssettingfileurl: Boolean,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentGlossaryAddEntryResponse>

    // ── Course Modules ─────────────────────────────────────────────────────────

    @POST("webservice/rest/server.php")
    fun getCourseModule(
        @Query("cmid") cmid: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<CourseModuleResponse>

    /**
     * Lists the course modules of a course as a plain JSON array. getCourseModule above instead
     * parses a CourseModuleResponse for one cmid.
     */
    @POST("webservice/rest/server.php")
    fun getCourseModules(
        @Query("courseid") courseid: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<List<CourseModule>>

    // ── Quiz Attempt Processing ────────────────────────────────────────────────

    @POST("webservice/rest/server.php")
    fun finishQuizAttempt(
        @Query("attemptid") attemptid: Long,
        @QueryMap params: Map<String, String>,
        @Query("timeup") timeup: Int,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentQuizAttemptProcessState>

    // ── Component Calls ────────────────────────────────────────────────────────

    @POST("webservice/rest/server.php")
    fun invokeCustomComponent(
        @Query("args[0][value]") arg0Value: Long,
        @Query("args[1][value]") arg1Value: Long,
        @Query("args[2][value]") arg2Value: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("component") component: String,
        @Query("method") method: String,
        @Query("args[0][name]") arg0Name: String,
        @Query("args[1][name]") arg1Name: String,
        @Query("args[2][name]") arg2Name: String,
        @Query("args[3][name]") arg3Name: String,
        @Query("args[3][value]") arg3Value: Int,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentOtherDataResponse>

    /**
     * Three args pairs: a Long at index 0, an Int at index 1 and a Long at index 2.
     */
    @POST("webservice/rest/server.php")
    fun invokeComponentShort(
        @Query("args[0][value]") arg0Value: Long,
        @Query("args[2][value]") arg2Value: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("component") component: String,
        @Query("method") method: String,
        @Query("args[0][name]") arg0Name: String,
        @Query("args[1][name]") arg1Name: String,
        @Query("args[1][value]") arg1Value: Int,
        @Query("args[2][name]") arg2Name: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentOtherDataResponse>

    // ── Submit Form ────────────────────────────────────────────────────────────

    @POST("webservice/rest/server.php")
    fun submitForm(
        @QueryMap params: Map<String, String>,
        @Query("wstoken") wstoken: String?,
        @Query("moodlewsrestformat") moodlewsrestformat: String?
    ): Observable<BaseResponse>

    // ── Auth ───────────────────────────────────────────────────────────────────

    /**
     * Requests a web service token from login/token.php.
     */
    @FormUrlEncoded
    @POST("login/token.php")
    fun login(
        @Query("username") username: String,
        @Field("password") password: String,
        @Query("service") service: String = "moodle_mobile_app"
    ): Observable<LoginResponse>

    // ── Invoke / Component Actions ──────────────────────────────────────────────

    @POST("webservice/rest/server.php")
    fun invokeComponentAction7(
        @Query("args[0][value]") arg0Value: Long,
        @Query("args[2][value]") arg2Value: Long,
        @Query("args[3][value]") arg3Value: Long,
        @Query("args[4][value]") arg4Value: String,
        @QueryMap optionsMap: Map<String, String>,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("component") component: String,
        @Query("method") method: String,
        @Query("args[0][name]") arg0Name: String,
        @Query("args[1][name]") arg1Name: String,
        @Query("args[1][value]") arg1Value: Int,
        @Query("args[2][name]") arg2Name: String,
        @Query("args[3][name]") arg3Name: String,
        @Query("args[4][name]") arg4Name: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentOtherDataResponse>

    /**
     * Sends five args pairs at indices 0 to 4: a String value at 0, an Int at 1, a Long at 2 and
     * Ints at 3 and 4. Values 0, 2, 3 and 4 are declared ahead of the token, while value 1 comes
     * right after its name.
     */
    @POST("webservice/rest/server.php")
    fun invokeComponentAction6(
        @Query("args[0][value]") arg0Value: String,
        @Query("args[2][value]") arg2Value: Long,
        @Query("args[3][value]") arg3Value: Int,
        @Query("args[4][value]") arg4Value: Int,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("component") component: String,
        @Query("method") method: String,
        @Query("args[0][name]") arg0Name: String,
        @Query("args[1][name]") arg1Name: String,
        @Query("args[1][value]") arg1Value: Int,
        @Query("args[2][name]") arg2Name: String,
        @Query("args[3][name]") arg3Name: String,
        @Query("args[4][name]") arg4Name: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentOtherDataResponse>

    /**
     * Sends six args pairs. The Long values at indices 3 to 5 are declared first, and the String,
     * Int and String values at 0, 1 and 2 sit next to their names. invokeComponentAction4 below
     * has exactly the same parameter list.
     */
    @POST("webservice/rest/server.php")
    fun invokeComponentAction8(
        @Query("args[3][value]") arg3Value: Long,
        @Query("args[4][value]") arg4Value: Long,
        @Query("args[5][value]") arg5Value: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("component") component: String,
        @Query("method") method: String,
        @Query("args[0][name]") arg0Name: String,
        @Query("args[0][value]") arg0Value: String,
        @Query("args[1][name]") arg1Name: String,
        @Query("args[1][value]") arg1Value: Int,
        @Query("args[2][name]") arg2Name: String,
        @Query("args[2][value]") arg2Value: String,
        @Query("args[3][name]") arg3Name: String,
        @Query("args[4][name]") arg4Name: String,
        @Query("args[5][name]") arg5Name: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentOtherDataResponse>

    /**
     * Has the same parameters, keys and order as invokeComponentAction8, so the two build
     * identical requests for identical arguments. Only the method name differs.
     */
    @POST("webservice/rest/server.php")
    fun invokeComponentAction4(
        @Query("args[3][value]") arg3Value: Long,
        @Query("args[4][value]") arg4Value: Long,
        @Query("args[5][value]") arg5Value: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("component") component: String,
        @Query("method") method: String,
        @Query("args[0][name]") arg0Name: String,
        @Query("args[0][value]") arg0Value: String,
        @Query("args[1][name]") arg1Name: String,
        @Query("args[1][value]") arg1Value: Int,
        @Query("args[2][name]") arg2Name: String,
        @Query("args[2][value]") arg2Value: String,
        @Query("args[3][name]") arg3Name: String,
        @Query("args[4][name]") arg4Name: String,
        @Query("args[5][name]") arg5Name: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentOtherDataResponse>

    @Headers("Content-Type: application/html")
    @GET
    fun invokeComponentAction3(
        @Url  url: String,
        @Query("token") token: String
    ): Observable<String>

    /**
     * Sends two args pairs: a Long value at index 0 and an Int value at index 1. Component and
     * method go as separate keys.
     */
    @POST("webservice/rest/server.php")
    fun invokeComponentAction0(
        @Query("args[0][value]") arg0Value: Long,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("component") component: String,
        @Query("method") method: String,
        @Query("args[0][name]") arg0Name: String,
        @Query("args[1][name]") arg1Name: String,
        @Query("args[1][value]") arg1Value: Int,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentOtherDataResponse>

    /**
     * Takes both args values as Strings, so the caller must turn any number into text. The names
     * for indices 0 and 1 come after the component and method.
     */
    @POST("webservice/rest/server.php")
    fun invokeComponentWithTextArgs(
        @Query("args[0][value]") arg0Value: String,
        @Query("args[1][value]") arg1Value: String,
        @Query("wstoken") wstoken: String,
        @Query("moodlewsrestformat") moodlewsrestformat: String,
        @Query("component") component: String,
        @Query("method") method: String,
        @Query("args[0][name]") arg0Name: String,
        @Query("args[1][name]") arg1Name: String,
        @Query("wsfunction") wsfunction: String
    ): Observable<ContentOtherDataResponse>

    // ── File Upload ─────────────────────────────────────────────────────────────

    @Multipart
    @POST("webservice/upload.php")
    fun uploadFile(
        @Part("itemid") itemid: RequestBody,
        @Part("filearea") filearea: RequestBody,
        @Part("token") token: RequestBody,
        @Part attachment: MultipartBody.Part,
    ): Observable<List<UploadFileData>>

}
