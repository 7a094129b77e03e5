/*
 * Shows one quiz's details and the controls for its attempts. The fragment reads course and
 * content ids from its arguments and asks an activity-scoped QuizViewModel to load the quiz. It
 * then redraws the screen from each quizState emission. A successful load fills the intro panel,
 * grading method, open and close dates, attempt limit and attempt list. It then wires the start
 * button to StartAttemptListener, ContinueAttemptListener or ReattemptClickListener, passing the
 * quiz data, the password-rule flag, the time limit and the quiz name. Access-prevention reasons
 * and a quiz with no questions hide that button afterwards.
 */
package app.quiz

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.content.ComponentFragmentFactory
import app.content.EmptyStateFragment
import app.ui.adapter.QuizAttemptAdapter
import viewmodel.QuizViewModel
import com.getsmarter.onlinecampus.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.ixletix.online.campus.data.model.QuizData
import com.ixletix.online.campus.utils.AttemptAction
import com.ixletix.online.campus.utils.Const
import com.ixletix.online.campus.utils.LoadState
import com.ixletix.online.campus.utils.Utils
import kotlin.jvm.internal.Ref

/**
 * Every view lookup goes through requireView(), so all of them depend on the layout named by
 * layoutResId having been inflated for the current view.
 */
class ContentQuizFragment : EmptyStateFragment() {

    /**
     * Assigned in onAttach from the host activity's ViewModelProvider, so the instance is shared
     * within that activity; onViewCreated and onResume both assume it is already set.
     */
    private lateinit var quizViewModel: QuizViewModel

    /**
     * Stays -1 only when the fragment has no arguments at all; a Bundle that lacks the key yields
     * 0 from getLong.
     */
    private var courseId: Long = -1L

