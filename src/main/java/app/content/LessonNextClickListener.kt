/*
 * Submits the answer on the current lesson page when Next is tapped. It logs a tap event and asks
 * the first child of the page fragment's containerLayout to collect answers. The callback then
 * builds a form map for the mod_lesson_process_page web service, holding the lesson and page ids,
 * the answer pairs and a jump to the jumpItem's id. The request runs through AuthRetryRequest on
 * the io scheduler, and its result goes to callbacks on LessonPagesViewModel after answerLoadState
 * is set to LOADING.
 */
package app.content

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import app.analytics.AnalyticsTracker
import app.analytics.AuthRetryRequest
import app.analytics.ViewModelActionState
import com.getsmarter.onlinecampus.R
import app.campus.listeners.BaseEmptyStateActivity
import app.questionnaire.AnswerCallback
import app.questionnaire.AnswerProvider
import com.ixletix.online.campus.data.model.ContentLessonJumpItem
import com.ixletix.online.campus.utils.LoadState
import viewmodel.LessonAnswerResponseCallback
import viewmodel.LessonErrorCallback2
import viewmodel.LessonPagesViewModel
import java.util.LinkedHashMap

internal class LessonNextClickListener(private val lessonFragment: LessonContentFragment, private val jumpItem: ContentLessonJumpItem) : View.OnClickListener {
    override fun onClick(v: View) {
        // Only the event name depends on isLastPage; the answer is collected and sent in both
        // cases.
        if (LessonContentFragment.getLessonPagesViewModel(lessonFragment).isLastPage()) {
            AnalyticsTracker.firebaseAnalytics
                .logEvent("lesson_pages_view_next_pressed",
                    AnalyticsTracker.createItemBundle())
        } else {
            AnalyticsTracker.firebaseAnalytics
                .logEvent("lesson_page_end_pressed",
                    AnalyticsTracker.createItemBundle())
        }
        val fragment = lessonFragment.pageContentFragment
        // With no page content fragment, the tap only logs the event.
        if (fragment != null) {
            // Grab the answer
            val callback = object : AnswerCallback {
                override fun onAnswers(options: Map<String, String>) {

                    // An empty answer map shows the lesson_required toast and sends nothing;
                    // otherwise the keyboard is hidden, which needs the host activity to be a
                    // BaseEmptyStateActivity.
                    if (options.isEmpty()) {
                        Toast.makeText(
                            lessonFragment.safeContext, R.string.lesson_required,
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        (lessonFragment.activity as BaseEmptyStateActivity).hideKeyboard(null)

                        //Answer question
                        val lvm: LessonPagesViewModel =
                            LessonContentFragment.getLessonPagesViewModel(lessonFragment)
                        val pageStateResponse = lvm.pageLoadState.value

                        // The page state's data is the current page index; if the state or its
                        // data is null, the callback returns without sending anything.
                        val currentPage =
                            (if (null != pageStateResponse) pageStateResponse.data else null) ?: return
                        val pageId: Int = currentPage
                        // getOrNull turns a missing page list or an out-of-range index into a
                        // silent skip, e.g. index 3 with three pages sends nothing.
                        val pageAtIndex = lvm.lessonPages?.pages?.getOrNull(pageId)
                        if (null != pageAtIndex) {
                            // postValue queues the LOADING state for the main thread before the
                            // request is built.
                            lvm.answerLoadState.postValue(ViewModelActionState(LoadState.LOADING, null, null))
                            val disposables = lvm.disposables
                            val restApiHelper = lvm.mRestApiHelper
                            val lessonId = pageAtIndex.page.lessonId
                            val currentPageId = pageAtIndex.page.id
                            // LinkedHashMap keeps insertion order, so the fixed fields come first,
                            // then the answers, then the jump entries.
                            val map = LinkedHashMap<String, String>()
                            map["lessonid"] = lessonId.toString()
                            map["pageid"] = currentPageId.toString()
                            map["wstoken"] = ""
                            map["moodlewsrestformat"] = "json"
                            map["wsfunction"] = "mod_lesson_process_page"
                            // An answer key equal to one of the fixed keys overwrites that fixed
                            // value.
                            map.putAll(options)
                            // The answer options come as name/value pairs, so the jump entries follow them
                            val dataIndex = options.size / 2
                            // With four option entries, meaning data[0] and data[1] as name/value
                            // pairs, dataIndex is 2, so jumpto fills data[2] and pageid fills
                            // data[3]; integer division rounds down, so three entries give 1.
                            map["data[$dataIndex][name]"] = "jumpto"
                            map["data[$dataIndex][value]"] = jumpItem.id.toString()
                            val nextIndex = dataIndex + 1
                            map["data[$nextIndex][name]"] = "pageid"
                            map["data[$nextIndex][value]"] = currentPageId.toString()
                            val processRequest = restApiHelper.api.submitLessonAnswer(map)
                            // The request is subscribed on io with results on the main thread,
                            // where LessonAnswerResponseCallback and LessonErrorCallback2, both
                            // built on lvm, handle them; the subscription is held in the view
                            // model's disposables.
                            val retryRequest = AuthRetryRequest(processRequest, restApiHelper.sessionStore, restApiHelper.api)
                            disposables.add(
                                Observable.create(retryRequest).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(LessonAnswerResponseCallback<Any>(lvm),
                                        LessonErrorCallback2<Any>(lvm)))
                        }
                    }
                }
            }
            // The first child of containerLayout must be an AnswerProvider, or this cast throws. The
            // answer comes back through the callback.
            val v = fragment.requireView()
                .findViewById<View>(R.id.containerLayout) as LinearLayout
            (v.getChildAt(0) as AnswerProvider).collectAnswers(callback)
        }
    }
}
