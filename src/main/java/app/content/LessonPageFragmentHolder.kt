package app.content

import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import app.analytics.ViewModelActionState
import com.getsmarter.onlinecampus.R
import com.google.android.material.button.MaterialButton
import com.ixletix.online.campus.data.model.ContentLessonJumpItem
import com.ixletix.online.campus.utils.LoadState
import com.ixletix.online.campus.utils.Utils

/**
 * Follows the lesson's page state: puts a new LessonPageFragment in the page container for each loaded page and
 * one button per jump under it.
 */
class LessonPageFragmentHolder(val outer: LessonContentFragment) : Observer<ViewModelActionState<Int>> {

    override fun onChanged(state: ViewModelActionState<Int>) {
        val view = outer.view ?: return
        when (state.status) {
            LoadState.LOADING -> view.findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
            LoadState.SUCCESS -> {
                val index = state.data ?: 0
                val viewModel = outer.lessonPagesViewModel
                val listed = viewModel.lessonPages?.pages?.getOrNull(index) ?: return
                val pageData = viewModel.pagesById[listed.page.id] ?: return
                viewModel.currentPageId = pageData.page.id
                val page = LessonPageFragment()
                outer.childFragmentManager.beginTransaction().replace(R.id.pageContentLayout, page).commitNow()
                outer.pageContentFragment = page

                // A content page offers its answers as buttons, each with its own jump; any other page has one Next.
                val answers = pageData.answers.orEmpty()
                val jumps = if (pageData.page.typeId == 20L && answers.isNotEmpty()) {
                    answers.mapIndexed { i, answer ->
                        ContentLessonJumpItem(listed.jumps?.getOrNull(i) ?: pageData.page.nextPageId,
                            Utils.htmlToSpanned(answer.answer ?: "")?.toString()?.trim() ?: "")
                    }
                } else {
                    listOf(ContentLessonJumpItem(pageData.page.nextPageId, outer.getString(R.string.content_next)))
                }
                val jumpsLayout = view.findViewById<LinearLayout>(R.id.jumpsLayout)
                jumpsLayout.removeAllViews()
                jumps.forEach { jump ->
                    jumpsLayout.addView(MaterialButton(outer.safeContext).apply {
                        text = jump.name
                        setOnClickListener(LessonNextClickListener(outer, jump))
                    })
                }
                val bottomScrollView = view.findViewById<HorizontalScrollView>(R.id.bottomScrollView)
                bottomScrollView.visibility = View.VISIBLE
                bottomScrollView.post(ScrollToBottomRunnable(outer, 0))
                view.post(HideProgressRunnable(this))
            }
            LoadState.ERROR -> {
                view.findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                outer.showLoadError(state.exception)
            }
        }
    }
}