    private var contentId: Long = -1L

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }

    override val layoutResId: Int get() {
        return R.layout.fragment_content_quiz
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        arguments?.let {
            contentId = it.getLong("ARG_CONTENT_ID")
        }
        activity?.let {
            // Scoping to the activity instead of the fragment keeps the same view model across
            // recreations of this fragment's view.
            quizViewModel = ViewModelProvider(it).get(QuizViewModel::class.java)
        }

        arguments?.let {
            courseId = it.getLong("ARG_COURSE_ID")
        }

        arguments?.let {
            contentId = it.getLong("ARG_CONTENT_ID")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, after the first load started in onViewCreated, so each return to
        // the screen calls clearCache and then loadQuiz again.
        quizViewModel.clearCache()
        quizViewModel.loadQuiz(courseId, contentId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Pull-to-refresh repeats the resume sequence: clear the cache, then reload the same
        // course and content.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).setOnRefreshListener {
            quizViewModel.clearCache()
            quizViewModel.loadQuiz(courseId, contentId)
        }
        // Observing with viewLifecycleOwner stops callbacks once the view is destroyed, which
        // keeps the requireView() calls in this handler valid.
        quizViewModel.quizState.observe(viewLifecycleOwner) {
            when (it.status) {
                LoadState.LOADING -> {
                    requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
                    // The swipe spinner is switched off as soon as loading starts, leaving
                    // progressBar as the only loading indicator; the check after the when hides it
                    // again.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing = false
                }

                LoadState.SUCCESS -> {
                    val quizData = it.data
                    // A SUCCESS without data, or one that arrives while the fragment has no
                    // context, changes nothing on screen except hiding the progress bar.
                    if (quizData != null) {
                        context?.let { context ->
                            val intro = quizData.quiz?.intro
                            // A null intro and an empty intro both hide the panel. Otherwise a
                            // child fragment renders the intro HTML, with the quiz name as title,
                            // -1 as ARG_CM_ID and no component.
                            if (intro.isNullOrEmpty()) {
                                requireView().findViewById<View>(R.id.showMoreFragment).visibility =
                                    View.GONE
                            } else {
                                val params =
                                    Bundle().apply {
                                        putString("ARG_HTML", intro)
                                        putString("ARG_TITLE", quizData.quiz?.name)
                                        putLong("ARG_CM_ID", -1L)
                                        putString("ARG_COMPONENT", null)
                                    }
                                // The transaction uses replace rather than add, so each successful
                                // load swaps out the previous intro fragment instead of stacking
                                // another.
                                childFragmentManager.beginTransaction()
                                    .replace(
                                        R.id.showMoreFragment, ComponentFragmentFactory
                                            .newInstance(params)
                                    )
                                    .commit()
                            }

                            // A missing grade method falls back to 0 and is matched against each
                            // GradeMethods value. When nothing matches, the label is set to an
                            // empty string rather than keeping its old text.
                            val gradeMethodValue = quizData.quiz?.gradeMethod ?: 0
                            val gradeMethod = Const.Quiz.GradeMethods.values()
                                .firstOrNull { method -> method.value == gradeMethodValue }
                            requireView().findViewById<MaterialTextView>(R.id.gradeMethod).text =
                                gradeMethod?.let { method -> getString(method.titleRes) } ?: ""

                            // Parse active access rules for attempt info
                            val activeRules = quizData.access?.activeRuleNames ?: emptyList()
                            // Becomes true only when the quizaccess_password rule is active. It is
                            // fully set before any listener below captures it, and the listeners
                            // read element when clicked.
                            val quizAttemptInfo = Ref.BooleanRef().apply {
                                element = false
                            }

                            var timeLimitEnabled = false
                            var openCloseEnabled = false

                            // Rule names are compared exactly and unknown names are ignored, so an
                            // empty list leaves all three flags false.
                            if (activeRules.isNotEmpty()) {
                                for (item in activeRules) {
                                    if (item == "quizaccess_password") quizAttemptInfo.element =
                                        true
                                    if (item == "quizaccess_timelimit") timeLimitEnabled = true
                                    if (item == "quizaccess_openclosedate") openCloseEnabled = true
                                }
                            }

                            // Handle Open/Close dates
                            if (openCloseEnabled) {
                                val open = quizData.quiz?.timeOpen ?: 0L
                                val close = quizData.quiz?.timeClose ?: 0L

                                // Zero or a missing value hides the row. The stored value is
                                // multiplied by 1000 before formatting, so 1800 is passed on as
                                // 1800000.
                                if (open > 0) {
                                    requireView().findViewById<MaterialTextView>(R.id.openDate).text =
                                        Utils.formatDateTime((open * 1000))
                                    requireView().findViewById<LinearLayout>(R.id.openDateContainer).visibility =
                                        View.VISIBLE
                                } else {
                                    requireView().findViewById<LinearLayout>(R.id.openDateContainer).visibility =
                                        View.GONE
                                }

                                if (close > 0) {
                                    requireView().findViewById<MaterialTextView>(R.id.closeDate).text =
                                        Utils.formatDateTime((close * 1000))
                                    requireView().findViewById<LinearLayout>(R.id.closeDateContainer).visibility =
                                        View.VISIBLE
                                } else {
                                    requireView().findViewById<LinearLayout>(R.id.closeDateContainer).visibility =
                                        View.GONE
                                }
                            } else {
                                // Without the open/close rule, both rows are hidden even if the
                                // quiz carries dates.
                                requireView().findViewById<LinearLayout>(R.id.openDateContainer).visibility =
                                    View.GONE
                                requireView().findViewById<LinearLayout>(R.id.closeDateContainer).visibility =
                                    View.GONE
                            }

                            // Handle Time Limit
                            var timeLimitSeconds: Long? = null
                            // Stays null unless the time-limit rule is active, and can still be
                            // null when the quiz has no timeLimit; the listeners receive it as it
                            // is.
                            if (timeLimitEnabled) {
                                timeLimitSeconds = quizData.quiz?.timeLimit
                            }


                            // Parse attempts allowed
                            val attemptsAllowed = quizData.quiz?.attempts ?: 0
                            // Zero, negative and missing counts all hide the row, since 0 is the
                            // fallback for a null attempts value.
                            if (attemptsAllowed > 0) {
                                requireView().findViewById<MaterialTextView>(R.id.attemptsAllowed).text =
                                    attemptsAllowed.toString()
                                requireView().findViewById<LinearLayout>(R.id.attemptsAllowedContainer).visibility =
                                    View.VISIBLE
                            } else {
                                requireView().findViewById<LinearLayout>(R.id.attemptsAllowedContainer).visibility =
                                    View.GONE
                            }


                            val quizName = quizData.quiz?.name

                            // Logic for Button/Attempts Visibility
                            val quizAttempts = quizData.attempts
                            // When there is no attempts object, the button keeps whatever text and
                            // listener it had, yet its container is still made visible below.
                            if (quizAttempts != null) { // Attempts data exists

                                // The order of the branches decides the case. An empty list means
                                // start, any attempt in state inprogress means continue, and
                                // anything else, such as two finished attempts, means reattempt.
                                val action = when {
                                    quizAttempts.attempts.isEmpty() -> AttemptAction.START_NEW_ATTEMPT
                                    quizAttempts.attempts.any { it.state == "inprogress" } -> AttemptAction.CONTINUE_ATTEMPT
                                    else -> AttemptAction.REATTEMPT_QUIZ
                                }

                                if (quizAttempts.attempts.isEmpty()) {
                                    requireView().findViewById<MaterialTextView>(R.id.attempts).visibility =
                                        View.GONE
                                    requireView().findViewById<RecyclerView>(R.id.attemptsContainer).visibility =
                                        View.GONE

                                } else {
                                    // Setup RecyclerView
                                    val recyclerView =
                                        requireView().findViewById<RecyclerView>(R.id.attemptsContainer)
                                    // A new layout manager and adapter are installed on every
                                    // successful load, so the list is rebuilt from the latest
                                    // attempts.
                                    recyclerView.layoutManager =
                                        LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                                    recyclerView.adapter = QuizAttemptAdapter(
                                        context, quizName ?: "", quizData.quiz, quizAttempts.attempts
                                    )
                                    // Turning off nested scrolling lets the list move with the
                                    // surrounding page instead of scrolling on its own.
                                    recyclerView.isNestedScrollingEnabled = false
                                    recyclerView.visibility = View.VISIBLE

                                    requireView().findViewById<MaterialTextView>(R.id.attempts).visibility =
                                        View.VISIBLE
                                }
                                
                                // Handle Start/Reattempt/Continue Button
                                val startButton = requireView().findViewById<MaterialButton>(R.id.startButton)

                                when (action) {
                                    AttemptAction.START_NEW_ATTEMPT -> {
                                        startButton.setText(R.string.quiz_new_attempt)
                                        startButton.setOnClickListener(
                                            StartAttemptListener(
                                                this, quizData, quizAttemptInfo, timeLimitSeconds, quizName
                                            )
                                        )
                                    }

                                    AttemptAction.CONTINUE_ATTEMPT -> {
                                        startButton.setText(R.string.quiz_continue)
                                        // Find the in-progress attempt
                                        val attemptId =
                                            quizAttempts.attempts.find { it.state == "inprogress" }?.id
                                        // If no in-progress attempt has an id, the button reads
                                        // Continue but keeps the listener it had before.
                                        if (attemptId != null) {
                                            startButton.setOnClickListener(
                                                ContinueAttemptListener(
                                                    attemptId.toLong(),
                                                    this, quizAttempts, timeLimitSeconds, quizData, quizAttemptInfo, quizName
                                                )
                                            )
                                        }
                                    }

                                    AttemptAction.REATTEMPT_QUIZ -> {
                                        startButton.setText(R.string.quiz_reattempt)
                                        startButton.setOnClickListener(
                                            ReattemptClickListener(
                                                this, quizData, quizAttemptInfo, timeLimitSeconds, quizName
                                            )
                                        )
                                    }

                                    else -> {
                                        // For any other AttemptAction value, the button is
                                        // disabled under a no-attempts label.
                                        startButton.setText(R.string.quiz_no_attempts)
                                        startButton.isEnabled = false
                                    }
                                }
                            }

                            // The container is shown first on purpose: the reasons and
                            // no-questions checks below may hide it again, and running this line
                            // after them would undo that.
                            requireView().findViewById<MaterialCardView>(R.id.startButtonContainer).visibility =
                                View.VISIBLE

                            // Handle Access Prevention Reasons
                            val reasonsView =
                                requireView().findViewById<MaterialTextView>(R.id.reasons)
                            val reasons = quizData.access?.preventAccessReasons
                            if (reasons.isNullOrEmpty()) {
                                // Keep Visibility Gone
                                reasonsView.visibility = View.GONE
                            } else {
                                // Show reasons, hide start button
                                var msg = ""
                                // Each reason is followed by a newline and trim drops the last
                                // one, so reasons A and B show as exactly two lines.
                                for (r in reasons) msg += "$r\n"
                                reasonsView.text = msg.trim()
                                reasonsView.visibility = View.VISIBLE
                                requireView().findViewById<MaterialCardView>(R.id.startButtonContainer).visibility =
                                    View.GONE
                            }

                            // Handle No Questions Warning
                            val hasQuestions = quizData.quiz?.hasQuestions
                            val warningView = requireView().findViewById<MaterialTextView>(R.id.warning)
                            // Only an explicit 0 shows the warning and hides the button; a null
                            // hasQuestions is treated as a quiz that has questions.
                            if (hasQuestions != null && hasQuestions == 0) {
                                warningView.visibility = View.VISIBLE
                                // Hide start button if the quiz has no questions
                                requireView().findViewById<MaterialCardView>(R.id.startButtonContainer).visibility =
                                    View.GONE
                            } else {
                                warningView.visibility = View.GONE
                            }
                        }
                    }
                }

                else -> {}
            }
            // Every status other than LOADING hides the progress bar, including statuses that the
            // empty else branch otherwise ignores.
            if (it.status != LoadState.LOADING) {
                requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
            }
        }
        // Starts the first load. onResume then clears the cache and calls loadQuiz again, so a new
        // view normally leads to two loadQuiz calls.
        quizViewModel.loadQuiz(courseId, contentId)
    }
}
