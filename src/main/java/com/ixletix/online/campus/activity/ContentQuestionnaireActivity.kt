/*
 * Shows a questionnaire one question per page in a ViewPager2 whose tabs, previous/next buttons
 * and progress bar are driven by LiveData on QuestionnairePageViewModel. Swiping is disabled, so
 * before submission every page move from the buttons or the tabs goes through navigateToPage,
 * which collects the current page's answers with AnswerSaver before leaving. On the last page, the
 * next button submits instead, through AnswerSubmitter. The observers rebuild the tabs after
 * loading, jump to a saved page and recolour the tabs after submission. The activity result starts
 * as cancelled and becomes RESULT_OK only when a submit succeeds.
 */
package com.ixletix.online.campus.activity

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.campus.listeners.QuestionnaireAnswerSaver as AnswerSaver
import app.campus.listeners.QuestionnaireAnswerSubmitter as AnswerSubmitter
import app.campus.listeners.BaseEmptyStateActivity
import com.getsmarter.onlinecampus.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textview.MaterialTextView
import com.ixletix.online.campus.R as CampusR
import com.ixletix.online.campus.utils.LoadState
import app.analytics.AnalyticsTracker
import app.analytics.ViewModelActionState
import app.content.QuestionnaireFragment
import kotlinx.android.synthetic.main.activity_content_questionnaire.*
import app.ui.adapter.HtmlUtils
import viewmodel.AnswerSaveResultConsumer
import viewmodel.BaseViewModel
import viewmodel.ErrorCallback
import viewmodel.QuestionnairePageViewModel

class ContentQuestionnaireActivity : BaseEmptyStateActivity() {

    /**
     * Assigned in createViewModel. It is read by the listeners, the adapter and the companion
     * helpers, so none of them may run before that.
     */
    private lateinit var mViewModel: QuestionnairePageViewModel

    private var pagerAdapter: QuestionnaireAdapter? = null

    /**
     * Both default when the intent extra is missing: -1 for the id and an empty title.
     */
    private var contentId: Long = -1L
    private var title: String = ""

    /**
     * Resolved in onCreate. The -1 values are only placeholders until then.
     */
    private var incorrectColor: Int = -1
    private var answeredColor: Int = -1
    private var unansweredColor: Int = -1



    override fun getLayoutResId() = R.layout.activity_content_questionnaire

    override fun createViewModel(): BaseViewModel {
        mViewModel = ViewModelProvider(this).get(QuestionnairePageViewModel::class.java)
        return mViewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // These fields are filled before super.onCreate, so any overridden hook run from there
        // already sees the intent values and colours.
        contentId = intent?.getLongExtra("INTENT_CONTENT_ID", -1) ?: -1
        title = intent?.getStringExtra("INTENT_TITLE") ?: ""

        incorrectColor = ContextCompat.getColor(this, R.color.incorrectColor)
        answeredColor = ContextCompat.getColor(this, R.color.answerSavedColor)
        unansweredColor = ContextCompat.getColor(this, R.color.tabTextColor)

        super.onCreate(savedInstanceState)
        // This is the default outcome if the screen is left without a successful submission. The
        // submitState observer changes it to RESULT_OK.
        setResult(Activity.RESULT_CANCELED)
    }

