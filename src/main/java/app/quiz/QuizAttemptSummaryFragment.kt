/*
 * Shows one quiz attempt as a list of label/value rows. onAttach reads the attempt id and an
 * optional quiz from the arguments and gets a view model scoped to the host activity.
 * onViewCreated observes that view model's attemptResults, posts LOADING and starts the repository
 * request, whose callbacks feed results back into the same view model. Every state change toggles
 * the progress layout. A successful state with data builds the rows and wires the review button.
 * onAttach must run first, since onViewCreated reads both mAttemptId and mViewModel.
 */
package app.quiz

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.ViewModelActionState
import app.content.EmptyStateFragment
import app.ui.adapter.QuizAttemptSummaryAdapter
import com.getsmarter.onlinecampus.R
import com.google.android.material.button.MaterialButton
import com.ixletix.online.campus.data.model.ContentQuizAttemptData
import com.ixletix.online.campus.data.model.QuizModel
import com.ixletix.online.campus.utils.LoadState
import com.ixletix.online.campus.utils.Utils
import kotlin.properties.Delegates
import viewmodel.ErrorStateCallback
import viewmodel.QuizAttemptCallback2
import viewmodel.QuizAttemptSummaryViewModel

class QuizAttemptSummaryFragment : EmptyStateFragment() {

    /**
     * Assigned only in onAttach, and only when arguments exist. Reading it before assignment
     * throws IllegalStateException. If the key is missing from the arguments, getLong yields 0.
     */
    private var mAttemptId: Long by Delegates.notNull()

    private lateinit var mViewModel: QuizAttemptSummaryViewModel
    /**
     * Optional quiz settings. When it is null, numbers use 2 decimal places and the marks and
     * grade rows are skipped, because reviewMarks counts as 0.
     */
    private var quiz: QuizModel? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val args = arguments

        args?.apply {
            mAttemptId = getLong(ARG_ATTEMPT_ID)
        }


        // The key is the literal "ARG_QUIZ", not a companion constant. The cast throws
        // ClassCastException if another serializable type is stored under that key.
        arguments?.let { arg ->
            arg.getSerializable("ARG_QUIZ")?.let { quiz = it as QuizModel }
        }

