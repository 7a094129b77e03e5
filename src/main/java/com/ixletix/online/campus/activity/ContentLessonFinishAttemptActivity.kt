/*
 * Shows the outcome of finishing a lesson attempt. It takes the lesson id and title from the
 * intent, sends one finish-attempt request per view model, and renders the returned items. The
 * view model comes from ViewModelProvider and so outlives a recreated activity; its lessonId field
 * is what stops a second request. The observer on finishAttemptState shows the bar while loading,
 * fills the views and hides the bar on success, and closes the activity on any other status.
 * populateFinishAttempt sorts the items by name into a results text block, a content text block
 * and a percentage progress bar.
 */
package com.ixletix.online.campus.activity

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.campus.listeners.BaseEmptyStateActivity
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.data.model.ContentLessonFinishAttemptResponse
import com.ixletix.online.campus.data.model.LessonFinishAttemptDataItem
import com.ixletix.online.campus.utils.LoadState
import app.analytics.AuthRetryRequest
import app.analytics.ViewModelActionState
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_content_lesson_finish_attempt.*
import app.ui.adapter.HtmlUtils
import viewmodel.BaseViewModel
import viewmodel.LessonErrorCallback
import viewmodel.LessonFinishCallback
import viewmodel.LessonFinishViewModel

class ContentLessonFinishAttemptActivity : BaseEmptyStateActivity() {

    private lateinit var mViewModel: LessonFinishViewModel

    private var lessonId: Long = -1
    private var title: String = ""

    override fun getLayoutResId(): Int = R.layout.activity_content_lesson_finish_attempt

    override fun onCreate(savedInstanceState: Bundle?) {
        lessonId = intent?.getLongExtra("INTENT_LESSON_ID", -1) ?: -1
        title = intent?.getStringExtra("INTENT_TITLE") ?: ""
        super.onCreate(savedInstanceState)
    }

    override fun initViews() {
        mViewModel.finishAttemptState.observe(this, Observer { viewModelActionState ->
            when (viewModelActionState.status) {
                LoadState.SUCCESS -> {
                    // Any exception while populating is printed and swallowed, so the progress bar
                    // below is still hidden.
                    try {
                        val response = viewModelActionState.data
                        response?.data?.populateFinishAttempt()
                    } catch(exception: Exception) {
                        exception.printStackTrace()
                    }
                    progressBar.visibility = View.GONE
                }
                LoadState.LOADING -> progressBar.visibility = View.VISIBLE
                else -> finish()
            }
        })

        val lessonId = lessonId
        // Only the first request per view model is sent
        if (mViewModel.lessonId == -1L) {
            mViewModel.lessonId = lessonId
            // postValue hands the LOADING state to the main thread to be delivered later, instead
            // of setting it right away.
            mViewModel.finishAttemptState.postValue(ViewModelActionState(LoadState.LOADING, null, null))
            val restApiHelper = mViewModel.restApi
            val request = restApiHelper.api.finishLessonAttempt(lessonId, "", 0, 0, "json", "mod_lesson_finish_attempt")
            // The request runs on the computation scheduler and its callbacks run on the main
            // thread. They write to the view model, whose compositeDisposable holds the
            // subscription.
            mViewModel.compositeDisposable.add(
                Observable.create(AuthRetryRequest(request, restApiHelper.sessionStore, restApiHelper.api))
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(LessonFinishCallback<Any>(mViewModel), LessonErrorCallback<Any>(mViewModel))
            )
        }
    }

    override fun setupObservers() {
        // The title extra may hold HTML markup, which is converted before it is shown.
        topAppBar.title = HtmlUtils.fromHtml(title)
        setSupportActionBar(topAppBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun createViewModel(): BaseViewModel {
        mViewModel = ViewModelProvider(this).get(LessonFinishViewModel::class.java)
        return mViewModel
    }

    private fun String.fromHtml(): Spanned =
        if (Build.VERSION.SDK_INT >= 24) {
            Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(this)
        }

    /**
     * Items are read in one pass, and names not matched below are ignored.
     */
    private fun List<LessonFinishAttemptDataItem>.populateFinishAttempt() {
        var summaryString = ""
        val resultsTextList = mutableListOf<String>()
        val contentTextList = mutableListOf<String>()

        this.forEach {
            when(it.name) {
                "numberofcorrectanswers", "numberofpagesviewed" -> {
                    // The message is converted from HTML to plain text and trimmed; null or empty
                    // messages add nothing.
                    it.message?.let { message ->
                        if (message.isNotEmpty()) {
                            resultsTextList.add(message.fromHtml().toString().trim())
                        }
                    }
                }
                "displayscorewithessays", "progresscompleted" -> {
                    // Only progresscompleted supplies the percentage; if it appears twice, the
                    // later value wins.
                    if (it.name == "progresscompleted") {
                        summaryString = it.value
                    }
                    it.message?.let { message ->
                        if (message.isNotEmpty()) {
                            contentTextList.add(message.fromHtml().toString().trim())
                        }
                    }
                }
            }
        }

        // Each block joins its lines with newlines. If a block is empty, its TextView is not
        // touched and keeps its layout visibility.
        if (resultsTextList.isNotEmpty()) {
            textView1.text = resultsTextList.joinToString("\n")
            textView1.visibility = View.VISIBLE
        }
        if (contentTextList.isNotEmpty()) {
            textView2.text = contentTextList.joinToString("\n")
            textView2.visibility = View.VISIBLE
        }
        try {
            // For example, "75" sets the bar to 75 and fills the lesson_progress string with 75.
            // An empty or non-numeric value throws here, which is caught, so progressLayout is
            // never made visible.
            val progress = summaryString.toInt()
            progressIndicator.progress = progress
            percentTextView.text = getString(R.string.lesson_progress, progress)
            progressLayout.visibility = View.VISIBLE
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }
}
