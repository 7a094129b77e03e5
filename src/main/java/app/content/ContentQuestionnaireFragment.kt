/*
 * Shows one questionnaire entry and launches the screen where it is filled in, using a view model
 * scoped to the host activity. onAttach reads the content id and title from the arguments. It then
 * subscribes to the view model's load status and requests the questionnaire. Each successful load
 * does three things: it puts any non-blank description into a child fragment, relabels the start
 * button from the loaded data, and reveals the already-filled-out cards. The start button opens
 * ContentQuestionnaireActivity for a result, and that result decides whether the questionnaire is
 * loaded again or the button is simply recomputed.
 */
package app.content

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.activity.ContentQuestionnaireActivity
import com.ixletix.online.campus.utils.LoadState
import app.analytics.AnalyticsTracker
import viewmodel.QuestionnaireViewModel2
import kotlinx.android.synthetic.main.fragment_content_questionnaire.*

class ContentQuestionnaireFragment : EmptyStateFragment() {
    // Stays -1 when no arguments are attached, and that value is then passed on to both the load
    // call and the launched activity.
    private var contentId: Long = -1
    private var title: String = ""
    private var viewModel: QuestionnaireViewModel2? = null
    // Set to 0 (start) or 1 (continue) only by updateStartButton; it stays -1 when there are no
    // questions or the questionnaire is expanded, so neither attempt event is logged on click.
    private var attemptState = -1

    override val layoutResId: Int
        get() = R.layout.fragment_content_questionnaire

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (arguments != null) {
            contentId = arguments!!.getLong("ARG_CONTENT_ID")
        }

        arguments?.getString("ARG_TITLE")?.let {
            title = it
        }

        if (activity != null) {
            // Scoped to the host activity, so every fragment of that activity asking for
            // QuestionnaireViewModel2 gets this same instance and its loaded questionnaire.
            viewModel = ViewModelProvider(activity!!).get(QuestionnaireViewModel2::class.java)
        }

        // The observer is registered before any view exists, so the progressBar guard below skips
        // status updates that arrive while the synthetic view lookup has nothing to return.
        viewModel?.loadStatusLiveData?.observe(this, Observer { action ->
            if (progressBar == null) {
                return@Observer
            }
            when (action.status) {
                LoadState.LOADING ->
                    progressBar.visibility = View.VISIBLE

                LoadState.ERROR -> {
                    progressBar.visibility = View.GONE
                    Toast.makeText(safeContext, R.string.something_went_wrong, Toast.LENGTH_SHORT).show()
                }

                LoadState.SUCCESS -> {

                    //show described text as first layout
                    val description = viewModel?.questionnaire?.description
                    // A null or blank description leaves showMoreFragment untouched.
                    if (description != null) {
                        if (description.isNotBlank()) {
                            val fragmentManager = childFragmentManager

                            val beginTransaction = fragmentManager.beginTransaction()
                            val args = ContentArgs.build(
                                description,
                                "html",
                                "ARG_HTML",
                                description,
                                "ARG_TITLE",
                                getString(R.string.questionnaire_title)
                            )
                            args.putLong("ARG_CM_ID", contentId)
                            // replace rather than add, so a second SUCCESS after a reload swaps
                            // the description fragment instead of stacking another on top.
                            beginTransaction.replace(
                                R.id.showMoreFragment,
                                Componentable.createFragment(args, "ARG_COMPONENT", "mod_questionnaire", args)
                            )
                            beginTransaction.commit()
                        }
                    }

                    updateStartButton()
                    // Only an expanded questionnaire reveals the filled-out card; the submitted-on
                    // card additionally needs a non-empty title.
                    if (viewModel?.questionnaire?.expanded == true) {
                        alreadyFilledOutCardView.visibility = View.VISIBLE
                        if (!TextUtils.isEmpty(viewModel?.questionnaire?.title))
                        {
                            submittedOnTextView.text = viewModel?.questionnaire?.title
                            submittedOnCardView.visibility = View.VISIBLE
                        }
                    }
                    progressBar.visibility = View.GONE
                }
            }
        })

        // Loading starts as soon as the fragment attaches, with false as the second argument;
        // after a finished attempt the same call is made with true.
        viewModel?.loadQuestionnaire(contentId, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startButton.setOnClickListener(View.OnClickListener {

            // attemptState is left by the last updateStartButton call: 0 logs a new-attempt event
            // and 1 logs a resume event, before the common view-opened event.
            if (attemptState == 0)
                AnalyticsTracker.firebaseAnalytics.logEvent("questionnaire_start_new_attempt", AnalyticsTracker.createItemBundle())
            else if (attemptState == 1)
                AnalyticsTracker.firebaseAnalytics.logEvent("questionnaire_resume_attempt", AnalyticsTracker.createItemBundle())

            val context = safeContext
            AnalyticsTracker.firebaseAnalytics.logEvent("questionnaire_attempt_view_opened", AnalyticsTracker.createItemBundle())
            val intent = Intent(context, ContentQuestionnaireActivity::class.java)
                .putExtra("INTENT_CONTENT_ID", contentId)
                .putExtra("INTENT_TITLE", title)

            startActivityForResult(intent, REQUEST_CODE_LAUNCH_ATTEMPT)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only RESULT_OK refetches, and that SUCCESS re-runs updateStartButton through the
            // observer; any other result recomputes the button from the questionnaire already
            // held.
            REQUEST_CODE_LAUNCH_ATTEMPT -> if (resultCode == Activity.RESULT_OK) {
                viewModel?.loadQuestionnaire(contentId, true)
            } else {
                updateStartButton()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Checks run in priority order: no questions, then expanded, then any section with answers,
    // then fresh start. Example: three questions, expanded false, one section holding two answers
    // gives the continue label and attemptState 1.
    private fun updateStartButton() {
        var sectionHasAnswer = false
        viewModel?.questionnaire?.sectionsByName?.entries?.forEach { (key, value) ->
            if (value.answers.isNotEmpty())
                sectionHasAnswer = true
        }

        // The == true checks make a null questionnaire fall through to the final branch, giving
        // the start label and attemptState 0.
        if (viewModel?.questionnaire?.questions?.isEmpty() == true)
        {
            noQuestionsCardView.visibility = View.VISIBLE
            startButton.visibility = View.GONE
        }
        else if (viewModel?.questionnaire?.expanded == true) {
            startButton.setText(R.string.questionnaire_show_answers)
        } else if (sectionHasAnswer) {
            startButton.setText(R.string.questionnaire_continue)
            attemptState = 1
        } else {
            startButton.setText(R.string.questionnaire_start)
            attemptState = 0
        }
    }

    companion object {

        /**
         * Matched in onActivityResult to recognise the result of the attempt screen.
         */
        private const val REQUEST_CODE_LAUNCH_ATTEMPT = 100
    }
}
