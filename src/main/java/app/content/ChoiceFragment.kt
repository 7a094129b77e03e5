/*
 * Shows a course choice activity. Once the activity-scoped unit view model reports the choice as
 * loaded, the fragment embeds the intro fragment and asks its own options view model for the
 * options. Each load state that view model posts then drives the screen: on success the fragment
 * checks the open and close times, rebuilds the option rows, picks the results-policy message and
 * sets the save and remove buttons. Save and remove post a loading state, send a web-service
 * request on the io scheduler and pass the reply to observers bound to the view model, which keeps
 * the disposables. The results pie chart is drawn from the view model's stored results.
 */
package app.content

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.analytics.AnalyticsTracker
import app.analytics.AuthRetryRequest
import app.analytics.ViewModelActionState
import app.di.AppComponent
import com.getsmarter.onlinecampus.R
import com.github.mikephil.charting.data.PieEntry
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.ChoiceData
import com.ixletix.online.campus.data.model.ChoiceOptionData
import com.ixletix.online.campus.utils.LoadState
import com.ixletix.online.campus.utils.Utils
import com.ixletix.online.campus.view.CheckBoxView
import kotlinx.android.synthetic.main.fragment_content_choice.*
import kotlinx.android.synthetic.main.view_choice_content.view.*
import kotlinx.android.synthetic.main.view_multi_choice.view.*
import viewmodel.CourseModuleViewModel
import viewmodel.ChoiceErrorCallback
import viewmodel.ChoiceErrorObserver
import viewmodel.ChoiceOptionsViewModel
import viewmodel.ChoiceRemoveHandler
import viewmodel.ChoiceSaveObserver

class ChoiceFragment : EmptyStateFragment() {

    companion object {
        const val DEFAULT_REQUEST = 0
    }

    /**
     * Null until onAttach, and stays null if no activity is attached then; in that case the
     * options are never requested, because that request is started only by this model's status.
     */
    var activityViewModel: CourseModuleViewModel? = null
    /**
     * Set in onAttach and read by both click handlers and by the chart code, which take
     * selectedChoice, choiceResults, the REST helper and the disposable container from it.
     */
    var choiceViewModel: ChoiceOptionsViewModel? = null

    init {
        // Resolves the session dependency from the application component
        OnlineCampusApplication.appComponent.sessionManagerProvider.get()
    }

    override val layoutResId: Int
        get() = R.layout.fragment_content_choice

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The unit view model is scoped to the host activity and so shared beyond this
        // fragment; the choice view model belongs to this fragment alone.
        activity?.let { activity ->
            activityViewModel = ViewModelProvider(activity).get(CourseModuleViewModel::class.java)
        }