        activity?.apply {
            // Scoping to the activity shares this view model with the activity and its other
            // fragments, and keeps it alive across fragment recreation.
            mViewModel = ViewModelProvider(this).get(QuizAttemptSummaryViewModel::class.java)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is bound to viewLifecycleOwner, so it stops once the view is destroyed, and
        // requireView() inside it has a view to return.
        mViewModel.attemptResults.observe(
                viewLifecycleOwner,
                object : Observer<ViewModelActionState<ContentQuizAttemptData>> {
                    override fun onChanged(dataState: ViewModelActionState<ContentQuizAttemptData>) {
                        when (dataState.status) {
                            LoadState.LOADING -> {
                                val progressLayout = requireView().findViewById<RelativeLayout>(R.id.progressBar)
                                progressLayout?.visibility = View.VISIBLE
                            }
                            else -> {
                                // Every state other than LOADING ends by hiding the progress
                                // layout. Only SUCCESS with non-null data fills the list, so any
                                // other state just hides the spinner.
                                if (dataState.status == LoadState.SUCCESS) {
                                    val quizAttemptData = dataState.data
                                    if (quizAttemptData != null) {
                                        val context = mContext
                                        val data: MutableList<Pair<String, String?>> = ArrayList()
                                        val quizAttempt = quizAttemptData.attempt
                                        if (quizAttempt != null) {
                                            val decimalPoints = quiz?.decimalPoints ?: 2

                                            val startTime = quizAttempt.timeStart
                                            if (startTime != null) {
                                                // Times are multiplied by 1000 before formatting.
                                                // The elapsed time below uses the unscaled
                                                // difference instead.
                                                data.add(Pair(getString(R.string.quiz_attempt_summary_started), Utils.formatDateTime(startTime * 1000)))
                                            }

                                            data.add(Pair(getString(R.string.quiz_attempt_summary_state), quizAttempt.state))

                                            val endTime = quizAttempt.timeFinish
                                            if (endTime != null) {
                                                data.add(Pair(getString(R.string.quiz_attempt_summary_completed), Utils.formatDateTime(endTime * 1000)))
                                            }

                                            // Time taken is shown only when both start and
                                            // finish are known.
                                            if (startTime != null && endTime != null) {
                                                // Worked example: a start of 100 and a finish of 460
                                                // pass 360 to formatElapsed.
                                                val timeTaken = Utils.formatElapsed(context, endTime - startTime)
                                                data.add(Pair(getString(R.string.quiz_attempt_summary_time), timeTaken))
                                            }

                                            // bit 8 of reviewMarks decides whether marks and grades are shown
                                            if (((quiz?.reviewMarks ?: 0) shr 8 and 1) == 1) {
                                                val notGraded = context.getString(R.string.quiz_not_graded)

                                                // A null sumGrades means the attempt has no mark
                                                // yet, so both the mark row and the grade row show
                                                // the not-graded text.
                                                when (quizAttempt.sumGrades) {
                                                    null -> {
                                                        data.add(Pair(getString(R.string.quiz_mark), notGraded))
                                                        data.add(Pair(getString(R.string.quiz_grade), notGraded))
                                                    }
                                                    else -> {
                                                        // Without a quiz, the maximum marks and the maximum
                                                        // grade both fall back to 1.0, so the final grade
                                                        // equals the raw sumGrades.
                                                        val sumMarks = quiz?.marks ?: 1.0F
                                                        val sumGrades = quiz?.grade ?: 1.0F

                                                        // The pattern is built from decimalPoints, so 2
                                                        // gives "%.2f". String.format uses the default
                                                        // locale, which decides the decimal separator.
                                                        val formattedMax = String.format("%." + decimalPoints + "f", sumMarks)
                                                        val formattedMaxGrade = String.format("%." + decimalPoints + "f", sumGrades)
                                                        val formattedSumMarks = String.format("%." + decimalPoints + "f", quizAttempt.sumGrades)

                                                        // Scales raw marks onto the grade range. For
                                                        // example, 7.5 of 10 marks with a grade of 100 gives
                                                        // 75.0, shown as "75.00". Because this is
                                                        // floating-point division, a marks value of 0 yields
                                                        // infinity or NaN rather than an exception.
                                                        val final = (quizAttempt.sumGrades!! * sumGrades) / sumMarks
                                                        val formattedFinal = String.format("%." + decimalPoints + "f", final)

                                                        data.add(Pair(getString(R.string.quiz_mark), context.getString(R.string.quiz_marks, formattedSumMarks, formattedMax)))
                                                        data.add(Pair(getString(R.string.quiz_grade), context.getString(R.string.quiz_grades, formattedFinal, formattedMaxGrade)))
                                                    }
                                                }
                                            }
                                        }

                                        // The layout manager and adapter are replaced on each
                                        // successful update, so the list shows only the newest
                                        // rows.
                                        val rvQuizSummary = requireView().findViewById<RecyclerView>(R.id.recyclerView)
                                        rvQuizSummary.layoutManager = LinearLayoutManager(this@QuizAttemptSummaryFragment.context)

                                        val attemptSummaryAdapter = QuizAttemptSummaryAdapter(data)

                                        rvQuizSummary.adapter = attemptSummaryAdapter
                                        rvQuizSummary.isNestedScrollingEnabled = false


                                        val attemptResult = requireView().findViewById<MaterialButton>(R.id.attemptResult)
                                        // The review button gets its listener only after a
                                        // successful load that carries data.
                                        attemptResult.setOnClickListener(ReviewOpenClickListener(this@QuizAttemptSummaryFragment))
                                    }
                                }
                                // Runs for every non-LOADING state, including after a success.
                                val progressLayout = requireView().findViewById<RelativeLayout>(R.id.progressBar)
                                progressLayout?.visibility = View.GONE
                            }
                        }
                    }
                })

        // start loading the attempt summary
        val viewModel = mViewModel
        val attemptId = mAttemptId
        // LOADING is posted before the request starts, so the progress layout appears first.
        // Results then reach attemptResults through the two callbacks, both of which are handed
        // this view model.
        viewModel.attemptResults.postValue(ViewModelActionState(LoadState.LOADING, null, null))
        // The subscription is added to the view model's compositeDisposable. The !! throws
        // NullPointerException if quizRepository is null.
        viewModel.compositeDisposable.add(
                viewModel.quizRepository!!.getQuizAttempt(attemptId)
                        .subscribe(QuizAttemptCallback2(viewModel), ErrorStateCallback(viewModel)))
    }

    /**
     * This layout must contain progressBar, recyclerView and attemptResult, because the observer
     * looks all three up by id.
     */
    override val layoutResId: Int
        get() = R.layout.fragment_content_quiz_attempt_summary

    companion object {
        /**
         * Argument key for the attempt id, read in onAttach.
         */
        private const val ARG_ATTEMPT_ID = "ARG_ATTEMPT_ID"
    }
}
