/*
 * Shows a unit's content books as pages, one ContentQuizQuestionFragment at a time. When the
 * shared CourseModuleViewModel reports a loaded CourseModuleUnit, the fragment builds the book
 * list, resets to page 0, and sets up the pager and its numbered tabs. Each page change, whether
 * from the next and prev buttons or from setting the adapter, goes through onPageSelected to
 * updateNavigation. That method hides a button at either end and puts a new fragment for the
 * current book into fragmentContainer. books and currentPage are the state that these paths share.
 */
package app.content

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import app.analytics.AnalyticsTracker
import app.analytics.ViewModelActionState
import app.ui.adapter.QuizQuestionAdapter
import com.getsmarter.onlinecampus.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.ixletix.online.campus.R.id.nextButton
import com.ixletix.online.campus.R.id.prevButton
import com.ixletix.online.campus.R.id.tabLayout
import com.ixletix.online.campus.data.model.ContentBookModel
import com.ixletix.online.campus.data.model.CourseModuleUnit
import com.ixletix.online.campus.utils.LoadState
import viewmodel.CourseModuleViewModel
import java.util.ArrayList

class ContentBookFragment : EmptyStateFragment() {

    override val layoutResId = R.layout.fragment_content_book

    private lateinit var viewPager: ViewPager2

    private lateinit var bookViewModel: CourseModuleViewModel

    /**
     * Replaced by a new instance on every call to updateNavigation that finds a book.
     */
    private lateinit var currentFragment: ContentQuizQuestionFragment

    private var books: List<ContentBookModel>? = null
    /**
     * Stays -1 until a unit loads, so updateNavigation finds no book at that index and commits no
     * transaction.
     */
    private var currentPage = -1

    override fun onAttach(context: Context) {
        super.onAttach(context)

        activity?.let {
            bookViewModel = ViewModelProvider(it)[CourseModuleViewModel::class.java]
        }

        arguments?.getLong("ARG_COURSE_ID")
        arguments?.getLong("ARG_CONTENT_ID")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        var observer: Observer<Any?>
        
        // Reacts only to SUCCESS states that carry a CourseModuleUnit, and ignores loading, error
        // and any other data type.
        observer = object : Observer<Any?> {
            override fun onChanged(value: Any?) {
                (value as ViewModelActionState<*>).apply {
                    if (status == LoadState.SUCCESS) {
                    when (val actionState = data) {
                        is CourseModuleUnit -> {
                            // A unit with no contents is skipped, because contentList[0]
                            // is read below.
                            val contentList = actionState.contents ?: listOf()
                            if (contentList.isEmpty()) return@apply
                            val books_ = ArrayList<ContentBookModel>()

                            // The empty list is passed in and then kept as the page list, so
                            // whatever this call adds to it becomes the pages, in that order.
                            bookViewModel.collectContentBooks(
                                actionState.instance ?: -1L,
                                contentList,
                                contentList[0].content,
                                books_
                            )

                            books = books_

                            // Set before the adapter and the navigation update, so the first book
                            // shows and prev is hidden.
                            currentPage = 0
                            viewPager.adapter = QuizQuestionAdapter(books)
                            // Tabs are labelled 1, 2, 3 and so on by PageNumberTabTextProvider.
                            TabLayoutMediator(requireView().findViewById<TabLayout>(tabLayout), viewPager,
                                PageNumberTabTextProvider).attach()
                            updateNavigation(this@ContentBookFragment)
                        }
                        else -> {}
                    }
                    }
                }
            }
        }
        
        // Bound to viewLifecycleOwner, so updates stop once the view is destroyed and start again
        // with a new view.
        bookViewModel.statusLiveData.observe(viewLifecycleOwner, observer)

        requireView().findViewById<MaterialButton>(nextButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The buttons use currentItem plus or minus one, and updateNavigation hides each
                // button at its end of the list.
                viewPager.setCurrentItem(viewPager.currentItem + 1, true)
                AnalyticsTracker.apply {
                    firebaseAnalytics.logEvent(
                            "book_view_next_pressed", AnalyticsTracker.createItemBundle())
                }
            }
        })

        requireView().findViewById<MaterialButton>(prevButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                viewPager.setCurrentItem(viewPager.currentItem - 1, true)

                AnalyticsTracker.apply {
                    firebaseAnalytics.logEvent(
                            "book_view_prev_pressed", AnalyticsTracker.createItemBundle())
                }
            }
        })

        // Created here, after the observer and the click listeners refer to it, so it must be set
        // before any unit state or click comes in.
        viewPager = ViewPager2(view.context)
        // Swiping is off, so pages change only through the buttons or through code.
        viewPager.isUserInputEnabled = false
        viewPager.offscreenPageLimit = 1
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Keeps currentPage matched to the pager before the buttons and the shown fragment are
            // refreshed.
            override fun onPageSelected(position: Int) {
                currentPage = position
                updateNavigation(this@ContentBookFragment)

                AnalyticsTracker.apply {
                    firebaseAnalytics.logEvent(
                            "book_view_page_changed", AnalyticsTracker.createItemBundle())
                }
            }
        })
    }

    private fun updateNavigation(fragment: ContentBookFragment) {
        val btnPrev: Button = requireView().findViewById(prevButton)
        // The first page has no previous page, so prev is hidden but still takes up its space.
        btnPrev.visibility = if (fragment.currentPage == 0) View.INVISIBLE else View.VISIBLE

        val btnNext: Button = requireView().findViewById(nextButton)
        // With 3 books on page 2, 1 + 2 == 3, so next is hidden. If books is null, the size is
        // null, the test is false and next stays visible.
        btnNext.visibility =
            if (1 + currentPage == books?.size) View.INVISIBLE else View.VISIBLE

        // getOrNull returns null for -1 or for an index past the end, so no fragment is swapped in
        // then.
        books?.getOrNull(currentPage)?.also {
            val newArg = Bundle()
            // The book travels as a Serializable argument under "ARG_BOOK_DATA" to the new
            // question fragment.
            newArg.putSerializable("ARG_BOOK_DATA", it)
            currentFragment = ContentQuizQuestionFragment()
            currentFragment.arguments = newArg

            parentFragmentManager
                .beginTransaction()
                .replace(R.id.fragmentContainer, currentFragment)
                .commit()
        }
    }
}
