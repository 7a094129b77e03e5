/*
 * Shows one assignment with the learner's submission, grade and feedback. Two observers are
 * registered in onAttach and use the fragment as their lifecycle owner. The assignment observer
 * stores the AssignmentData, draws the intro, due date and materials, and then passes the course
 * and assignment ids to the submission view model. The submission status observer is built in
 * onAttach but is registered only at the end of onViewCreated, after the submitted-files list is
 * set up. It reads the stored assignment to draw attempts, timing, status, grading, feedback and
 * submitted content. onActivityResult reloads the status after a successful submit, so the same
 * observer redraws the screen.
 */
package app.content

import io.reactivex.Observable
import org.jsoup.Jsoup
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.FileDownloader
import app.analytics.SessionStore
import app.analytics.TokenUrlEmitter
import app.di.AppComponent
import app.ui.adapter.ContentFileAdapter
import app.ui.adapter.HtmlUtils
import com.getsmarter.onlinecampus.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import com.squareup.picasso.Picasso
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.AssignmentData
import com.ixletix.online.campus.data.model.ContentAssignSubmissionStatusResponse
import com.ixletix.online.campus.data.model.ContentFileItem
import com.ixletix.online.campus.data.model.UserResponse
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.LoadState
import com.ixletix.online.campus.utils.Utils
import viewmodel.AssignmentSubmissionViewModel
import viewmodel.CourseModuleViewModel
import java.util.Locale

class AssignmentDetailFragment : BaseFragment() {

    /**
     * Taken from the host activity's ViewModelProvider, so every fragment of that activity shares
     * the same instance. Its statusLiveData supplies the AssignmentData for this screen.
     */
    private var assignmentViewModel: CourseModuleViewModel? = null
    /**
     * Also scoped to the host activity. It supplies the submission status and the grader profile,
     * and it holds the assignmentId that onActivityResult reloads.
     */
    var submissionViewModel: AssignmentSubmissionViewModel? = null
    /**
     * Set only by the statusLiveData observer, and read by the status observer. While it is null,
     * the status observer falls back to reopen method "none", no maximum attempts, no due date and
     * no start date.
     */
    private var assignment: AssignmentData? = null
    /**
     * Created on the first emission that carries feedback files, then reused. Later emissions only
     * replace its list.
     */
    private var feedbackFilesAdapter: ContentFileAdapter? = null
    /**
     * Built in onViewCreated before the status observer is registered, so status emissions can
     * push submitted files into it.
     */
    private var fileSubmissionAdapter: ContentFileAdapter? = null
    /**
     * A single list owned by the fragment. Each status emission with a "submission_files" area
     * clears and refills it before handing it to fileSubmissionAdapter.
     */
    private val submissionFiles = arrayListOf<ContentFileItem>()
    /**
     * Assigned in init. Its token is added to feedback HTML, online text and download URLs, and an
     * empty string is passed when there is no token.
     */
    val dataStorageHelper: SessionStore
    private val picasso: Picasso
    /**
     * Stays -1 only when the fragment has no arguments. If the arguments lack ARG_COURSE_ID,
     * Bundle.getLong returns 0 instead.
     */
    var courseId: Long = -1
    /**
     * A deferred registration. viewLifecycleOwner cannot be used until the view exists, so the
     * observer is only built here. It is invoked after each onViewCreated, which binds a new
     * observer to each new view's lifecycle.
     */
    private var observeSubmissionStatus: (() -> Unit)? = null

    override fun getLayoutResId(): Int {
        return R.layout.fragment_content_assign
    }