    override fun initViews() {
        topAppBar.title = HtmlUtils.fromHtml(title)
        setSupportActionBar(topAppBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        pagerAdapter = QuestionnaireAdapter(this)

        // Up to three pages on each side stay attached, which keeps their fragments findable by
        // tag.
        viewPager.offscreenPageLimit = 3
        viewPager.adapter = pagerAdapter
        // Swiping is off so a page can't be left without going through the button and tab
        // handlers, which save answers first.
        viewPager.isUserInputEnabled = false

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                refreshNavigation(viewPager, tabLayout, prevButton, nextButton, mViewModel)
            }
        })

        tabLayout.addOnTabSelectedListener(TabSelectionListener())

        prevButton.setOnClickListener(OnClickListener {
            val currentPage = viewPager.currentItem

            // The first page has no previous page, so the press is ignored.
            if (currentPage == 0)
                return@OnClickListener

            AnalyticsTracker.firebaseAnalytics.logEvent("questionnaire_attempt_prev_pressed", AnalyticsTracker.createItemBundle())

            // After submission, answers are no longer saved, so the pager moves directly. A false
            // or null isSubmitted goes through navigateToPage.
            if (mViewModel.isSubmitted() == true) {
                viewPager.setCurrentItem(currentPage - 1)
            } else
                navigateToPage(this, viewPager, currentPage, currentPage - 1)
        })

        nextButton.setOnClickListener(OnClickListener {
            val currentPage = viewPager.currentItem

            // With no questions loaded, the right side is -1, which no page index matches. For 5
            // questions, page 4 is the last.
            if (currentPage == (mViewModel.questions()?.size ?: 0) - 1) {
                // Last page

                if (mViewModel.isSubmitted() == false) {
                    // Submission runs only when isSubmitted is exactly false. Once submitted, or
                    // while unknown, pressing on the last page does nothing.
                    hideKeyboard()
                    AnalyticsTracker.firebaseAnalytics.logEvent("questionnaire_attempt_submit_pressed", AnalyticsTracker.createItemBundle())

                    // FragmentStateAdapter tags its fragments "f" + item id
                    val fragment =
                        supportFragmentManager.findFragmentByTag("f$currentPage")

                    if (fragment is QuestionnaireFragment) {
                        val questionnaireView = fragment.getQuestionnaireView()

                        // Without a questionnaire view there is nothing to collect, so a null
                        // submission is sent for this page and the tab and dots are refreshed at
                        // once. Otherwise the view gathers answers into AnswerSubmitter.
                        if (questionnaireView == null) {
                            mViewModel.submitAnswers(null, currentPage, false)
                            updateTabState(currentPage)
                            updateDotVisibility()
                        } else questionnaireView.collectAnswers(AnswerSubmitter(this, questionnaireView, currentPage))
                    }
                }

                return@OnClickListener
            }

            // From here on this is a normal forward move from a page that isn't the last.
            AnalyticsTracker.firebaseAnalytics.logEvent("questionnaire_attempt_next_pressed", AnalyticsTracker.createItemBundle())

            if (mViewModel.isSubmitted() == true) {
                viewPager.setCurrentItem(currentPage + 1)
            } else
                navigateToPage(this, viewPager, currentPage, currentPage + 1)
        })
    }

    override fun setupObservers() {
        // answerSaved carries the initial load started at the end of setupObservers, so its
        // SUCCESS builds the pager pages and the tabs.
        mViewModel.answerSaved.observe(this) { (status, _, _) ->
            if (progressBar != null)
                when (status) {
                    LoadState.SUCCESS -> {
                        pagerAdapter?.notifyDataSetChanged()

                        // A single question needs no tab strip, so it is hidden and no tabs are
                        // made.
                        if (mViewModel.questions()?.size == 1)
                            tabLayout.visibility = View.GONE
                        else
                            mViewModel.questions()?.let {
                                // Numbering counts only questions whose typeId isn't "100"; those
                                // get the label "i". For typeIds [100, 3, 5] the tabs read "i",
                                // "1", "2".
                                var index = 1
                                for (question in it) {
                                    val newTab = tabLayout.newTab()
                                    val tabView = LayoutInflater.from(this).inflate(R.layout.tab_quiz, tabLayout, false)

                                    // The dot gets the incorrect colour but starts hidden.
                                    // updateTabState and updateDotVisibility show it for indices
                                    // in invalidIndices.
                                    tabView.findViewById<MaterialCardView>(CampusR.id.dotView)?.setCardBackgroundColor(incorrectColor)

                                    if (question.typeId == "100")
                                        tabView.findViewById<MaterialTextView>(CampusR.id.tabText)?.text = "i"
                                    else
                                        tabView.findViewById<MaterialTextView>(CampusR.id.tabText)?.text = index++.toString()

                                    // Before submission the label shows whether the question is
                                    // answered. After submission every label uses the plain
                                    // colour.
                                    tabView.findViewById<MaterialTextView>(CampusR.id.tabText)?.setTextColor(
                                        if (mViewModel.isSubmitted() == false) {
                                            when {
                                                mViewModel.isAnswered(question) -> answeredColor
                                                else -> unansweredColor
                                            }
                                        } else unansweredColor
                                    )

                                    tabView.findViewById<MaterialCardView>(CampusR.id.dotView)?.visibility = View.GONE

                                    newTab.customView = tabView
                                    // Tabs are added unselected, so adding the first tab does not
                                    // select it and trigger TabSelectionListener's navigation.
                                    tabLayout.addTab(newTab, false)
                                }
                            }

                        // Called after the tabs exist so the indicator and buttons match the
                        // current page.
                        refreshNavigation(viewPager, tabLayout, prevButton, nextButton, mViewModel)

                        progressBar.visibility = View.GONE
                    }

                    LoadState.ERROR -> {
                        Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show()

                        // A failed load closes the screen, leaving the result as cancelled.
                        finish()
                    }

                    LoadState.LOADING -> {
                        progressBar.visibility = View.VISIBLE
                    }
                }

        }

        mViewModel.savedIndex.observe(this) { (status, data, _) ->
            if (progressBar != null)
                when (status) {
                    LoadState.SUCCESS -> {
                        val index = data

                        // The pager is moved first, then the matching tab is selected. If that tab
                        // isn't already selected, TabSelectionListener receives it as well.
                        if (index != null) {
                            viewPager.setCurrentItem(index)
                            tabLayout.selectTab(tabLayout.getTabAt(index), true)
                        }

                        progressBar.visibility = View.GONE
                    }

                    LoadState.ERROR -> {
                        Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show()

                        progressBar.visibility = View.GONE
                    }

                    LoadState.LOADING -> {
                        progressBar.visibility = View.VISIBLE
                    }
                }

        }

        // Drives the submission outcome. On SUCCESS all answer colours and error dots are cleared,
        // because the submitted state no longer tracks them.
        mViewModel.submitState.observe(this) { (status, _, msg) ->
            if (progressBar != null)
                when (status) {
                    LoadState.LOADING -> {
                        progressBar.visibility = View.VISIBLE
                    }

                    LoadState.SUCCESS -> {
                        progressBar.visibility = View.GONE

                        for (tabIndex in 0 until tabLayout.tabCount) {
                            val tabView = tabLayout.getTabAt(tabIndex)?.customView

                            tabView?.findViewById<MaterialTextView>(CampusR.id.tabText)?.setTextColor(unansweredColor)
                            tabView?.findViewById<MaterialCardView>(CampusR.id.dotView)?.visibility = View.GONE
                        }

                        // Now that the questionnaire is submitted, this hides the next button on
                        // the last page.
                        refreshNavigation(viewPager, tabLayout, prevButton, nextButton, mViewModel)

                        setResult(Activity.RESULT_OK)
                    }

                    LoadState.ERROR -> {
                        // A non-empty server message is shown in a dialog after the
                        // questionnaire_required text. An empty or missing message falls back to a
                        // generic toast.
                        if (msg != null && !msg.isEmpty())
                            AlertDialog.Builder(this)
                                .setMessage(getString(R.string.questionnaire_required).plus("\n\n").plus(msg))
                                .setTitle(R.string.dialog_notice)
                                .setPositiveButton(R.string.dialog_ok) { dialog, _ -> dialog.dismiss() }
                                .show()
                        else
                            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show()

                        progressBar.visibility = View.GONE
                    }
                }
        }

        // Load the questionnaire only once per view model
        if (!mViewModel.initialized) {
            // The flag lives on the view model, which ViewModelProvider keeps across configuration
            // changes, so recreating the activity reuses the loaded data instead of loading again.
            mViewModel.initialized = true
            mViewModel.contentId = contentId
            // Posting LOADING first makes the answerSaved observer show the progress bar while the
            // repository call runs.
            mViewModel.answerSaved.postValue(ViewModelActionState(LoadState.LOADING, null, null))
            // The subscription is held in the view model's compositeDisposable. Results go to
            // AnswerSaveResultConsumer and failures to ErrorCallback, both of which are given the
            // view model.
            mViewModel.compositeDisposable.addAll(
                mViewModel.mContentQuestionnaireRepositoryImpl.loadQuestionnaire(contentId, false)
                    .subscribe(AnswerSaveResultConsumer(mViewModel), ErrorCallback(mViewModel))
            )
        }
    }

    /**
     * Recolours one tab after its page is left. It does nothing once submitted, or when the
     * position has no question because getOrNull returns null.
     */
    fun updateTabState(position: Int) {
        if (mViewModel.isSubmitted() == false) {
            val question = mViewModel.questions()?.getOrNull(position)

            if (question != null) {
                val tabView = tabLayout.getTabAt(position)?.customView

                tabView?.findViewById<MaterialTextView>(CampusR.id.tabText)?.setTextColor(
                    if (mViewModel.isAnswered(question)) answeredColor else unansweredColor
                )

                // The dot shows only if this position is in invalidIndices.
                tabView?.findViewById<MaterialCardView>(CampusR.id.dotView)?.visibility =
                    if (mViewModel.invalidIndices.contains(position)) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Like updateTabState, but it covers the dots of every tab and leaves the label colours alone.
     */
    fun updateDotVisibility() {
        if (mViewModel.isSubmitted() == false)
            for (tabIndex in 0 until tabLayout.tabCount) {
                val tabView = tabLayout.getTabAt(tabIndex)?.customView

                tabView?.findViewById<MaterialCardView>(CampusR.id.dotView)?.visibility =
                    if (mViewModel.invalidIndices.contains(tabIndex)) View.VISIBLE else View.GONE
            }
    }

    /**
     * Page count follows the loaded question list and is 0 until it loads. A new fragment gets
     * only its position under ARG_POSITION.
     */
    inner class QuestionnaireAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity.supportFragmentManager, activity.lifecycle) {
        override fun getItemCount(): Int {
            return mViewModel.questions()?.size ?: 0
        }

        override fun createFragment(position: Int): Fragment {
            return QuestionnaireFragment().apply {
                arguments = Bundle().apply {
                    putInt("ARG_POSITION", position)
                }
            }
        }
    }

    /**
     * Routes tab taps through the same navigation rules as the buttons. A null tab is treated as
     * position 0.
     */
    inner class TabSelectionListener: TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            AnalyticsTracker.firebaseAnalytics.logEvent("questionnaire_attempt_view_page_changed", AnalyticsTracker.createItemBundle())

            // As with the buttons, only an explicit true skips saving the page being left.
            if (mViewModel.isSubmitted() == true)
                viewPager.setCurrentItem(tab?.position ?: 0)
            else
                navigateToPage(
                    this@ContentQuestionnaireActivity,
                    viewPager,
                    viewPager.currentItem,
                    tab?.position ?: 0)
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
            // Ignored
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {
            // Ignored
        }
    }



    companion object {
        /** The screen's view model, for the answer listeners. */
        @JvmStatic
        fun getViewModel(activity: ContentQuestionnaireActivity): QuestionnairePageViewModel = activity.mViewModel

        /**
         * Syncs the tab indicator and buttons to the pager's current page. For 3 questions: page 0
         * hides previous, page 1 shows both, and page 2 shows previous plus "submit", or hides
         * next once submitted.
         */
        private fun refreshNavigation(
            viewPager: ViewPager2,
            tabLayout: TabLayout,
            prevButton: MaterialButton,
            nextButton: MaterialButton,
            viewModel: QuestionnairePageViewModel
        ) {
            // setScrollPosition moves the indicator without selecting a tab, so it doesn't fire
            // TabSelectionListener and loop back into navigation.
            tabLayout.setScrollPosition(viewPager.currentItem, 0F, true, true)

            // The label is reset on every call so a "submit" label set earlier doesn't stay after
            // moving away from the last page.
            nextButton.setText(R.string.content_next)

            // A single-question list lands here with page 0 as the last page, so previous is
            // hidden and submit is shown.
            if (viewPager.currentItem == (viewModel.questions()?.size ?: 0) - 1) {
                // Last page

                prevButton.visibility = if (viewPager.currentItem == 0) View.INVISIBLE else View.VISIBLE

                // A null isSubmitted also shows the submit label here.
                if (viewModel.isSubmitted() != true) {
                    nextButton.visibility = View.VISIBLE

                    nextButton.setText(R.string.questionnaire_submit)
                } else
                    nextButton.visibility = View.INVISIBLE
            } else if (viewPager.currentItem == 0) {
                prevButton.visibility = View.INVISIBLE
                nextButton.visibility = View.VISIBLE
            } else {
                prevButton.visibility = View.VISIBLE
                nextButton.visibility = View.VISIBLE
            }
        }

        /**
         * Leaves currentPage for nextPage after hiding the keyboard.
         */
        private fun navigateToPage(
            activity: ContentQuestionnaireActivity,
            viewPager: ViewPager2,
            currentPage: Int, nextPage: Int
        ) {
            activity.hideKeyboard()

            // FragmentStateAdapter tags its fragments "f" + item id
            val fragment =
                activity.supportFragmentManager.findFragmentByTag("f$currentPage")

            // If the fragment isn't found or has no questionnaire view, the pager moves at once
            // and the old page's tab is refreshed. Otherwise answers are collected into
            // AnswerSaver, which receives both page indices, and the pager isn't moved here.
            if (fragment is QuestionnaireFragment) {
                val questionnaireView = fragment.getQuestionnaireView()

                if (questionnaireView == null) {
                    viewPager.setCurrentItem(nextPage)

                    activity.updateTabState(currentPage)
                } else questionnaireView.collectAnswers(AnswerSaver(activity, questionnaireView, currentPage, nextPage))
            } else {
                viewPager.setCurrentItem(nextPage)

                activity.updateTabState(currentPage)
            }
        }
    }
}