        choiceViewModel = ViewModelProvider(this).get(ChoiceOptionsViewModel::class.java)
        // Observed with the fragment as lifecycle owner, so updates can arrive while the view is
        // absent; the early return on a missing progress bar covers that case, because the
        // synthetic lookup then finds no view.
        choiceViewModel?.choiceOptionsLiveData?.observe(this, Observer { response ->
            val progressBar = progressBar ?: return@Observer
            val data = response ?: return@Observer

            when (data.status) {
                LoadState.LOADING -> progressBar.visibility = View.VISIBLE
                LoadState.ERROR -> {
                    progressBar.visibility = View.GONE
                    // The server or view-model message wins; the generic string is used only when
                    // the message is null.
                    Toast.makeText(safeContext, response.message
                            ?: getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show()
                }
                LoadState.SUCCESS -> {

                    response.data?.let { choiceOptions ->

                        choiceViewModel?.selectedChoice?.let { choice ->

                            val choiceToastCardView = toastCardView
                            val choiceToastTextView = toastTextView

                            // The stored times are multiplied by 1000 before calendar comparison,
                            // so a timeOpen of 60 becomes 60000; a null time becomes 0 and fails
                            // the greater-than-zero test, which skips that check entirely.
                            val timeOpen = (choice.timeOpen ?: 0) * 1000L
                            val timeClose = (choice.timeClose ?: 0) * 1000L

                            // The chart card is hidden on every successful load and is reopened
                            // only by showResultsChart when it has at least one non-zero count.
                            pieChartCardView.visibility = View.GONE

                            val utils = Utils
                            when {
                                // The not-yet-open check runs before the closed check, so if both
                                // would match, only the "until" message is shown.
                                timeOpen > 0L && utils.getTimezoneCalendar2(timeOpen).after(utils.currentCalendar) -> {
                                    choiceToastTextView.text = safeContext.getString(R.string.choice_disable_activity_until, utils.formatDateTime(timeOpen))
                                    choiceToastCardView.visibility = View.VISIBLE
                                    resetViewState()
                                }
                                timeClose > 0L && utils.getTimezoneCalendar2(timeClose).before(utils.currentCalendar) -> {
                                    choiceToastTextView.text = safeContext.getString(R.string.choice_closed_activity, utils.formatDateTime(timeClose))
                                    choiceToastCardView.visibility = View.VISIBLE
                                    resetViewState()
                                }
                                else -> {
                                    choiceToastCardView.visibility = View.GONE

                                    // An empty option list hides the form the same way a closed or
                                    // unopened choice does, which still lets results show when
                                    // showResultsType is 2.
                                    if (choiceOptions.isEmpty()) {
                                        resetViewState()
                                    } else {
                                        val hasAnswered = choiceOptions.any { it.checked }
                                        // The options can be edited if the choice is enabled, if
                                        // no option is checked yet, or if updates are allowed. For
                                        // example, with isEnable false, one option checked and
                                        // allowUpdate false, canSubmit is false: every row is
                                        // disabled and the save and remove buttons are hidden.
                                        val canSubmit = if(choice.isEnable || (!hasAnswered || choice.allowUpdate)) true else false

                                        with(choiceView) {
                                            multiChoiceView.run {
                                                radioGroup.apply {
                                                    // Both containers are emptied first because this
                                                    // observer runs again after each save or remove;
                                                    // without this, the rows would pile up.
                                                    clearCheck()
                                                    removeAllViews()
                                                }
                                            }
                                            checkBoxLayout.removeAllViews()

                                            // When allowMultiple is exactly false, rows go into
                                            // the radio group for single selection; true or any
                                            // other value uses check boxes.
                                            multiChoice = choice.allowMultiple == false
                                        }

                                        choiceOptions.forEachIndexed { index, option ->
                                            val text = option.text
                                            with(choiceView) {
                                                if (multiChoice) {
                                                    multiChoiceView
                                                            .addChoice(text, index, option.id.toString(), option.checked, if (canSubmit && !option.disabled) true else false)
                                                } else {
                                                    try {
                                                        checkBoxLayout.addView(CheckBoxView(context).apply {
                                                            setTitle(text)
                                                            setChecked(option.checked)
                                                            isEnabled = if(canSubmit && !option.disabled) true else false
                                                            // The list index becomes the view id and the option
                                                            // id string becomes its tag, the same pair passed to
                                                            // addChoice for radio rows.
                                                            id = index
                                                            tag = option.id.toString()
                                                        })
                                                    } catch (ex: Exception) {
                                                        // A failure while building one check box is only
                                                        // logged, so that row is left out and the loop
                                                        // continues with the next option.
                                                        ex.printStackTrace()
                                                    }
                                                }
                                            }
                                        }

                                        choiceView.visibility = View.VISIBLE

                                        // showResultsType: 0 not published, 1 after answering, 2 after closing, 3 chart shown directly
                                        if(choice.showResultsType == 3 || (choice.showResultsType == 1 && hasAnswered)) {
                                            showResultsChart()
                                        } else if(canSubmit) {
                                            // For example, type 1 with nothing answered and
                                            // publish true falls through to here and picks the
                                            // "after answer with users" text; a type outside 0 to
                                            // 2 yields -1 and no message.
                                            val message = when (choice.showResultsType) {
                                                0 -> R.string.choice_result_no_publish
                                                1 -> {
                                                    if (choice.publish) {
                                                        R.string.choice_result_after_answer_with_users
                                                    } else {
                                                        R.string.choice_result_after_answer
                                                    }
                                                }
                                                2 -> {
                                                    if (choice.publish) {
                                                        R.string.choice_result_after_close_with_users
                                                    } else {
                                                        R.string.choice_result_after_close
                                                    }
                                                }
                                                else -> -1
                                            }

                                            if (message != -1) {
                                                toastTextView.setText(message)
                                                toastCardView.visibility = View.VISIBLE
                                            }
                                        }

                                        if (canSubmit) {
                                            saveButton.visibility = View.VISIBLE
                                        } else {
                                            saveButton.visibility = View.GONE
                                        }

                                        if (hasAnswered && choice.allowUpdate)
                                            removeButton.visibility = View.VISIBLE
                                        else
                                            removeButton.visibility = View.GONE
                                    }
                                }
                            }
                        }
                    }

                    // The progress bar is hidden only after the whole success branch has run,
                    // including when data or selectedChoice is null.
                    progressBar.visibility = View.GONE
                }
            }
        })

        // Options are loaded only after the unit itself loads successfully, since the
        // request needs that choice data.
        activityViewModel?.statusLiveData?.observe(this, Observer {
            if (it.status == LoadState.SUCCESS) {
                // The unit data is assumed to be a ChoiceData; any other type throws
                // ClassCastException here.
                val choice = it.data as ChoiceData

                // The intro fragment is replaced rather than added, so repeated success states
                // leave a single instance in the container.
                val transaction = childFragmentManager.beginTransaction()
                val showMoreComponent = ShowMoreFragmentLoader.create(choice.intro, choice.name, itemId = -1)
                transaction.replace(R.id.showMoreFragment, showMoreComponent)
                transaction.commit()

                choiceViewModel?.loadChoiceOptions(choice, false)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        saveButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The values come from whichever container was filled during the last rebuild.
                val choiceMap = choiceView.getValues()

                // An empty selection only shows a toast; no loading state is posted and no request
                // is sent.
                if (choiceMap.isEmpty()) {
                    Toast.makeText(safeContext, R.string.choice_required, Toast.LENGTH_LONG).show()
                    return
                }

                choiceViewModel?.let { viewModel ->
                    viewModel.selectedChoice?.let { choice ->
                        viewModel.choiceOptionsLiveData.postValue(ViewModelActionState(LoadState.LOADING, null, null))
                        val bundle = AnalyticsTracker.createItemBundle()
                        AnalyticsTracker.firebaseAnalytics.logEvent("choice_submit_pressed", bundle)

                        val restApiHelper = viewModel.mRestApiHelper
                        // A LinkedHashMap keeps insertion order, so the fixed fields come first,
                        // followed by responses[0], responses[1] and so on, in the order getValues
                        // returned them.
                        val params = LinkedHashMap<String, String>()
                        params["choiceid"] = choice.id.toString()
                        params["wstoken"] = ""
                        params["moodlewsrestformat"] = "json"
                        params["wsfunction"] = "mod_choice_submit_choice_response"
                        choiceMap.forEachIndexed { index, response ->
                            params["responses[$index]"] = response
                        }
                        // The call is wrapped in AuthRetryRequest with the session store and the
                        // API, then run as an Observable on the io scheduler, with results
                        // delivered on the main thread.
                        val call = restApiHelper.api.postChoiceAnswer(params)
                        val request = AuthRetryRequest(call, restApiHelper.sessionStore, restApiHelper.api)
                        // The subscription is stored in the view model's composite disposable, so
                        // it belongs to the view model rather than to the fragment's view.
                        viewModel.compositeDisposable.addAll(
                                Observable.create(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(ChoiceSaveObserver(viewModel, choice), ChoiceErrorObserver(viewModel))
                        )
                    }
                }
            }
        })

        removeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Removal needs no selection check: it sends only the choice id with the delete
                // web-service function, after the same loading post and analytics event as save.
                choiceViewModel?.let { viewModel ->
                    viewModel.selectedChoice?.let { choice ->
                        viewModel.choiceOptionsLiveData.postValue(ViewModelActionState(LoadState.LOADING, null, null))
                        val bundle = AnalyticsTracker.createItemBundle()
                        AnalyticsTracker.firebaseAnalytics.logEvent("choice_remove_pressed", bundle)

                        val restApiHelper = viewModel.mRestApiHelper
                        // The call's arguments are positional: choice id, token, response format,
                        // then the function name.
                        val call = restApiHelper.api.getChoiceAnswers(choice.id, "", "json", "mod_choice_delete_choice_responses")
                        val request = AuthRetryRequest(call, restApiHelper.sessionStore, restApiHelper.api)
                        viewModel.compositeDisposable.addAll(
                                Observable.create(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(ChoiceRemoveHandler<Any>(viewModel, choice), ChoiceErrorCallback<Any>(viewModel))
                        )
                    }
                }
            }
        })
    }


    /**
     * Used when the choice is not open yet, is already closed, or has no options. It hides the
     * form and both buttons, and still draws the chart when results are shown only after closing
     * (type 2).
     */
    fun resetViewState() {
        choiceView.visibility = View.GONE
        saveButton.visibility = View.GONE
        removeButton.visibility = View.GONE
        choiceViewModel?.selectedChoice?.let { choice ->
            if (choice.showResultsType == 2) {
                showResultsChart()
            }
        }
    }

    fun showResultsChart() {
        // Nothing is drawn when choiceResults is null or empty, so the chart card stays hidden.
        choiceViewModel?.choiceResults?.let { results ->

            if(results.isEmpty()) {
                return
            }

            pieChart.description.a = false

            pieChart.setExtraLeftOffset(5f)
            pieChart.setExtraTopOffset(10f)
            pieChart.setExtraRightOffset(5f)
            pieChart.setExtraBottomOffset(5f)

            pieChart.isRotationEnabled = false

            pieChart.isHighlightPerTapEnabled = false
            pieChart.setDrawEntryLabels(false)
            pieChart.setHoleColor(ContextCompat.getColor(safeContext, R.color.chartBackground))

            // legend text colour
            val legend = pieChart.legend
            legend.e = ContextCompat.getColor(safeContext, R.color.chartTextColor)

            val legend2 = pieChart.legend
            legend2.i = 2

            val entries = mutableListOf<PieEntry>()
            var hasEntries: Boolean = false

            // Every result becomes an entry labelled with its text and count, zero counts
            // included, but the flag records whether any count is non-zero.
            results.forEach {
                if(it.numberOfUser != 0) {
                    hasEntries = true
                }
                entries.add(PieEntry(it.numberOfUser.toFloat(), "${it.text}: ${it.numberOfUser}"))
            }

            // If every count is zero, for example three options with 0 users each, no data set is
            // built and the card stays hidden.
            if(hasEntries) {
                var dataSet = y3.k_2(entries, "")
                dataSet.j = false

                // The colour list is five library colour arrays joined in this order, with one
                // extra colour appended; it is given to the data set as a whole.
                val colors = mutableListOf<Int>()
                for (c in g4.a_2.e) colors.add(c)
                for (c in g4.a_2.b) colors.add(c)
                for (c in g4.a_2.d) colors.add(c)
                for (c in g4.a_2.a) colors.add(c)
                for (c in g4.a_2.c) colors.add(c)
                colors.add(Color.rgb(51, 181, 229))
                dataSet.a_5 = colors

                // The new chart data is cleared and given this single data set before it is passed
                // to the chart.
                val data = y3.j_2()
                data.i.clear()
                data.i.add(dataSet)
                data.a()
                pieChart.setData(data)

                // Only a chart with at least one non-zero count makes the card visible.
                pieChartCardView.visibility = View.VISIBLE
            }
        }
    }
}
