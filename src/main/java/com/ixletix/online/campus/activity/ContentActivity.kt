/*
 * Shows one course content item. It reads the course id, content id and title from the launching
 * intent and asks ContentViewModel to load the module. It then reacts to three LiveData streams
 * from the view model. Module and title updates refresh the stored course id and the subtitle.
 * Status updates drive a progress overlay, an empty-state panel whose texts depend on the kind of
 * error, or, on success, a fragment chosen by the content type's ordinal and placed into the
 * content container. One ordinal instead opens a URL in a browser tab and closes the activity. All
 * view lookups go through a per-activity cache keyed by view id.
 */
package com.ixletix.online.campus.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import app.analytics.ViewModelActionState
import app.campus.listeners.BaseEmptyStateActivity
import app.campus.listeners.UpcomingItemListener
import app.content.AssignmentDetailFragment
import app.content.ChoiceFragment
import app.content.ContentBookFragment
import app.content.ContentFragment
import app.content.ContentGlossaryEntriesFragment
import app.content.ContentGroupSelectFragment
import app.content.ContentQuestionnaireFragment
import app.content.ContentForumDiscussionsFragment
import app.content.FolderContentFragment
import app.content.ForumDiscussionsFragment
import app.content.LessonContentFragment
import app.content.LtiContentFragment
import app.quiz.ContentQuizFragment
import com.getsmarter.onlinecampus.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.ixletix.online.campus.data.model.CourseModule
import com.ixletix.online.campus.data.model.CourseModuleUnit
import com.ixletix.online.campus.utils.LoadState
import com.ixletix.online.campus.utils.exception.NetworkException
import viewmodel.BaseViewModel
import viewmodel.ContentViewModel
import app.ui.adapter.HtmlUtils
import java.util.HashMap

class ContentActivity : BaseEmptyStateActivity() {

    private lateinit var mViewModel: ContentViewModel
    /**
     * -1 marks an unknown course; onCreate replaces it with the intent value and the module
     * observer may replace it later, and most fragment argument bundles carry whatever value it
     * holds at SUCCESS time.
     */
    private var courseId = -1L
    /**
     * -1 marks a missing id; it is set only from the intent, then handed to loadModule and to the
     * fragments as ARG_CONTENT_ID.
     */
    private var contentId = -1L
    /**
     * Assigned in onCreate from the intent, or an empty string when absent, and overwritten by
     * titleLiveData; being lateinit, reading it before onCreate throws.
     */
    private lateinit var mTitle: String