    /**
     * Results other than RESULT_OK, such as a cancelled submit screen, leave the current display
     * untouched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // After a submission, the status is reloaded for the assignment id the view model already
        // holds, so the status observer redraws everything.
        if (requestCode == ASSIGNMENT_SUBMIT_REQUEST_CODE) {
            submissionViewModel?.loadSubmissionStatus(submissionViewModel!!.assignmentId)
        }
    }

    /**
     * Observers are registered here with the fragment as lifecycle owner, except the submission
     * status observer, which is prepared here and registered with the view's lifecycle in
     * onViewCreated. Their handlers call requireView(), so they rely on emissions arriving while
     * the view exists.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Read on every attach. A new fragment instance therefore picks the id up from its
        // arguments before any observer runs.
        arguments?.let {
            courseId = it.getLong("ARG_COURSE_ID")
        }
        // If the fragment is not attached to an activity, both view models stay null. Every later
        // ?. call on them then does nothing, and no observer is registered.
        activity?.let {
            assignmentViewModel = ViewModelProvider(it).get(CourseModuleViewModel::class.java)
        }
        activity?.let {
            submissionViewModel = ViewModelProvider(it).get(AssignmentSubmissionViewModel::class.java)
        }
        observeSubmissionStatus = {
        submissionViewModel?.submissionStatus?.observe(viewLifecycleOwner, Observer {
            // LOADING shows the overlay and ERROR hides it. SUCCESS redraws every section from the
            // response and then hides the overlay.
            when (it.status) {
                LoadState.SUCCESS -> {
                    val response = it.data
                    // A response without lastAttempt leaves every section as it was. Only the
                    // progress overlay is hidden at the end of the SUCCESS branch.
                    if (response != null && response.lastAttempt != null) {
                        val lastAttempt = response.lastAttempt!!
                        val feedback = response.feedback
                        val submission = lastAttempt.assignSubmission
                        // The status is trimmed and lowercased before comparison, so " Submitted "
                        // becomes "submitted". A missing submission or status is treated as "new".
                        val submissionStatusCode = submission?.status?.trim()?.toLowerCase() ?: "new"
                        // Attempts are shown only when reopening is possible. Both a "none" method
                        // and a missing assignment hide the row.
                        val attemptReopenMethod = assignment?.attemptReopenMethod ?: "none"
                        if (attemptReopenMethod == "none") {
                            requireView().findViewById<LinearLayout>(R.id.attemptNumberLayout).visibility = View.GONE
                        } else {
                            // A max of -1 selects the string without a maximum. The server's
                            // attempt number is shifted by one for display, so attemptNumber 2
                            // with maxAttempts 5 passes 3 and 5 to assign_attempt_number_with_max.
                            val maxAttempts = assignment?.maxAttempts ?: -1
                            val attemptNumber = (submission?.attemptNumber ?: 0) + 1
                            if (maxAttempts == -1) {
                                requireView().findViewById<AppCompatTextView>(R.id.attemptNumberTextView).text = getString(R.string.assign_attempt_number, attemptNumber)
                            } else {
                                requireView().findViewById<AppCompatTextView>(R.id.attemptNumberTextView).text = getString(R.string.assign_attempt_number_with_max, attemptNumber, maxAttempts)
                            }
                            requireView().findViewById<LinearLayout>(R.id.attemptNumberLayout).visibility = View.VISIBLE
                        }
                        // The extension date is in seconds and is multiplied by 1000 for
                        // formatDateTime. A null or zero value hides the row.
                        if ((lastAttempt.extensionDueDate ?: 0L) > 0) {
                            requireView().findViewById<AppCompatTextView>(R.id.extensionDueDateTextView).text = Utils.formatDateTime(1000 * (lastAttempt.extensionDueDate ?: 0L))
                            requireView().findViewById<LinearLayout>(R.id.extensionDueDateLayout).visibility = View.VISIBLE
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.extensionDueDateLayout).visibility = View.GONE
                        }
                        // Milliseconds, or 0 when there is no submission or no modification time.
                        // The timing texts below compare this value against the due date.
                        val submissionTime = 1000 * (submission?.timeModified ?: 0L)
                        // The last-modified row appears only for a real submission. "new" hides it
                        // even if a time is present.
                        if (submissionStatusCode != "new" && submissionTime > 0) {
                            requireView().findViewById<AppCompatTextView>(R.id.lastModifiedTextView).text = Utils.formatDateTime(submissionTime)
                            requireView().findViewById<LinearLayout>(R.id.lastModifiedLayout).visibility = View.VISIBLE
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.lastModifiedLayout).visibility = View.GONE
                        }
                        // Both views are reset to their defaults on every emission. Views keep
                        // their state across emissions, and the branches below only switch off
                        // what does not apply.
                        val addSubmissionTextView = requireView().findViewById<MaterialButton>(R.id.addSubmissionButton)
                        addSubmissionTextView.visibility = View.VISIBLE
                        val noSubmissionTextView = requireView().findViewById<AppCompatTextView>(R.id.noSubmissionTextView)
                        noSubmissionTextView.visibility = View.GONE

                        // Order matters. A non-editable attempt hides the button whatever its
                        // status. "new" shows the add label plus the no-submission hint, and any
                        // other status shows the edit label.
                        if (!lastAttempt.isEditable) {
                            addSubmissionTextView.visibility = View.GONE
                        } else if (submissionStatusCode == "new") {
                            addSubmissionTextView.setText(R.string.assign_add_submission)
                            noSubmissionTextView.visibility = View.VISIBLE
                        } else {
                            addSubmissionTextView.setText(R.string.assign_edit_submission)
                        }
                        val submissionStatusText: String
                        val submissionStatusColor: Int
                        // Known codes map to localized strings and colours. Unknown codes are
                        // shown as they are, capitalised with the default locale, so "reopened"
                        // becomes "Reopened" in grey.
                        when (submissionStatusCode) {
                            "draft" -> {
                                submissionStatusText = getString(R.string.assign_submission_draft)
                                submissionStatusColor = R.color.partiallyCorrectColor
                            }
                            "submitted" -> {
                                submissionStatusText = getString(R.string.assign_submission_submitted)
                                submissionStatusColor = R.color.successColor
                            }
                            "new" -> {
                                submissionStatusText = getString(R.string.assign_submission_new)
                                submissionStatusColor = R.color.subtitleColor
                            }
                            else -> {
                                submissionStatusText = submissionStatusCode.capitalize(Locale.getDefault())
                                submissionStatusColor = R.color.subtitleColor
                            }
                        }

                        val gradingStatusText: String
                        val gradingStatusColor: Int
                        // Normalised in the same way as the submission status. The fallback text
                        // further down capitalises the raw gradingStatus instead, so an unknown
                        // value keeps its original spacing and case.
                        val gradingStatusCode = lastAttempt.gradingStatus.trim().toLowerCase()
                        // The due date in effect: a positive extension date wins over the
                        // assignment's due date. Both are in seconds, so an extension of 1,000
                        // seconds gives 1,000,000 ms here.
                        val dueDate = 1000 * if ((lastAttempt.extensionDueDate ?: 0L) > 0) (lastAttempt.extensionDueDate ?: 0L) else (assignment?.dueDate ?: 0L)
                        if (dueDate > 0) {
                            val timeRemainingText: String
                            val timeRemainingColor: Int
                            val timeDiff: Long
                            timeDiff = dueDate - System.currentTimeMillis()
                            // Once the due date has passed, the text depends on the status. For an
                            // unsubmitted attempt it shows "passed" in grey when submissions are
                            // disabled, or the overdue time in red when they are still enabled. A
                            // submitted attempt gets a submitted-early or submitted-late text.
                            if (timeDiff <= 0) {
                                if (submissionStatusCode != "submitted") {
                                    if (!lastAttempt.isSubmissionEnabled) {
                                        timeRemainingText = getString(R.string.assign_due_date_passed)
                                        timeRemainingColor = R.color.subtitleColor
                                    } else {
                                        timeRemainingText = getString(R.string.assign_remaining_overdue, HtmlUtils.formatTimeDiff(dueDate, System.currentTimeMillis()))
                                        timeRemainingColor = R.color.destroyColor
                                    }
                                } else {
                                    // Equality counts as early. For example, a submission at
                                    // 10,000 ms against a due date of 10,000 ms passes (10,000,
                                    // 10,000) to formatTimeDiff and is drawn grey.
                                    if (submissionTime <= dueDate) {
                                        timeRemainingText = getString(R.string.assign_remaining_submitted_early, HtmlUtils.formatTimeDiff(submissionTime, dueDate))
                                        timeRemainingColor = R.color.subtitleColor
                                    } else {
                                        timeRemainingText = getString(R.string.assign_remaining_submitted_late, HtmlUtils.formatTimeDiff(dueDate, submissionTime))
                                        timeRemainingColor = R.color.destroyColor
                                    }
                                }
                            } else {
                                // While the due date is still ahead, the remaining time is shown
                                // in grey even for an attempt already submitted. The early/late
                                // comparison happens only after the due date.
                                timeRemainingText = HtmlUtils.formatTimeDiff(System.currentTimeMillis(), dueDate)
                                timeRemainingColor = R.color.subtitleColor
                            }
                            // An empty string from the time formatting hides the whole row instead
                            // of showing an icon with blank text.
                            if (timeRemainingText.isEmpty()) {
                                requireView().findViewById<LinearLayout>(R.id.timeRemainingLayout).visibility = View.GONE
                            } else {
                                requireView().findViewById<AppCompatTextView>(R.id.timeRemainingTextView).text = timeRemainingText
                                // SRC_IN tints the clock icon with the chosen colour, so red marks
                                // overdue or late and grey marks everything else.
                                requireView().findViewById<AppCompatImageView>(R.id.timeRemainingImageView).setColorFilter(ContextCompat.getColor(safeContext, timeRemainingColor), android.graphics.PorterDuff.Mode.SRC_IN)
                                requireView().findViewById<LinearLayout>(R.id.timeRemainingLayout).visibility = View.VISIBLE
                            }
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.timeRemainingLayout).visibility = View.GONE
                        }
                        // The status text set here may be overwritten further down with the
                        // "without submission" text. That happens for a "new" attempt whose
                        // submission is disabled.
                        requireView().findViewById<AppCompatImageView>(R.id.submissionStatusImageView).setColorFilter(ContextCompat.getColor(safeContext, submissionStatusColor), android.graphics.PorterDuff.Mode.SRC_IN)
                        requireView().findViewById<AppCompatTextView>(R.id.submissionStatusTextView).text = submissionStatusText
                        // Only "released" is drawn green. Every other grading state, known or
                        // unknown, uses the subtitle colour.
                        when (gradingStatusCode) {
                            "notmarked" -> {
                                gradingStatusText = getString(R.string.assign_grading_not_marked)
                                gradingStatusColor = R.color.subtitleColor
                            }
                            "readyforreview" -> {
                                gradingStatusText = getString(R.string.assign_grading_complete)
                                gradingStatusColor = R.color.subtitleColor
                            }
                            "released" -> {
                                gradingStatusText = getString(R.string.assign_grading_released)
                                gradingStatusColor = R.color.successColor
                            }
                            "readyforrelease" -> {
                                gradingStatusText = getString(R.string.assign_grading_ready_for_release)
                                gradingStatusColor = R.color.subtitleColor
                            }
                            "inreview" -> {
                                gradingStatusText = getString(R.string.assign_grading_in_review)
                                gradingStatusColor = R.color.subtitleColor
                            }
                            "inmarking" -> {
                                gradingStatusText = getString(R.string.assign_grading_in_marking)
                                gradingStatusColor = R.color.subtitleColor
                            }
                            "notgraded" -> {
                                gradingStatusText = getString(R.string.assign_grading_not_graded)
                                gradingStatusColor = R.color.subtitleColor
                            }
                            else -> {
                                gradingStatusText = lastAttempt.gradingStatus.capitalize(Locale.getDefault())
                                gradingStatusColor = R.color.subtitleColor
                            }
                        }
                        requireView().findViewById<AppCompatImageView>(R.id.gradingStatusImageView).setColorFilter(ContextCompat.getColor(safeContext, gradingStatusColor), android.graphics.PorterDuff.Mode.SRC_IN)
                        requireView().findViewById<AppCompatTextView>(R.id.gradingStatusTextView).text = gradingStatusText
                        requireView().findViewById<LinearLayout>(R.id.submissionStatusLayout).visibility = View.VISIBLE
                        // Rebound on every emission. It is cleared again further down when nothing
                        // was submitted or submission is disabled.
                        addSubmissionTextView.setOnClickListener(AssignSubmitClickListener(this))
                        // isGraded is compared with true, so a null flag counts as not graded and
                        // hides the whole grade section.
                        if (lastAttempt.isGraded == true && feedback != null) {
                            if (feedback.gradeForDisplay != null) {
                                // The grade is delivered as HTML; criteria elements enable the criteria view
                                val gradeDocument = Jsoup.parse(feedback.gradeForDisplay)
                                // Any element with the "criterion" class makes the criteria link
                                // available, and that link opens the grade listener with this
                                // feedback.
                                val criteria = gradeDocument.getElementsByClass("criterion")
                                if (criteria.isNotEmpty()) {
                                    requireView().findViewById<AppCompatTextView>(R.id.gradingCriteriaTextView).setOnClickListener(AssignGradeClickListener(this, feedback))
                                    requireView().findViewById<LinearLayout>(R.id.gradingCriteriaLayout).visibility = View.VISIBLE
                                } else {
                                    requireView().findViewById<LinearLayout>(R.id.gradingCriteriaLayout).visibility = View.GONE
                                }
                                val body = gradeDocument.body()
                                // ownText keeps only the body's direct text and drops text nested
                                // in child elements. For "<body>8 / 10<div
                                // class='criterion'>A</div></body>" the grade shown is "8 / 10".
                                requireView().findViewById<AppCompatTextView>(R.id.gradeTextView).text = body.ownText()
                            } else {
                                requireView().findViewById<LinearLayout>(R.id.gradingCriteriaLayout).visibility = View.GONE
                                requireView().findViewById<AppCompatTextView>(R.id.gradeTextView).text = "-"
                            }
                            // The graded date is taken from the first positive value among
                            // feedback.gradedDate, grade.timeModified and grade.timeCreated. Each
                            // is in seconds and is multiplied by 1000.
                            if (feedback.gradedDate > 0) {
                                requireView().findViewById<AppCompatTextView>(R.id.gradedOnTextView).text = Utils.formatDateTime(feedback.gradedDate * 1000)
                                requireView().findViewById<LinearLayout>(R.id.gradeOnLayout).visibility = View.VISIBLE
                            } else if (feedback.grade?.timeModified ?: 0L > 0) {
                                requireView().findViewById<AppCompatTextView>(R.id.gradedOnTextView).text = Utils.formatDateTime(1000 * (feedback.grade?.timeModified ?: 0L))
                                requireView().findViewById<LinearLayout>(R.id.gradeOnLayout).visibility = View.VISIBLE
                            } else if (feedback.grade?.timeCreated ?: 0L > 0) {
                                requireView().findViewById<AppCompatTextView>(R.id.gradedOnTextView).text = Utils.formatDateTime(1000 * (feedback.grade?.timeCreated ?: 0L))
                                requireView().findViewById<LinearLayout>(R.id.gradeOnLayout).visibility = View.VISIBLE
                            } else {
                                requireView().findViewById<LinearLayout>(R.id.gradeOnLayout).visibility = View.GONE
                            }

                            var files: List<ContentFileItem>? = null
                            var feedbackComment = ""

                            // Scans every feedback plugin. For comments, the text of the first
                            // editor field is kept, and a later plugin with text overwrites an
                            // earlier one. For files, the last non-empty "feedback_files" area
                            // wins, and empty areas leave files null.
                            feedback.plugins.forEach { plugin ->
                                when (plugin.type) {
                                    "comments" -> {
                                        plugin.editorFields.getOrNull(0)?.text?.let { feedbackComment = it }
                                    }
                                    "file" -> {
                                        plugin.fileAreas.forEach { fileArea ->
                                            if (fileArea.area == "feedback_files") {
                                                if (fileArea.files.isNotEmpty()) {
                                                    files = fileArea.files
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // The comment is wrapped in themed HTML and rewritten with the token
                            // by an observable. The result reaches HtmlFeedbackConsumer, and the
                            // subscription is kept in disposables. The layout is made visible
                            // straight away, without waiting for that result.
                            if (feedbackComment.isNotEmpty()) {
                                val html = Utils.buildHtml(CampusContentUtils.themeCssUrl, feedbackComment)
                                val token = dataStorageHelper.getToken()
                                val streamObservable = Utils.getHtmlWithToken(html, token ?: "", false)
                                disposables.add(streamObservable.subscribe(HtmlFeedbackConsumer<Any>(this, token ?: "")))
                                requireView().findViewById<LinearLayout>(R.id.feedbackLayout).visibility = View.VISIBLE
                            } else {
                                requireView().findViewById<LinearLayout>(R.id.feedbackLayout).visibility = View.GONE
                            }
                            if (files == null) {
                                requireView().findViewById<LinearLayout>(R.id.feedbackFilesLayout).visibility = View.GONE
                            } else {
                                // The RecyclerView and adapter are wired once. Later emissions
                                // only call setFiles with a fresh mutable copy of the list.
                                if (feedbackFilesAdapter == null) {
                                    requireView().findViewById<RecyclerView>(R.id.feedbackFilesRecyclerView).also {
                                        it.layoutManager = LinearLayoutManager(safeContext)
                                        feedbackFilesAdapter = ContentFileAdapter(safeContext, ResourceDownloadListener(this), removable = false)
                                        it.adapter = feedbackFilesAdapter
                                    }
                                }
                                feedbackFilesAdapter?.setFiles(files!!.toMutableList())
                                requireView().findViewById<LinearLayout>(R.id.feedbackFilesLayout).visibility = View.VISIBLE
                            }
                            requireView().findViewById<LinearLayout>(R.id.gradeLayout).visibility = View.VISIBLE
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.gradeLayout).visibility = View.GONE
                        }
                        // This final-submit section is separate from the add/edit button, and
                        // AssignSubmitClickListener2 handles its tap. Its visibility feeds into
                        // the bottom bar decision at the end.
                        if (lastAttempt.isSubmitAvailable) {
                            requireView().findViewById<LinearLayout>(R.id.submitLayout).visibility = View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.submitButtonLayout).setOnClickListener(AssignSubmitClickListener2(this))
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.submitLayout).visibility = View.GONE
                        }
                        // For a locked or disabled attempt, the code checks whether anything was
                        // actually submitted. That decides whether the add/edit button may stay
                        // visible as an entry point.
                        if (!lastAttempt.isEditable || !lastAttempt.isSubmissionEnabled) {
                            var fileSubmission = false
                            var onlineText = ""
                            submission?.plugins?.forEach { plugin ->
                                when (plugin.type) {
                                    "file" -> {
                                        plugin.fileAreas.forEach { fileArea ->
                                            if (fileArea.area == "submission_files") {
                                                // The last "submission_files" area decides. A null
                                                // or empty file list counts as no file submission.
                                                fileSubmission = !fileArea.files.isNullOrEmpty()
                                            }
                                        }
                                    }
                                    "onlinetext" -> {
                                        val text = plugin.editorFields.getOrNull(0)?.text
                                        text?.let {
                                            // The online text is reduced from HTML to plain text
                                            // and trimmed. Markup with no visible text, such as
                                            // "<p></p>", then counts as empty.
                                            onlineText = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                Html.fromHtml(it, Html.FROM_HTML_MODE_LEGACY)
                                            } else {
                                                Html.fromHtml(it)
                                            }).toString().trim()
                                        }
                                    }
                                }
                            }
                            // The button and its listener are removed when the attempt holds
                            // neither text nor files, or when submission is disabled, even if
                            // something was submitted.
                            if ((onlineText.isEmpty() && !fileSubmission) || !lastAttempt.isSubmissionEnabled) {
                                addSubmissionTextView.visibility = View.GONE
                                addSubmissionTextView.setOnClickListener(null)
                            }
                            // A "new" attempt that can no longer be submitted shows a dedicated
                            // text in place of the "new" label.
                            if (submissionStatusCode == "new" && !lastAttempt.isSubmissionEnabled) {
                                requireView().findViewById<AppCompatTextView>(R.id.submissionStatusTextView).text = getString(R.string.assign_submission_without_submission)
                            }
                        }
                        // The start date is in seconds. A future start shows the "available from"
                        // text, which takes precedence over the locked message. The layout is only
                        // ever made visible in this block.
                        val submitFromTime = 1000 * (assignment?.allowSubmissionFromDate ?: 0L)
                        if (submitFromTime > 0 && submitFromTime - System.currentTimeMillis() > 0) {
                            requireView().findViewById<AppCompatTextView>(R.id.submissionAdditionalStatusTextView).text = getString(R.string.assign_submission_available_from, Utils.formatDateTime(submitFromTime))
                            requireView().findViewById<LinearLayout>(R.id.submissionAdditionalStatusLayout).visibility = View.VISIBLE
                        } else if (lastAttempt.isLocked) {
                            requireView().findViewById<AppCompatTextView>(R.id.submissionAdditionalStatusTextView).setText(R.string.assign_submission_locked)
                            requireView().findViewById<LinearLayout>(R.id.submissionAdditionalStatusLayout).visibility = View.VISIBLE
                        }
                        // Second pass over the submission plugins, this time to draw what was
                        // submitted. Files refill the shared list and adapter, and an empty area
                        // hides the file section.
                        submission?.plugins?.forEach { plugin ->
                            when (plugin.type) {
                                "file" -> {
                                    plugin.fileAreas.forEach { fileArea ->
                                        if (fileArea.area == "submission_files") {
                                            submissionFiles.clear()
                                            submissionFiles.addAll(fileArea.files)
                                            fileSubmissionAdapter?.updateFiles(submissionFiles, removable = false)
                                            if (submissionFiles.isEmpty()) {
                                                requireView().findViewById<LinearLayout>(R.id.fileSubmissionLayout).visibility = View.GONE
                                            } else {
                                                requireView().findViewById<LinearLayout>(R.id.fileSubmissionLayout).visibility = View.VISIBLE
                                            }
                                        }
                                    }
                                }
                                "onlinetext" -> {
                                    val text = plugin.editorFields.getOrNull(0)?.text
                                    if (text != null) {
                                        // HTML text goes through Utils.displayOnlineText with the
                                        // token. Plain text is set as spanned text on the
                                        // TextView, and any sibling WebView in the same parent is
                                        // hidden, hence the safe call.
                                        if (Utils.containsHtmlTags(text)) {
                                            Utils.displayOnlineText(safeContext, requireView().findViewById(R.id.onlineTextView), text, dataStorageHelper.getToken() ?: "")
                                        } else {
                                            requireView().findViewById<AppCompatTextView>(R.id.onlineTextView).also { textView ->
                                                Utils.setSpannedTextToTextView(text, textView)
                                                textView.visibility = View.VISIBLE
                                                val webView = (textView.parent as ViewGroup).findViewById<WebView>(R.id.webview_textview)
                                                webView?.visibility = View.GONE
                                            }
                                        }
                                        requireView().findViewById<LinearLayout>(R.id.onlineTextLayout).visibility = View.VISIBLE
                                    }
                                }
                            }
                        }
                        // Must run after the button and submit sections are settled. The bottom
                        // bar is shown only while at least one of them is visible.
                        requireView().findViewById<LinearLayout>(R.id.assignBottomLayout).visibility = if (addSubmissionTextView.visibility == View.VISIBLE || (requireView().findViewById<LinearLayout>(R.id.submitLayout).visibility == View.VISIBLE)) View.VISIBLE else View.GONE
                    }
                    // Runs for every SUCCESS, including responses without lastAttempt, so the
                    // overlay never stays up after a load completes.
                    requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                }
                LoadState.ERROR -> {
                    requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                }
                LoadState.LOADING -> {
                    requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
                }
            }
        })
        }
        assignmentViewModel?.statusLiveData?.observe(this, Observer {
            if (it.status == LoadState.SUCCESS) {
                // The assignment is stored before anything is drawn, so later status emissions
                // read this assignment's reopen method, attempt limit, due date and start date.
                val assignment = it.data as AssignmentData
                this.assignment = assignment
                if (!assignment.intro.isNullOrEmpty()) {
                    // The intro is shown in a child ShowMoreFragment that receives no module id
                    // (-1) and no component. replace swaps the child on each emission instead of
                    // stacking copies.
                    childFragmentManager.beginTransaction().also { fragmentTransaction ->
                        val bundle = bundleOf(
                            "ARG_HTML" to assignment.intro,
                            "ARG_TITLE" to assignment.name,
                            "ARG_CM_ID" to -1L,
                            "ARG_COMPONENT" to null
                        )
                        fragmentTransaction.replace(R.id.showMoreFragment, ShowMoreFragment().apply { arguments = bundle })
                        fragmentTransaction.commit()
                    }
                    requireView().findViewById<FragmentContainerView>(R.id.showMoreFragment).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<FragmentContainerView>(R.id.showMoreFragment).visibility = View.GONE
                }
                // The due date is in seconds. Zero or less hides the row; the status observer
                // separately uses the same value for the remaining-time text.
                if (assignment.dueDate > 0) {
                    requireView().findViewById<AppCompatTextView>(R.id.dueDateTextView).text = Utils.formatDateTime(assignment.dueDate * 1000)
                    requireView().findViewById<LinearLayout>(R.id.dueDateLayout).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.dueDateLayout).visibility = View.GONE
                }
                if (assignment.introAttachments.isNullOrEmpty()) {
                    requireView().findViewById<LinearLayout>(R.id.materialsLayout).visibility = View.GONE
                } else {
                    // A new adapter with a FileDownloadListener is built on each emission with
                    // attachments, replacing any earlier one.
                    requireView().findViewById<RecyclerView>(R.id.materialsRecyclerView).also { recyclerView ->
                        recyclerView.layoutManager = LinearLayoutManager(safeContext)
                        val adapter = ContentFileAdapter(safeContext, FileDownloadListener(this), removable = false)
                        recyclerView.adapter = adapter
                        adapter.setFiles(assignment.introAttachments.toMutableList())
                        requireView().findViewById<LinearLayout>(R.id.materialsLayout).visibility = View.VISIBLE
                    }
                }
                // Runs only after a successful assignment load, handing over the course id from
                // the arguments and this assignment's id.
                submissionViewModel?.loadAssignment(courseId, assignment.id)
            }
        })
        // The grader's picture loads with a placeholder, and the name and row are shown.
        // Non-success states and null data leave the row as it was.
        submissionViewModel?.userProfile?.observe(this, Observer {
            if (it.status == LoadState.SUCCESS) {
                val userData = it.data
                if (userData != null) {
                    picasso.load(userData.image).placeholder(R.drawable.ic_default_profile).into(requireView().findViewById<ShapeableImageView>(R.id.gradedByImageView))
                    requireView().findViewById<AppCompatTextView>(R.id.gradedByTextView).text = userData.fullName
                    requireView().findViewById<LinearLayout>(R.id.gradedByLayout).visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * The submitted-files list must exist before observeSubmissionStatus is invoked at the end.
     * The status observer pushes files into fileSubmissionAdapter without creating it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.fileSubmissionRecyclerView).also {
            it.layoutManager = LinearLayoutManager(safeContext)
            fileSubmissionAdapter = ContentFileAdapter(safeContext, object : ContentFileAdapter.ContentFileActionListener {
                override fun onFileSelected(fileName: String, url: String) {
                    // Remote files need a tokenized URL before they can be downloaded
                    if (!url.startsWith("/")) {
                        val tokenUrlEmitter = TokenUrlEmitter<Any>(url, dataStorageHelper.getToken() ?: "")
                        disposables.add(Observable.create(tokenUrlEmitter).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                            FileDownloader.downloadFile(safeContext, it, fileName)
                        }))
                    }
                }

                override fun onFileRemoved(position: Int) {
                }
            }, removable = false)
            it.adapter = fileSubmissionAdapter
        }
        // Registered last, against this view's lifecycle owner. A status value already held by the
        // view model is therefore delivered only after the list above is ready.
        observeSubmissionStatus?.invoke()
    }

    companion object {

        const val ZERO = 0

        /**
         * The request code that onActivityResult matches before reloading the submission status.
         */
        private const val ASSIGNMENT_SUBMIT_REQUEST_CODE = 100
    }

    /**
     * Runs at construction, before onAttach. The session store and Picasso are therefore set
     * before any observer or click handler can use them.
     */
    init {
        val appComponent = OnlineCampusApplication.getAppComponent()
        dataStorageHelper = appComponent.sessionStoreProvider.get()
        picasso = appComponent.picassoProvider.get()
    }
}
