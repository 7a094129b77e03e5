/*
 * Holds the state of a lesson's page viewer: the page list comes from the lesson cache, then
 * single pages are fetched from the web service and kept by id. loadLessonPages must run first,
 * with lessonId already set, because it fills lessonPages, which loadPageById and isLastPage read.
 * Each page load reports through pageLoadState, whose data on success is the page's position in
 * lessonPages. Every subscription is added to the inherited disposables.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import app.analytics.AuthRetryRequest
import app.analytics.ViewModelActionState
import app.content2.LessonCache
import app.content2.LessonPagesSource
import app.di.AppComponent
import app.messages.WebServiceRepository
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.ContentLessonAnswerResponse
import com.ixletix.online.campus.data.model.ContentLessonPagesResponse
import com.ixletix.online.campus.data.model.LessonCoursePageData
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LessonPageViewModel : BaseViewModel() {

    lateinit var mRestApiHelper: WebServiceRepository

    var lessonPages: ContentLessonPagesResponse? = null
    val pageLoadState = MutableLiveData<ViewModelActionState<Int>>()

    val answerLoadState = MutableLiveData<ViewModelActionState<ContentLessonAnswerResponse>>()
    /**
     * Starts at -1; callers must set it before loading, since both requests send it.
     */
    var lessonId = -1L
    var currentPageId = -1L
    /**
     * Fetched pages keyed by page id; refetching a page replaces its entry, and LinkedHashMap
     * keeps first-insertion order.
     */
    val pagesById = LinkedHashMap<Long, LessonCoursePageData>()

    lateinit var mContentLessonRepositoryImpl: LessonCache

    /**
     * Dependencies are pulled from the application-wide component at construction, so that
     * component must exist before this view model is created.
     */
    init {
        val component = OnlineCampusApplication.appComponent
        val sessionStore = component.sessionStoreProvider.get()
        mRestApiHelper = component.restApiHelperProvider.get()
        mContentLessonRepositoryImpl = component.contentLessonRepositoryProvider.get()
    }

    fun loadPage(pageId: Long, index: Int) {
        // LOADING is set synchronously before the request starts, so observers see it even when
        // the fetch fails at once.
        pageLoadState.value = ViewModelActionState(LoadState.LOADING, null, null)
        // The request is wrapped in AuthRetryRequest with the session store and API and runs on
        // the IO scheduler; results come back on the main thread, where LiveData.value may be set.
        disposables.add(
            Observable.create<LessonCoursePageData>(
                AuthRetryRequest(
                    mRestApiHelper.api.getLessonCoursePage(lessonId, pageId, "", 0, 1, "json", "mod_lesson_get_page_data"),
                    mRestApiHelper.sessionStore,
                    mRestApiHelper.api
                )
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ lessonCourse ->
                    if (lessonCourse != null) {
                        pagesById[lessonCourse.page.id] = lessonCourse
                        // Success carries the list position, not the page id; e.g. loading the
                        // third page of lessonPages gives data 2.
                        pageLoadState.value = ViewModelActionState(LoadState.SUCCESS, index, null, null)
                    } else {
                        pageLoadState.value = ViewModelActionState(LoadState.ERROR, null, "")
                    }
                }, { throwable ->
                    throwable.printStackTrace()
                    pageLoadState.value = ViewModelActionState(LoadState.ERROR, null, "")
                })
        )
    }

    // The page shown last has no next page
    fun isLastPage(): Boolean {
        // Reads the last reported position in lessonPages; with no state, no data or no page list
        // the result is false.
        return pageLoadState.value?.data?.let { index ->
            lessonPages?.pages?.get(index)?.page?.nextPageId == 0L
        } ?: false
    }

    // Falls back to the first page when pageId is not found
    fun loadLessonPages(pageId: Long) {
        // No schedulers are set here, so work and callbacks run on whatever thread
        // LessonPagesSource emits on.
        disposables.add(
            Observable.create<ContentLessonPagesResponse>(LessonPagesSource<Any>(mContentLessonRepositoryImpl, lessonId, true))
                .subscribe({ lessonPageParent ->

                    if (lessonPageParent != null) {
                        lessonPages = lessonPageParent
                        var index = 0
                        // Non-positive ids skip the search; if several pages match, the last wins.
                        // E.g. pages with ids 10, 20, 30 and pageId 20 give index 1.
                        if (pageId > 0) {
                            lessonPageParent.pages.forEachIndexed { i, it ->
                                if (it.page.id == pageId) {
                                    index = i
                                }
                            }
                        }
                        loadPage(lessonPageParent.pages[index].page.id, index)
                    } else {
                        pageLoadState.value = ViewModelActionState(LoadState.ERROR, null, "")
                    }
                }, { throwable ->
                    throwable.printStackTrace()
                    pageLoadState.value = ViewModelActionState(LoadState.ERROR, null, "")
                })
        )
    }

    fun loadPageById(pageId: Long) {
        // Does nothing until loadLessonPages has filled lessonPages; an id absent from the list
        // starts no load.
        lessonPages?.pages?.forEachIndexed { index, pageData ->
            if (pageData.page.id == pageId) {
                loadPage(pageId, index)
            }
        }
    }
}