    companion object {
        /**
         * The three extra keys written here must match the keys onCreate reads, so renaming one
         * side alone leaves the fields at their defaults.
         */
        fun createIntent(
            context: Context,
            courseId: Long?,
            contentId: Long?,
            title: String?
        ): Intent {
            val intent = Intent(context, ContentActivity::class.java)
            intent.putExtra("INTENT_CONTENT_COURSE_ID", courseId)
            intent.putExtra("INTENT_CONTENT_ID", contentId)
            intent.putExtra("INTENT_TITLE", title)
            return intent
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_content
    }

    /**
     * Stores the instance in mViewModel as a side effect so initViews can use it;
     * ViewModelProvider returns the same instance for this activity across configuration changes.
     */
    override fun createViewModel(): BaseViewModel {
        mViewModel = ViewModelProvider(this)[ContentViewModel::class.java]
        return mViewModel
    }

    /**
     * Needs createViewModel to have run first, since mViewModel is lateinit and is dereferenced at
     * once. Loading starts before the observers attach, but LiveData hands each new observer its
     * latest value, so a result set in between is still delivered.
     */
    override fun initViews() {
        mViewModel.loadModule(courseId, contentId)

        // Only the course id is taken from the module, and a null course maps back to -1;
        // fragments created after this update see this value rather than the intent's.
        mViewModel.moduleLiveData.observe(this) { module: CourseModule ->
            this.courseId = module.course ?: -1
        }

        // The view model's title replaces the intent title as plain text, unlike setupObservers,
        // which renders the intent title through HtmlUtils.fromHtml; the questionnaire fragment
        // later receives this newer mTitle.
        mViewModel.titleLiveData.observe(this) { title: String ->
            this.mTitle = title
            val subTitle = getCachedView(R.id.subTitle) as MaterialTextView
            subTitle.text = this.mTitle
        }

        // Each status update changes only the panels its branch touches; any status other than
        // LOADING, ERROR or SUCCESS is ignored.
        mViewModel.statusLiveData.observe(this) { state: ViewModelActionState<*> ->
            when (state.status) {
                LoadState.LOADING ->{
                    // The overlay stays visible until a later ERROR or SUCCESS update hides it.
                    val progressLayout = getCachedView(R.id.progressContentLayout) as RelativeLayout
                    progressLayout.visibility = View.VISIBLE
                }
                LoadState.ERROR ->{
                    // With a null message none of the texts are rewritten, yet the empty-state
                    // panel below is still shown with whatever text it already held.
                    state.message?.let {
                        // A message containing "Unsupported" (case-sensitive) takes precedence
                        // over the exception type; for example, a NetworkException whose message
                        // says "Unsupported content" still gets the unsupported texts and the
                        // action button.
                        if (it.contains("Unsupported")){
                            val emptyStateTitle = getCachedView(R.id.emptyStateTitleTextView) as MaterialTextView
                            emptyStateTitle.setText(R.string.content_unsupported_empty_state)
                            val emptyDescription = getCachedView(R.id.emptyStateDescriptionTextView) as MaterialTextView
                            emptyDescription.setText(R.string.content_unsupported_empty_state_description)
                            // Only this branch wires the action button and makes it visible; the
                            // other branches leave its visibility unchanged.
                            val actionButton = getCachedView(R.id.emptyStateButton) as MaterialButton
                            actionButton.setText(R.string.content_unsupported_empty_state_button)
                            actionButton.setOnClickListener(UpcomingItemListener(this, state))
                            // Fetches the same cached view as actionButton, under a wider type, to
                            // make it visible.
                            val emptyButton = getCachedView(R.id.emptyStateButton) as Button
                            emptyButton.visibility = View.VISIBLE
                        } else if (state.exception is NetworkException){
                            // For network failures the title prefers the exception's detail text
                            // and falls back to the generic empty-state title when detail is null
                            // or empty; the description shows the exception message, which may be
                            // null and then leaves the text blank.
                            val emptyStateTitle = getCachedView(R.id.emptyStateTitleTextView) as TextView
                            emptyStateTitle.text = state.exception
                                .detail.takeIf { e -> !e.isNullOrEmpty() } ?: getString(R.string.content_empty_state)
                            val emptyDescription = getCachedView(R.id.emptyStateDescriptionTextView) as TextView
                            emptyDescription.text = state.exception?.message
                        }else{
                            // Any other failure shows the generic empty-state title and
                            // description.
                            val emptyStateTitle = getCachedView(R.id.emptyStateTitleTextView) as MaterialTextView
                            emptyStateTitle.setText(R.string.content_empty_state)
                            val emptyDescription = getCachedView(R.id.emptyStateDescriptionTextView) as MaterialTextView
                            emptyDescription.setText(R.string.content_empty_state_description)
                        }
                    }
                    // The casts are to nullable types, so a layout lacking these views skips the
                    // update instead of throwing.
                    val emptyLayout = getCachedView(R.id.emptyStateLayout) as ConstraintLayout?
                    emptyLayout?.visibility = View.VISIBLE
                    val progressLayout = getCachedView(R.id.progressContentLayout) as RelativeLayout?
                    progressLayout?.visibility = View.GONE
                }

                LoadState.SUCCESS -> {
                    // The content type is dispatched by its position in the content type enum
                    when (state.contentType?.ordinal) {
                        // Ordinals 1, 3, 17 and 18 share the generic ContentFragment, which
                        // receives an empty argument bundle and so gets no ids from here.
                        1, 3, 17, 18 -> {
                            val fragmentManager: FragmentManager = supportFragmentManager
                            val fragmentTransaction: FragmentTransaction =
                                fragmentManager.beginTransaction()
                            val bundle = Bundle()
                            val contentFragment: Fragment = ContentFragment()
                            contentFragment.arguments = bundle
                            // replace removes whatever fragment currently sits in contentLayout,
                            // so a repeated SUCCESS swaps fragments rather than stacking them;
                            // commitAllowingStateLoss lets the commit run even after the activity
                            // state was saved, at the cost of the change possibly being lost on
                            // restore.
                            fragmentTransaction.replace(
                                R.id.contentLayout,
                                contentFragment
                            ).commitAllowingStateLoss()
                        }

                        // Ordinals 2 and 4 both open the folder view with course and content ids;
                        // for example, courseId 12 and contentId 345 arrive as ARG_COURSE_ID=12
                        // and ARG_CONTENT_ID=345.
                        2, 4 -> {
                            val folderFragmentManager: FragmentManager = supportFragmentManager
                            val folderFragmentTransaction: FragmentTransaction =
                                folderFragmentManager.beginTransaction()
                            val folderBundle =
                                bundleOf(
                                    "ARG_COURSE_ID" to courseId,
                                    "ARG_CONTENT_ID" to contentId
                                )
                            val folderFragment: Fragment = FolderContentFragment()
                            folderFragment.arguments = folderBundle
                            folderFragmentTransaction.replace(
                                R.id.contentLayout,
                                folderFragment
                            ).commitAllowingStateLoss()
                        }

                        5 -> {
                            val bookFragmentManager: FragmentManager = supportFragmentManager
                            val bookFragmentTransaction: FragmentTransaction =
                                bookFragmentManager.beginTransaction()
                            // Despite its name, bookFragment is the argument bundle, not a
                            // fragment.
                            val bookFragment =
                                bundleOf(
                                    "ARG_COURSE_ID" to courseId,
                                    "ARG_CONTENT_ID" to contentId
                                )
                            val fragment: Fragment = ContentBookFragment()
                            fragment.arguments = bookFragment
                            bookFragmentTransaction.replace(
                                R.id.contentLayout,
                                fragment
                            ).commitAllowingStateLoss()
                        }

                        6 -> {
                            // Ordinal 6 expects state.data to be a CourseModuleUnit; any other
                            // type makes this cast throw.
                            val unit = state.data as CourseModuleUnit
                            val url = unit.url
                            // Tries a Custom Tab first and falls back to a plain ACTION_VIEW
                            // intent if launching throws; if both throw, nothing is opened and no
                            // error is shown.
                            try {
                                val customTabsIntent = CustomTabsIntent.Builder().build()
                                customTabsIntent.launchUrl(this, Uri.parse(url))
                            } catch (ignored: Exception) {
                                try {
                                    val intent =
                                        Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                    startActivity(intent)
                                } catch (ignored: Exception) {
                                }
                            }
                            // Runs whether or not a browser opened, so this activity does not stay
                            // on screen for this content type.
                            finish()
                        }

                        7 -> {
                            val choiceFragmentManager: FragmentManager = supportFragmentManager
                            val choiceFragmentTransaction: FragmentTransaction =
                                choiceFragmentManager.beginTransaction()
                            // Like the generic case, ChoiceFragment gets an empty bundle.
                            val choiceBundle = Bundle()
                            val fragment: Fragment =
                                ChoiceFragment()
                            fragment.arguments = choiceBundle
                            choiceFragmentTransaction.replace(
                                R.id.contentLayout,
                                fragment
                            ).commitAllowingStateLoss()
                        }

                        8 -> {
                            val glossaryFragmentManager: FragmentManager = supportFragmentManager
                            val glossaryFragmentTransaction: FragmentTransaction =
                                glossaryFragmentManager.beginTransaction()
                            val fragmentBundle =
                                bundleOf(
                                    "ARG_COURSE_ID" to courseId,
                                    "ARG_CONTENT_ID" to contentId
                                )
                            val fragment: Fragment = ContentGlossaryEntriesFragment()
                            fragment.arguments = fragmentBundle
                            glossaryFragmentTransaction.replace(
                                R.id.contentLayout,
                                fragment
                            ).commitAllowingStateLoss()
                        }

                        9 -> {
                            val questionFragmentManager: FragmentManager = supportFragmentManager
                            val questionFragmentTransaction: FragmentTransaction =
                                questionFragmentManager.beginTransaction()
                            // The questionnaire also gets the title, read from mTitle at this
                            // moment, so it is the view model's title if titleLiveData has already
                            // fired.
                            val questionBundle = bundleOf("ARG_CONTENT_ID" to contentId, "ARG_TITLE" to mTitle)
                            val fragment: Fragment =
                                ContentQuestionnaireFragment()
                            fragment.arguments = questionBundle
                            questionFragmentTransaction.replace(
                                R.id.contentLayout,
                                fragment
                            ).commitAllowingStateLoss()
                        }

                        10 -> {
                            val assignmentFragmentManager: FragmentManager = supportFragmentManager
                            val assignmentFragmentTransaction: FragmentTransaction =
                                assignmentFragmentManager.beginTransaction()
                            // The assignment view receives only the course id and no content id.
                            val assignmentBundle = bundleOf("ARG_COURSE_ID" to courseId)
                            val fragment: Fragment =
                                AssignmentDetailFragment()
                            fragment.arguments = assignmentBundle
                            assignmentFragmentTransaction.replace(
                                R.id.contentLayout,
                                fragment
                            ).commitAllowingStateLoss()
                        }

                        11 -> {
                            val fragmentManager: FragmentManager = supportFragmentManager
                            val fragmentTransaction: FragmentTransaction =
                                fragmentManager.beginTransaction()
                            val bundle = bundleOf(
                                "ARG_COURSE_ID" to courseId,
                                "ARG_CONTENT_ID" to contentId
                            )
                            // Ordinal 11 uses ContentForumDiscussionsFragment while ordinal 12
                            // below uses ForumDiscussionsFragment; both get the same course and
                            // content ids.
                            val fragment: Fragment = ContentForumDiscussionsFragment()
                            fragment.arguments = bundle
                            fragmentTransaction.replace(
                                R.id.contentLayout,
                                fragment
                            ).commitAllowingStateLoss()
                        }

                        12 -> {
                            val fragmentManager: FragmentManager = supportFragmentManager
                            val fragmentTransaction: FragmentTransaction =
                                fragmentManager.beginTransaction()
                            val bundle = bundleOf(
                                "ARG_COURSE_ID" to courseId,
                                "ARG_CONTENT_ID" to contentId
                            )
                            val fragment: Fragment = ForumDiscussionsFragment()
                            fragment.arguments = bundle
                            fragmentTransaction.replace(
                                R.id.contentLayout,
                                fragment
                            ).commitAllowingStateLoss()
                        }

                        13 -> {
                            val fragmentManager: FragmentManager = supportFragmentManager
                            val fragmentTransaction: FragmentTransaction =
                                fragmentManager.beginTransaction()
                            // Group selection gets an empty bundle.
                            val bundle =
                                Bundle()
                            val fragment: Fragment =
                                ContentGroupSelectFragment()
                            fragment.arguments = bundle
                            fragmentTransaction.replace(
                                R.id.contentLayout,
                                fragment
                            ).commitAllowingStateLoss()
                        }

                        14 -> {
                            val lessonFragmentManager: FragmentManager =
                                supportFragmentManager
                            val lessonFragmentTransaction: FragmentTransaction =
                                lessonFragmentManager.beginTransaction()
                            // The lesson view gets only the content id.
                            val bundle = bundleOf("ARG_CONTENT_ID" to contentId)
                            val fragment: Fragment = LessonContentFragment()
                            fragment.arguments = bundle
                            lessonFragmentTransaction.replace(
                                R.id.contentLayout,
                                fragment
                            ).commitAllowingStateLoss()
                        }

                        15 -> {
                            val quizFragmentManager: FragmentManager = supportFragmentManager
                            val quizFragmentTransaction: FragmentTransaction =
                                quizFragmentManager.beginTransaction()
                            val quizBundle = bundleOf(
                                "ARG_COURSE_ID" to courseId,
                                "ARG_CONTENT_ID" to contentId
                            )
                            val fragment: Fragment = ContentQuizFragment()
                            fragment.arguments = quizBundle
                            quizFragmentTransaction.replace(
                                R.id.contentLayout,
                                fragment
                            ).commitAllowingStateLoss()
                        }

                        16 -> {
                            val ltiFragmentManager: FragmentManager = supportFragmentManager
                            val ltiFragmentTransaction: FragmentTransaction =
                                ltiFragmentManager.beginTransaction()
                            // For ordinal 16, state.data must be a Long, passed on as
                            // ARG_INSTANCE_ID; a null or any other type makes this cast throw.
                            val instanceId = state.data as Long
                            val bundle = bundleOf(
                                "ARG_COURSE_ID" to courseId,
                                "ARG_CONTENT_ID" to contentId,
                                "ARG_INSTANCE_ID" to instanceId
                            )
                            val fragment: Fragment = LtiContentFragment()
                            fragment.arguments = bundle
                            ltiFragmentTransaction.replace(
                                R.id.contentLayout,
                                fragment
                            ).commitAllowingStateLoss()
                        }
                    }
                    // Hidden after every success, including ordinals with no matching case, such
                    // as 0 or a null contentType, which leave contentLayout unchanged.
                    val progressLayout = getCachedView(R.id.progressContentLayout) as RelativeLayout?
                    progressLayout?.visibility = View.GONE
                }

                else -> {}
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Extras are read before super.onCreate so the fields already hold the intent values while
        // that call runs; getLongExtra falls back to -1.
        courseId = intent?.getLongExtra("INTENT_CONTENT_COURSE_ID", -1) ?: -1L
        contentId = intent?.getLongExtra("INTENT_CONTENT_ID", -1) ?: -1L
        mTitle = intent?.getStringExtra("INTENT_TITLE") ?: ""
        super.onCreate(savedInstanceState)
    }

    /**
     * Renders the intent title as HTML into the subtitle, installs the toolbar as the action bar
     * with an up arrow, and sets the empty-state error image; no LiveData is observed here. It
     * depends on onCreate having set mTitle.
     */
    override fun setupObservers() {
        val formattedTitle = HtmlUtils.fromHtml(mTitle)
        val subTitle = getCachedView(R.id.subTitle) as MaterialTextView
        subTitle.text = formattedTitle
        setSupportActionBar(getCachedView(R.id.appBar) as MaterialToolbar)
        getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
        val emptyIImageView = getCachedView(R.id.emptyStateImageView) as AppCompatImageView
        emptyIImageView.setImageResource(R.drawable.ic_empty_state_content_error)
    }

    /**
     * Starts empty and fills on the first lookup of each id.
     */
    private val views = HashMap<Int, View?>()

    override fun getCachedView(@IdRes id: Int): View? {
        // getOrPut stores the findViewById result on the first request; because Kotlin's getOrPut
        // treats a stored null as absent, ids with no matching view are looked up again on every
        // call.
        return views.getOrPut(id) { findViewById(id) }
    }


}
