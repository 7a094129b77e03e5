/*
 * Shows the questions of one quiz attempt before it is submitted, and carries out the submission.
 * onCreate copies the attempt id, quiz, password and force-submit flag from the intent. initViews
 * then attaches two LiveData observers to the ContentQuizViewModel and starts loading the attempt,
 * whose questions fill the list. Submission starts either from the confirmation dialog behind the
 * save-all button, or at once when the force-submit extra is true. A successful submission opens
 * the review screen, logs an analytics event and finishes. The return button instead reopens the
 * attempt for more answering.
 */
package com.ixletix.online.campus.activity

import app.analytics.AnalyticsTracker
import app.analytics.FileDownloader
import app.analytics.ViewModelActionState
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.campus.listeners.BaseEmptyStateActivity
import app.campus.listeners.CancelDialogListener
import app.campus.listeners.QuizSubmitClickListener
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.Question
import com.ixletix.online.campus.data.model.QuizModel
import com.ixletix.online.campus.utils.AttemptAction
import com.ixletix.online.campus.utils.LoadState
import app.di.AppComponent
import java.util.ArrayList
import kotlinx.android.synthetic.main.activity_content_quiz_attempt_submit.*
import app.ui.adapter.QuizSubmitAdapter
import ui.toHtmlText
import viewmodel.BaseViewModel
import viewmodel.ContentQuizViewModel

class ContentQuizAttemptSubmitActivity : BaseEmptyStateActivity() {
    /**
     * Defaults to -1 and stays -1 when the intent has no attempt id extra; the value goes
     * unchanged to the fetch, to the submission and to both openQuizAttempt calls.
     */
    var attemptId = -1L
    private var quiz: QuizModel? = null
    var quizPassword: String? = null
    /**
     * Nullable because it is read through intent?; only an explicit true triggers the submission
     * in setupObservers.
     */
    private var forceSubmit: Boolean? = false
    lateinit var attemptViewModel: ContentQuizViewModel

    override fun getLayoutResId() = R.layout.activity_content_quiz_attempt_submit

    override fun createViewModel(): BaseViewModel {
        attemptViewModel = ViewModelProvider(this).get(ContentQuizViewModel::class.java)
        return attemptViewModel
    }

    override fun initViews() {
        // While the attempt loads: success hands its questions to initAdapter, where a missing
        // attempt or question list becomes an empty list, and any status other than loading hides
        // the progress bar.
        attemptViewModel.attemptLiveData.observe(this) {
            when (it.status) {
                LoadState.SUCCESS -> {
                    initAdapter(it.data?.questions ?: emptyList())
                    progressBar.visibility = View.GONE
                }

                LoadState.ERROR -> {
                    progressBar.visibility = View.GONE
                }

                LoadState.LOADING -> {
                    progressBar.visibility = View.VISIBLE
                }
            }
        }
        // While the submission runs: on success the result code is set before finish so the
        // calling screen receives it, and the same attempt is reopened in REVIEW mode with the
        // same quiz, name and password.
        attemptViewModel.processStateLiveData.observe(this) {
            when (it.status) {
                LoadState.SUCCESS -> {
                    progressBar.visibility = View.GONE
                    setResult(256)

                    // The fourth argument is true exactly when a password extra was supplied.
                    FileDownloader.instance.openQuizAttempt(
                        this,
                        AttemptAction.REVIEW,
                        quiz,
                        quizPassword != null,
                        null,
                        attemptId,
                        quiz?.name,
                        quizPassword
                    )
                    AnalyticsTracker.firebaseAnalytics.logEvent(
                        "quiz_attempt_submitted",
                        AnalyticsTracker.createItemBundle()
                    )
                    finish()
                }

                LoadState.ERROR -> {
                    progressBar.visibility = View.GONE
                }

                LoadState.LOADING -> {
                    progressBar.visibility = View.VISIBLE
                }
            }
        }
        val showLoading: Boolean? = true
        if (showLoading == true) {
            // The loading state is set before the request starts, so the observer above shows the
            // progress bar while the fetch runs.
            attemptViewModel.attemptLiveData.value = ViewModelActionState(LoadState.LOADING, null, null)
        }
        // Both callbacks receive the view model and the same showLoading flag, one for the result
        // and one for errors; the subscription is kept in the view model's disposables.
        attemptViewModel.disposables.add(
            attemptViewModel.contentQuizRepository.fetchContentQuizAttempt(
                attemptId,
                false,
                quizPassword
            )
                .subscribe(
                    viewmodel.QuizAttemptCallback(attemptViewModel, showLoading),
                    viewmodel.ConditionalErrorCallback(attemptViewModel, showLoading)
                )
        )
    }

    override fun setupObservers() {
        topAppBar.title = quiz?.name?.toHtmlText() ?: getString(R.string.quiz_attempt_review_title)
        setSupportActionBar(topAppBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close)

        recyclerView.apply {
            layoutManager = LinearLayoutManager(
                this@ContentQuizAttemptSubmitActivity,
                LinearLayoutManager.VERTICAL,
                false
            )
            isNestedScrollingEnabled = false
        }

        // Reopens the same attempt with CONTINUE_ATTEMPT and closes this screen without calling
        // setResult, so the caller gets the default canceled result.
        returnButton.setOnClickListener {
            FileDownloader.instance.openQuizAttempt(
                this,
                AttemptAction.CONTINUE_ATTEMPT,
                quiz,
                quizPassword != null,
                null,
                attemptId,
                quiz?.name,
                quizPassword
            )
            finish()
        }

        // Submitting needs an explicit confirmation: the dialog cannot be cancelled by tapping
        // outside it or pressing back, and its positive button hands this activity to
        // QuizSubmitClickListener.
        saveAllButton.setOnClickListener {
            AlertDialog.Builder(this)
                .setMessage(R.string.quiz_confirm_text)
                .setTitle(R.string.quiz_confirmation)
                .setPositiveButton(R.string.quiz_submit, QuizSubmitClickListener(this))
                .setNegativeButton(R.string.cancel, CancelDialogListener)
                .setCancelable(false)
                .show()
        }

        // A forced submit skips the dialog and starts the submission as soon as the screen is set
        // up.
        if (forceSubmit == true) {
            attemptViewModel.fetchProcessState(attemptId, quizPassword)
        }
    }

    /**
     * Drops every question whose number is null; for example, questions numbered 1, null and 2
     * show as two rows.
     */
    private fun initAdapter(items: List<Question>) {
        val filteredList = ArrayList<Question>().apply {
            items.forEach {
                if (it.number != null) {
                    add(it)
                }
            }
        }
        recyclerView.adapter = QuizSubmitAdapter(filteredList)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Requests the session store from the app component; the instance itself is not kept
        OnlineCampusApplication.getAppComponent().sessionStoreProvider.get()
        // Extras are read before super.onCreate, so these fields are already set when the
        // overridden hooks that build the screen read them.
        attemptId = intent.getLongExtra("INTENT_QUIZ_ATTEMPT_ID", -1)
        quiz = intent?.getSerializableExtra("INTENT_QUIZ") as QuizModel?
        quizPassword = intent?.getStringExtra("INTENT_QUIZ_PASSWORD")
        forceSubmit = intent?.getBooleanExtra("INTENT_QUIZ_FORCE_SUBMIT", false)
        super.onCreate(savedInstanceState)
    }
}
