/*
 * Builds one lesson page. It takes the page index from the shared LessonPageViewModel's load state
 * and looks the page data up by id. It then picks the view for that page's type, which is short
 * answer, multiple choice, matching, essay or HTML. addPageView binds the data to that view and
 * adds it, full size, to containerLayout. A page whose lookup gives null, or whose type is not
 * listed, leaves the container empty.
 */
package app.content

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import app.questionnaire.AnswerProvider
import app.questionnaire.view.EssayPageView
import app.questionnaire.view.HtmlPageView
import app.questionnaire.view.LessonMatchingView
import app.questionnaire.view.LessonMultiChoiceView
import app.questionnaire.view.LessonShortAnswerView
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.R.id.containerLayout
import com.ixletix.online.campus.data.model.LessonCoursePageData
import viewmodel.LessonPageViewModel

class LessonPageFragment : EmptyStateFragment() {

    override val layoutResId = R.layout.fragment_content_lesson_page

    private lateinit var pageViewModel: LessonPageViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)

        activity?.let {
            pageViewModel = ViewModelProvider(it)[LessonPageViewModel::class.java]
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // With no load state yet, the first page, index 0, is used.
        val pageIndex = pageViewModel.pageLoadState.value?.data ?: 0

        // Any null in this chain, from the pages list through to the id and the pagesById entry,
        // means no view is added.
        pageViewModel.lessonPages?.pages?.get(pageIndex)?.page?.id?.also {
            pageViewModel.pagesById.get(it)?.also { lessonPageData ->
                when (lessonPageData.page.typeId) {
                    1L, 8L -> addPageView(lessonPageData, LessonShortAnswerView(safeContext))

                    2L, 3L -> addPageView(lessonPageData, LessonMultiChoiceView(safeContext))

                    5L -> addPageView(lessonPageData, LessonMatchingView(safeContext))

                    10L -> addPageView(lessonPageData, EssayPageView(safeContext))

                    // The HTML view is given the activity, while the other views get safeContext.
                    20L -> addPageView(lessonPageData,
                        HtmlPageView(requireActivity()))
                }
            }
        }
    }

    fun addPageView(
        lessonCoursePageData: LessonCoursePageData,
        track: AnswerProvider
    ) {
        // Binding happens before the view is added, and it passes the view model's current page id
        // along with the data.
        track.bindPage(lessonCoursePageData, pageViewModel.currentPageId)

        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT)

        // Each AnswerProvider passed in must also be a View, or this cast throws.
        val trackView = track as View
        requireView().findViewById<LinearLayout>(containerLayout).addView(trackView, layoutParams)
    }
}
