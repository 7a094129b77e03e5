package app.content

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.getsmarter.onlinecampus.R
import com.google.android.material.button.MaterialButton
import com.ixletix.online.campus.activity.ContentLessonFinishAttemptActivity
import com.ixletix.online.campus.data.model.ContentLessonAnswerResponse
import com.ixletix.online.campus.data.model.LessonCourseData
import com.ixletix.online.campus.utils.LoadState
import com.ixletix.online.campus.utils.Utils
import viewmodel.CourseModuleViewModel
import viewmodel.LessonAccessViewModel
import viewmodel.LessonPagesViewModel

/**
 * Lesson unit screen: the intro with Start (and Continue when a page was seen before), then the lesson's pages one
 * at a time with their jump buttons; answering the last page finishes the attempt.
 */
class LessonContentFragment : EmptyStateFragment() {

    override val layoutResId: Int get() = R.layout.fragment_content_lesson

    private var contentId: Long = -1L
    private var lesson: LessonCourseData? = null
    private lateinit var moduleViewModel: CourseModuleViewModel
    private lateinit var accessViewModel: LessonAccessViewModel
    lateinit var lessonPagesViewModel: LessonPagesViewModel

    /** The page shown now (a LessonPageFragment), or null before the first page. */
    var pageContentFragment: Fragment? = null

    companion object {
        fun getLessonPagesViewModel(fragment: LessonContentFragment): LessonPagesViewModel = fragment.lessonPagesViewModel
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        contentId = arguments?.getLong("ARG_CONTENT_ID", -1L) ?: -1L
        // Activity-scoped: the unit's data comes from the activity's module view model, and the page fragment
        // reads the same pages view model.
        val provider = ViewModelProvider(requireActivity())
        moduleViewModel = provider.get(CourseModuleViewModel::class.java)
        accessViewModel = provider.get(LessonAccessViewModel::class.java)
        lessonPagesViewModel = provider.get(LessonPagesViewModel::class.java)
    }

    override fun getEmptyStateView(): View? = view?.findViewById(R.id.pageContentLayout)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        moduleViewModel.statusLiveData.observe(viewLifecycleOwner) { state ->
            val data = state.data
            if (state.status == LoadState.SUCCESS && data is LessonCourseData && data.contentId == contentId) {
                lesson = data
                showIntro(data)
                accessViewModel.loadAccessInfo(data)
            }
        }
        accessViewModel.accessInfo.observe(viewLifecycleOwner) { state ->
            when (state.status) {
                LoadState.LOADING -> showProgress(true)
                LoadState.SUCCESS -> {
                    showProgress(false)
                    // Nothing to pick once the pages are showing.
                    if (pageContentFragment != null) return@observe
                    val info = state.data ?: return@observe
                    view.findViewById<MaterialButton>(R.id.startButton).apply {
                        visibility = View.VISIBLE
                        setOnClickListener(StartLessonClickListener(this@LessonContentFragment))
                    }
                    view.findViewById<View>(R.id.continueLayout).apply {
                        visibility = if (info.lastPageSeen > 0) View.VISIBLE else View.GONE
                        setOnClickListener(ContinueLessonClickListener(this@LessonContentFragment, info))
                    }
                }
                LoadState.ERROR -> {
                    showProgress(false)
                    showError(state.exception)
                }
            }
        }
        lessonPagesViewModel.pageLoadState.observe(viewLifecycleOwner, LessonPageFragmentHolder(this))
        lessonPagesViewModel.answerLoadState.observe(viewLifecycleOwner) { state ->
            when (state.status) {
                LoadState.LOADING -> showProgress(true)
                LoadState.SUCCESS -> {
                    showProgress(false)
                    state.data?.let { onAnswered(it) }
                }
                LoadState.ERROR -> {
                    showProgress(false)
                    Toast.makeText(safeContext, R.string.something_went_wrong, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /** Opens the lesson at the page with this id (the first page for 0). */
    fun startFromBeginning(pageId: Long) {
        val lesson = lesson ?: return
        val view = requireView()
        view.findViewById<View>(R.id.startButton).visibility = View.GONE
        view.findViewById<View>(R.id.continueLayout).visibility = View.GONE
        view.findViewById<View>(R.id.showMoreFragment).visibility = View.GONE
        lessonPagesViewModel.lessonId = lesson.id
        lessonPagesViewModel.loadLessonPages(pageId)
    }

    fun showLoadError(e: Throwable?) = showError(e)

    /** A page answered with feedback shows it first; the last page finishes the attempt. */
    private fun onAnswered(response: ContentLessonAnswerResponse) {
        val last = lessonPagesViewModel.isLastPage()
        val feedback = response.feedback
        if (feedback.isNullOrEmpty()) {
            if (last) finishAttempt()
            return
        }
        val builder = AlertDialog.Builder(safeContext)
            .setMessage(Utils.htmlToSpanned(feedback)?.trim())
            .setCancelable(false)
        if (last) builder.setPositiveButton(R.string.dialog_ok) { _, _ -> finishAttempt() }
        else builder.setPositiveButton(R.string.dialog_ok, NewPageDialogListener(this, response))
        builder.show()
    }

    private fun finishAttempt() {
        val lesson = lesson ?: return
        startActivity(Intent(safeContext, ContentLessonFinishAttemptActivity::class.java)
            .putExtra("INTENT_LESSON_ID", lesson.id)
            .putExtra("INTENT_TITLE", lesson.name ?: ""))
    }

    private fun showIntro(lesson: LessonCourseData) {
        val intro = lesson.intro
        if (intro.isNullOrEmpty() || pageContentFragment != null) return
        val params = Bundle().apply {
            putString("ARG_HTML", intro)
            putString("ARG_TITLE", lesson.name)
            putLong("ARG_CM_ID", -1L)
            putString("ARG_COMPONENT", null)
        }
        childFragmentManager.beginTransaction()
            .replace(R.id.showMoreFragment, ComponentFragmentFactory.newInstance(params))
            .commit()
    }

    private fun showProgress(show: Boolean) {
        view?.findViewById<RelativeLayout>(R.id.progressBar)?.visibility = if (show) View.VISIBLE else View.GONE
    }
}
