/*
 * Runs one quiz attempt screen. It reads the quiz, attempt id, password, time limit and attempt
 * status from the launching intent, then asks for a password, shows a start dialog, or has
 * ContentQuizAttemptViewModel fetch the attempt. Loaded questions arrive on attemptLiveData and
 * fill a ViewPager2 and a TabLayout, and the current question is shown in a QuizQuestionFragment
 * inside fragmentContainer. Answers come back through onAnswer and go out through
 * QuizAttemptSource; the refreshed attempt then arrives on cachedAttemptLiveData, which relabels
 * the tabs or, after Save all, opens the submit screen. The observers, the button handlers and
 * updateNavigation all share currentIndex, mData and saving.
 */
package com.ixletix.online.campus.activity

import app.ui.adapter.ContentQuizQuestionAdapter
import adapter.toSpanned
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.getsmarter.onlinecampus.R
import com.google.android.material.card.MaterialCardView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.android.material.textview.MaterialTextView
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.Question
import com.ixletix.online.campus.data.model.QuizModel
import com.ixletix.online.campus.utils.AttemptAction as AttemptStatus
import com.ixletix.online.campus.utils.LoadState
import com.ixletix.online.campus.utils.Utils
import com.ixletix.online.campus.utils.exception.QuizAttemptException
import com.ixletix.online.campus.utils.exception.QuizPasswordException
import app.analytics.AnalyticsTracker
import app.analytics.SchoolRepository
import app.analytics.ViewModelActionState
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_content_quiz_attempt.*
import app.quiz.QuizAttemptSummaryFragment
import app.quiz.QuizQuestionFragment
import app.content2.QuizAttemptSource
import app.campus.listeners.BaseEmptyStateActivity
import app.campus.listeners.QuizPageChangeListener
import app.campus.listeners.QuizTabConfigurator
import app.campus.listeners.QuizTabListener
import viewmodel.BaseViewModel
import viewmodel.ContentQuizAttemptViewModel
import viewmodel.ErrorStateHandler
import viewmodel.QuizAttemptConsumer
import viewmodel.QuizAttemptHandler
import viewmodel.QuizErrorConsumer

/**
 * Implements AnswerListener so that each QuizQuestionFragment it creates can pass answers back
 * through onAnswer.
 */
class ContentQuizAttemptActivity : BaseEmptyStateActivity(),
    QuizQuestionFragment.AnswerListener {

    /**
     * Replaced with a new adapter over mData on every successful attempt load that has questions.
     */
    private var questionAdapter: ContentQuizQuestionAdapter? = null
    /**
     * Built in code in onCreate rather than looked up in the layout; TabLayoutMediator ties the
     * tabs to it, and updateNavigation moves it to currentIndex.
     */
    private lateinit var viewPager: ViewPager2

    /**
     * -1 means no attempt is known yet. The value comes from the intent, or from the first
     * successful load while it is still -1.
     */
    private var attemptId: Long = -1
    /**
     * Questions of the loaded attempt. It is assigned on a successful load or cached refresh, and
     * the button handlers and updateNavigation read it, so using them before a load throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mData: List<Question>
    /**
     * Index into mData of the shown question. It is -1 until a load sets it to 0, and prev/next
     * move it by one.
     */
    var currentIndex: Int = -1
    /**
     * The fragment most recently created by showCurrentQuestion; Save all runs its WebView script.
     */
    lateinit var mCurrentFragment: QuizQuestionFragment

    /**
     * Set only by startCountdown and cancelled in onDestroy.
     */
    private var timer: CountDownTimer? = null

    /**
     * Assigned in createViewModel; every fetch, dialog and answer call goes through it.
     */
    private lateinit var mAttemptViewModel: ContentQuizAttemptViewModel

    private var quizTitle: String ?= null
    private var quiz: QuizModel?= null
    /**
     * Read as seconds: startCountdown multiplies it by 1000 for milliseconds. -1 means the intent
     * gave no limit.
     */
    private var timeLimit: Long = -1
    /**
     * When true and password is still null, setupObservers opens the password dialog before any
     * fetch.
     */
    private var askPassword: Boolean = false

    private lateinit var mAttemptStatus: AttemptStatus

    /**
     * Comes from the intent or from the password dialog. It is passed to every fetch, start and
     * answer call and forwarded to the submit screen.
     */
    private var password: String? = null

    /**
     * True from a Save all click until cachedAttemptLiveData reports success or an error. While it
     * is true, the prev and next buttons are disabled in updateNavigation and ignored in their
     * handlers.
     */
    private var saving: Boolean = false

    /**
     * Null when project type is not 1 and the selected school has no brand colour; the progress
     * ring then keeps its own colour.
     */
    private var brandColor: Int? = null

    /**
     * Runs during construction, before onCreate, so it uses the application instance rather than
     * this activity as the context.
     */
    init {
        // project type 1 uses the fixed pink colour, otherwise the selected school's brand colour
        if (SchoolRepository.getProjectType() == 1) {
            brandColor = ContextCompat.getColor(OnlineCampusApplication.getInstance(), R.color.gsPink)
        } else SchoolRepository.getSelectedSchool()?.brandColor?.let {
            brandColor = Color.parseColor(it)
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_content_quiz_attempt

    override fun initViews() {
        // First observer: it handles full attempt loads, start or password failures, and debug
        // answer results posted by onAnswer.
        mAttemptViewModel.attemptLiveData.observe(
            this,
            Observer { dataState ->

                val noDataView = findViewById<RelativeLayout>(R.id.noDataView)
                // The empty-state view is hidden on every state change and shown again only for an
                // empty question list or a generic error.
                noDataView.visibility = View.GONE

                when (dataState.status) {

                    LoadState.LOADING -> {
                        progressBar?.visibility = View.VISIBLE
                    }
                    LoadState.SUCCESS -> {

                        // An id from the intent wins. For example, an extra of 42 stays 42, while
                        // a missing extra (-1) takes the id from the response.
                        if (attemptId == -1L) {
                            attemptId = dataState.data?.attempt?.id ?: -1
                        }

                        dataState.data?.let {
                            // Every successful load restarts on the first question.
                            currentIndex = 0
                            mData = it.questions ?: emptyList()
                            if (mData.isEmpty()) {
                                noDataView.visibility = View.VISIBLE
                            } else {
                                noDataView.visibility = View.GONE

                                questionAdapter = ContentQuizQuestionAdapter(mData)
                                // Swiping is disabled, so pages change only through the prev/next
                                // buttons and the tab listener, both of which go through
                                // currentIndex.
                                viewPager.offscreenPageLimit = 1
                                viewPager.adapter = questionAdapter
                                viewPager.isUserInputEnabled = false


                                // Registered on each successful load with questions; the listener
                                // gets this activity to act on page changes.
                                viewPager.registerOnPageChangeCallback(QuizPageChangeListener(this@ContentQuizAttemptActivity))

                                // Review attempts never get a timer. A new or continued attempt
                                // with a positive limit starts it here once questions load.
                                if(mAttemptStatus == AttemptStatus.REVIEW) {

                                }
                                else if((mAttemptStatus == AttemptStatus.CONTINUE_ATTEMPT || mAttemptStatus == AttemptStatus.START_NEW_ATTEMPT) && timeLimit > 0){
                                    startCountdown()
                                }

                                val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
                                tabLayout.addOnTabSelectedListener(
                                    QuizTabListener(this@ContentQuizAttemptActivity)
                                )
                                // QuizTabConfigurator labels each tab. Attaching builds one tab
                                // per adapter item, so tab positions match mData indexes as
                                // setTabText expects.
                                TabLayoutMediator(
                                    tabLayout,
                                    viewPager,
                                    QuizTabConfigurator(this@ContentQuizAttemptActivity)
                                ).attach()

                                // Builds the first question's fragment and updates the buttons and
                                // progress ring.
                                showCurrentQuestion()

                                progressBar?.visibility = View.GONE
                            }
                        }
                        // Also hides the spinner when the data is null or has no questions.
                        progressBar?.visibility = View.GONE
                    }
                    LoadState.ERROR -> {
                        dataState.exception?.let {
                            // A null message becomes an empty string for the dialog, toast or
                            // empty-state text.
                            var msg = dataState.message ?: ""
                            // A QuizAttemptException leads to the start dialog, which has the user
                            // confirm before the attempt begins.
                            if (it is QuizAttemptException) {
                                showStartDialog(msg)
                            } else if (it is QuizPasswordException) {
                                // A non-null password means one was already tried, so the toast
                                // shows why it was rejected before the prompt appears again.
                                if (password != null) {
                                    Toast.makeText(applicationContext, msg, Toast.LENGTH_LONG).show()
                                }
                                showPasswordDialog()
                            } else {
                                // Any other exception shows its message in the empty-state view,
                                // with no retry offered here.
                                val noDataViewText =
                                    findViewById<MaterialTextView>(R.id.noDataViewText)
                                noDataViewText.text = msg

                                noDataView.visibility = View.VISIBLE
                            }
                        }
                        progressBar?.visibility = View.GONE
                    }
                }
            }
        )

        // Second observer: it receives non-debug answer results from onAnswer and drives the Save
        // all flow.
        mAttemptViewModel.cachedAttemptLiveData.observe(
            this, Observer { dataState ->
                progressBar.visibility = View.GONE
                if (dataState.status == LoadState.SUCCESS) {
                    // A success during a save is the result of the Save all click, so the submit
                    // screen opens without force and this activity finishes.
                    if (saving) {
                        saving = false
                        openSubmitScreen(this, false)
                    } else {


                        // Otherwise only the question data and tab labels are refreshed. The
                        // fragment and currentIndex stay as they are, so the user stays on the
                        // same question.
                        dataState.data?.let {
                            it.questions?.let { questions ->
                                mData = questions
                                val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
                                questions.forEachIndexed { index, question ->
                                    setTabText(question, tabLayout.getTabAt(index))
                                }

                                updateNavigation()
                            }
                        }
                    }

                } else if (dataState.status == LoadState.ERROR) {
                    // Clearing saving after an error lets prev/next work again; the spinner was
                    // already hidden above.
                    saving = false
                }
            })
    }

    override fun setupObservers() {

        // Review mode shows a QuizAttemptSummaryFragment for this attempt and quiz in place of the
        // progress ring.
        if (mAttemptStatus == AttemptStatus.REVIEW) {
            topAppBar.title = quizTitle?.toSpanned() ?: getString(R.string.quiz_title)
            progressRing?.visibility = View.INVISIBLE

            supportFragmentManager.beginTransaction().apply {
                val bundle = Bundle().apply {
                    putLong(
                        "ARG_ATTEMPT_ID",
                        attemptId
                    )
                    putSerializable("ARG_QUIZ", quiz)
                }
                val fragment = QuizAttemptSummaryFragment().apply {
                    arguments = bundle
                }
                replace(
                    R.id.attemptSummaryFragment,
                    fragment
                )
                commit()
            }
            attemptSummaryFragment.visibility = View.VISIBLE
        } else {
            topAppBar.title = ""
            progressRing?.visibility = View.VISIBLE
        }
        // The action bar uses the close icon as its up indicator.
        setSupportActionBar(topAppBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close)

        // timeLimit is a non-null Long, so this block runs every time. The inner checks pick among
        // password dialog, start dialog and direct fetch.
        timeLimit?.let {
            if (it != -1L) {

                // Timed and password-protected with no password yet: the dialog receives the limit
                // so it can add the time-limit line.
                if (askPassword && password == null) {
                    showPasswordDialog(it)
                } else if (mAttemptStatus == AttemptStatus.START_NEW_ATTEMPT) {
                    val formattedTime = Utils.formatDuration(this, it)
                    var msg = String.format(getString(R.string.quiz_time_limit), formattedTime)
                    showStartDialog(msg)
                } else {
                    // Continue and review with a limit fetch at once. The countdown starts in the
                    // attemptLiveData observer for continued attempts only.
                    mAttemptViewModel.fetchAttempt(getQuizId(), attemptId, password, mAttemptStatus == AttemptStatus.REVIEW)
                }

                // The countdown for a new attempt starts once its questions have loaded.
            } else if (askPassword && password == null) {
                // Untimed quizzes prompt for a missing password without the time-limit line.
                showPasswordDialog(null)
            } else {
                // Untimed quizzes with a password or none needed fetch at once; review passes true
                // as the last argument.
                mAttemptViewModel.fetchAttempt(getQuizId(), attemptId, password, mAttemptStatus == AttemptStatus.REVIEW)
            }

            // Brand colour is applied to the ring only when one was resolved in init.
            brandColor?.let { brandColor ->
                progressRing?.setRingColor(brandColor)
            }
            nextButton.setOnClickListener {
                if (!saving) {
                    // currentIndex grows only while it is below mData.size. For example, with 5
                    // questions it can reach at most 5.
                    if (currentIndex < mData.size) {
                        currentIndex++
                    }
                    AnalyticsTracker.firebaseAnalytics.logEvent(
                        "quiz_attempt_next_pressed",
                        AnalyticsTracker.createItemBundle()
                    )
                    updateNavigation()
                }
            }
            prevButton.setOnClickListener {
                if (!saving) {
                    if (currentIndex > 0) {
                        currentIndex--
                    }
                    AnalyticsTracker.firebaseAnalytics.logEvent(
                        "quiz_attempt_prev_pressed",
                        AnalyticsTracker.createItemBundle()
                    )
                    updateNavigation()
                }
            }
            // saving stays true until cachedAttemptLiveData reports success or an error, and while it is true
            // the prev and next clicks are ignored.
            saveAllButton?.setOnClickListener {
                saving = true
                progressBar.visibility = View.VISIBLE
                mCurrentFragment.let { currentFragment ->
                    if(currentFragment.isReview == false) {
                        // The script runs only for an answerable question. The progress spinner
                        // stays up until cachedAttemptLiveData reports back.
                        currentFragment.webView?.loadUrl("javascript:window.getRequestStringForAndroid();")
                    }
                }

            }
        }
    }

    override fun createViewModel(): BaseViewModel {
        // Stores the view model in mAttemptViewModel as well as returning it, so this class can
        // use it typed.
        mAttemptViewModel = ViewModelProvider(this).get(ContentQuizAttemptViewModel::class.java)
        return mAttemptViewModel
    }

    /**
     * Extras are read before super.onCreate so that the fields are set if the base class's
     * onCreate calls initViews or setupObservers.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        OnlineCampusApplication.getAppComponent().inject(this)
        // The ViewPager2 exists before any observer touches it.
        viewPager = ViewPager2(this)
        attemptId = intent.getLongExtra("INTENT_QUIZ_ATTEMPT_ID", -1)
        quiz = intent.getSerializableExtra("INTENT_QUIZ") as QuizModel?
        quizTitle = intent?.getStringExtra("INTENT_QUIZ_TITLE")
        password = intent?.getStringExtra("INTENT_QUIZ_PASSWORD")
        askPassword = intent?.getBooleanExtra("INTENT_QUIZ_ASK_PASSWORD", false) ?: false
        timeLimit = intent?.getLongExtra("INTENT_QUIZ_TIME_LIMIT", -1) ?: -1
        // The status extra is required. A missing one makes this cast of null to a non-null type
        // throw.
        mAttemptStatus = intent?.getSerializableExtra("INTENT_QUIZ_ATTEMPT_STATUS") as AttemptStatus
        super.onCreate(savedInstanceState)
    }

    /**
     * Builds a fresh QuizQuestionFragment for mData[currentIndex]. If the index is outside the
     * list, nothing is replaced, though the navigation is still updated.
     */
    fun showCurrentQuestion() {
        updateNavigation() // for enable/disable navigation button
        val question = mData.getOrNull(currentIndex)
        question?.let {
            val bundle = Bundle().apply {
                putSerializable(
                    "ARG_QUESTION_DATA",
                    question
                )
                putLong(
                    "ARG_ATTEMPT_ID",
                    attemptId
                )
                putBoolean(
                    "ARG_IS_REVIEW",
                    mAttemptStatus == AttemptStatus.REVIEW
                )
            }
            val fragment = QuizQuestionFragment().apply {
                arguments = bundle
            }
            // Kept so that Save all can reach this fragment's WebView.
            mCurrentFragment = fragment
            // The fragment calls onAnswer on this activity with its answer data.
            fragment.answerListener = this

            supportFragmentManager.beginTransaction().apply {
                replace(
                    R.id.fragmentContainer,
                    fragment
                )
                commit()
            }
        }
    }

    /**
     * Labels a tab from the question's status. A null number shows as "i", and a null tab leaves
     * everything untouched.
     */
    fun setTabText(
        question: Question,
        tab: TabLayout.Tab?
    ) {
        when {
            // For example, status "Incomplete answer" with number "3" uses quiz_colored_red with
            // "3", turned into a Spanned; "Answer saved" uses quiz_colored instead.
            question.status.equals("Incomplete answer") -> {
                tab?.text = getString(
                    R.string.quiz_colored_red,
                    question.number ?: "i"
                ).toSpanned()
            }
            question.status.equals("Answer saved") -> {
                tab?.text = getString(R.string.quiz_colored,
                    question.number ?: "i").toSpanned()
            }
            else -> {
                // Any other status, including null, shows the plain number.
                tab?.text = question.number ?: "i"
            }
        }
    }

    /**
     * debug selects which LiveData gets the result. attemptLiveData is handled like a full load,
     * and cachedAttemptLiveData refreshes tabs or finishes a save.
     */
    override fun onAnswer(data: String, questionId: String?, debug: Boolean) {
        val liveData = if (debug) {
            mAttemptViewModel.attemptLiveData
        } else {
            mAttemptViewModel.cachedAttemptLiveData
        }
        // Uses postValue, so the LOADING state can be set from any thread.
        liveData.postValue(ViewModelActionState(LoadState.LOADING, null, null))
        // The subscription goes into the view model's compositeDisposable with its other
        // subscriptions. QuizAttemptHandler and ErrorStateHandler write success or error into the
        // chosen LiveData.
        mAttemptViewModel.compositeDisposable.add(
            Observable.create(
                QuizAttemptSource(
                    mAttemptViewModel.contentQuizRepository,
                    attemptId,
                    questionId,
                    data,
                    password
                )
            ).subscribe(QuizAttemptHandler<Any>(liveData), ErrorStateHandler(liveData))
        )
    }

    /**
     * Not cancelable, so the user must either start or leave the screen.
     */
    private fun showStartDialog(msg: String) {
        // Sets LOADING synchronously through value, which keeps the spinner up while the dialog is
        // open.
        mAttemptViewModel.attemptLiveData.value = ViewModelActionState(LoadState.LOADING, null, null)
        AlertDialog.Builder(this)
            .setMessage(msg)
            .setPositiveButton(R.string.quiz_start) { dialog, which ->
                if (timeLimit != -1L) {
                    // A timed quiz starts through fetchAttempt, and the load result then starts
                    // the countdown for a new attempt.
                    mAttemptViewModel.fetchAttempt(getQuizId(), attemptId, password, false)
                } else {
                    mAttemptViewModel.attemptLiveData.postValue(
                        ViewModelActionState(LoadState.LOADING, null, null)
                    )
                    // An untimed quiz calls startAttempt on the repository directly; the consumers
                    // feed the result back into the view model.
                    mAttemptViewModel.compositeDisposable.add(
                        mAttemptViewModel.contentQuizRepository
                            .startAttempt(attemptId, true, password)
                            .subscribe(
                                QuizAttemptConsumer(mAttemptViewModel),
                                QuizErrorConsumer(mAttemptViewModel)
                            )
                    )
                }
            }
            .setNegativeButton(R.string.cancel) { dialog, which ->
                finish()
            }
            .setCancelable(false)
            .show()
    }

    /**
     * limit only decides whether the time-limit line is added; the line itself formats the
     * timeLimit field.
     */
    private fun showPasswordDialog(limit: Long? = null) {
        mAttemptViewModel.attemptLiveData.value = ViewModelActionState(LoadState.LOADING, null, null)
        val builder = AlertDialog.Builder(this)
        val editText = EditText(this)
        // Masks the typed text as a password.
        editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        builder.setView(editText)
        builder.setTitle(R.string.quiz_start)
            .setPositiveButton(R.string.quiz_start) { dialog, _ ->
                val pass = editText.text.toString().trim()
                // After trimming, an empty entry shows a toast and reopens the dialog without
                // fetching.
                if (pass.isEmpty()) {
                    Toast.makeText(
                        applicationContext,
                        "Please enter password",
                        Toast.LENGTH_LONG
                    ).show()
                    dialog.cancel()
                    showPasswordDialog(null)
                } else {
                    // Stored before fetching, so a QuizPasswordException later shows the toast in
                    // the attemptLiveData observer and prompts again.
                    password = pass
                    mAttemptViewModel.fetchAttempt(
                        getQuizId(),
                        attemptId,
                        password,
                        mAttemptStatus == AttemptStatus.REVIEW
                    )
                    dialog.cancel()
                }
            }.setNegativeButton(R.string.cancel) { dialog, which ->
                finish()
            }
        if (limit != null) {
            var msg = getString(R.string.quiz_password_promt)
            val timeLimitMsg = getString(R.string.quiz_time_limit)
            // quiz_time_limit is filled with the formatted duration and appended after a blank
            // line.
            val formattedTime = String.format(
                timeLimitMsg,
                Utils.formatDuration(this, timeLimit)
            )
            msg += "\n\n$formattedTime"
            builder.setMessage(
                msg
            )
        } else {
            builder.setMessage(R.string.quiz_password_promt)
        }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Counts down timeLimit seconds on the main thread and updates the countdown label every
     * second.
     */
    private fun startCountdown() {
        // Example: timeLimit 600 gives 600000 ms in total, with a tick every 1000 ms.
        timer = object : CountDownTimer(1000 * timeLimit, 1000) {
            override fun onTick(millisUntilFinished: Long) {

                // Despite its name, timeElapsed holds the whole seconds remaining. For example,
                // 59500 ms gives 59.
                val timeElapsed = millisUntilFinished / 1000
                countdown.text = Utils.formatElapsed(this@ContentQuizAttemptActivity, timeElapsed)
            }

            // When the time is up the submit screen opens with force set to true and this activity
            // finishes.
            override fun onFinish() {
                countdown.visibility = View.GONE
                openSubmitScreen(this@ContentQuizAttemptActivity, true)
            }
        }
        countdown.visibility = View.VISIBLE
        timer?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops ticks after the activity is gone, since the callbacks touch its views and start
        // activities.
        timer?.cancel()
    }

    /**
     * Keeps the pager, buttons, progress ring, status label, mark text and review tab styling in
     * step with currentIndex and mData.
     */
    private fun updateNavigation() {
        viewPager.setCurrentItem(currentIndex, true)
        // The prev button is hidden on the first question but keeps its space (INVISIBLE, not
        // GONE).
        prevButton.visibility = if (currentIndex == 0) View.INVISIBLE else View.VISIBLE
        var answered = 0
        var totalAnswer = 0
        // Counts only outside review. totalAnswer counts questions that have a number, and
        // answered counts questions with status "Answer saved".
        if (mAttemptStatus != AttemptStatus.REVIEW) {
            for (question in mData) {
                if (question.number != null) {
                    totalAnswer++
                }
                if (question.status == "Answer saved") {
                    answered++
                }
            }
            progressRing?.apply {
                progressMax = answered.toFloat()
                ringAlpha = totalAnswer
                // progressMax holds the answered count and ringAlpha the total. For example, 3 of
                // 5 gives progress 60 and label "3/5".
                progress = (progressMax / ringAlpha) * 100
                label = "${progressMax.toInt()}/" + "$ringAlpha"
                invalidate()
            }
        }
        // On the last question, next is hidden and Save all is shown unless reviewing.
        if (currentIndex + 1 == mData.size) {
            nextButton.visibility = View.INVISIBLE
            if (mAttemptStatus != AttemptStatus.REVIEW)
                saveAllButton?.visibility = View.VISIBLE
        } else {
            nextButton.visibility = View.VISIBLE
            // On other questions, Save all appears only once at least one question is saved and
            // the saved count equals the numbered count, for example 4 of 4.
            if (answered != 0 && answered == totalAnswer)
                saveAllButton?.visibility = View.VISIBLE
            else
                saveAllButton?.visibility = View.GONE
        }

        // Disabling both buttons during a save matches the guard in their click handlers.
        if (saving) {
            prevButton.isEnabled = false
            nextButton.isEnabled = false
        } else {
            prevButton.isEnabled = true
            nextButton.isEnabled = true
        }
        val question = mData.getOrNull(currentIndex)
        question?.let {


            var indicatorColor = ContextCompat.getColor(this, R.color.notAnsweredColor)
            var icon: Drawable? = null

            // A null or empty status shows the information label with normal weight and no mark,
            // using the not-answered colour and no icon.
            if (question.status.isNullOrEmpty()) {
                state
                    .setTypeface(null, Typeface.NORMAL)
                state.text = resources.getText(R.string.quiz_information)
                mark.text = ""
            } else {
                // Each known status picks a colour and icon; checkmarks go with saved, correct and
                // partially correct statuses. An unknown status keeps the not-answered colour, no
                // icon and the previous typeface.
                when {
                    question.status == "Answer saved" -> {
                        state
                            .setTypeface(null, Typeface.BOLD)
                        indicatorColor = ContextCompat.getColor(this, R.color.answerSavedColor)
                        icon = ContextCompat.getDrawable(this, R.drawable.ic_checkmark)
                    }

                    question.status == "Incorrect" -> {
                        state
                            .setTypeface(null, Typeface.BOLD)
                        indicatorColor = ContextCompat.getColor(this, R.color.incorrectColor)
                        icon = ContextCompat.getDrawable(this, R.drawable.ic_close_qiuz)
                    }

                    question.status == "Partially correct" -> {
                        state
                            .setTypeface(null, Typeface.BOLD)
                        indicatorColor = ContextCompat.getColor(this, R.color.partiallyCorrectColor)
                        icon = ContextCompat.getDrawable(this, R.drawable.ic_checkmark)
                    }

                    question.status == "Not answered" -> {
                        state
                            .setTypeface(null, Typeface.BOLD)
                        indicatorColor = ContextCompat.getColor(this, R.color.notAnsweredColor)
                        icon = ContextCompat.getDrawable(this, R.drawable.ic_close_qiuz)
                    }

                    question.status == "Incomplete answer" || question.status == "Not yet answered" -> {
                        state
                            .setTypeface(null, Typeface.NORMAL)
                        indicatorColor = ContextCompat.getColor(this, R.color.notAnsweredColor)
                        icon = ContextCompat.getDrawable(this, R.drawable.ic_close_qiuz)
                    }

                    question.status == "Correct" -> {
                        state
                            .setTypeface(null, Typeface.BOLD)
                        indicatorColor = ContextCompat.getColor(this, R.color.correctColor)
                        icon = ContextCompat.getDrawable(this, R.drawable.ic_checkmark)
                    }
                }

                // The raw status string is shown as the label.
                state.text = question.status

                icon?.setTint(indicatorColor)
                // decimalPoints defaults to 2. For example, maxMark 1.0 is formatted as "1.00".
                val decimal = quiz?.decimalPoints ?: 2
                val mMark = String.format("%." + decimal + "f", question.maxMark)

                // Takes bit 8 of reviewMarks. For example, 256 shifted right by 8 and masked with
                // 1 gives 1, and with a non-null mark the label shows both the mark and the max;
                // otherwise it shows only the max.
                if (quiz?.reviewMarks?.shr(8)?.and(1) == 1 && question.mark != null) {
                    mark.text = String.format(
                        resources.getString(R.string.quiz_marked_with_mark),
                        question.mark,
                        mMark
                    )
                } else {
                    mark.text = String.format(resources.getString(R.string.quiz_marked), mMark)
                }
            }
            // In review, the tab indicator takes the status colour, and the current tab's custom
            // view gets surface-coloured text with its dot hidden.
            if (mAttemptStatus == AttemptStatus.REVIEW) {
                tabLayout?.setSelectedTabIndicatorColor(indicatorColor)

                val tab = tabLayout.getTabAt(currentIndex)
                tab?.customView?.apply {
                    findViewById<MaterialTextView>(R.id.tabText)?.setTextColor(
                        ContextCompat.getColor(
                            this@ContentQuizAttemptActivity,
                            R.color.colorSurface
                        )
                    )
                    findViewById<MaterialCardView>(R.id.dotView)?.apply {
                        visibility = View.GONE
                    }
                }
            }

                // Applied in every mode, tinting the label and setting the icon at its start.
                state.setTextColor(indicatorColor)
                state.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    icon,
                    null,
                    null,
                    null
                )

        }
    }

    /**
     * -1 when the intent carried no quiz.
     */
    fun getQuizId(): Long {
        return quiz?.id ?: -1
    }

    companion object {
        /** How the screen was opened (start, continue, review). */
        fun getAttemptStatus(activity: ContentQuizAttemptActivity): AttemptStatus = activity.mAttemptStatus

        /**
         * Lives in the companion so that the timer, the cached-attempt observer and outside
         * callers holding the activity can use it; it reads the activity's private fields.
         */
        fun openSubmitScreen(
            activity: ContentQuizAttemptActivity,
            force: Boolean
        ) {
            val attemptId = activity.attemptId
            val password = activity.password
            val quiz = activity.quiz

            AnalyticsTracker.firebaseAnalytics.logEvent(
                "quiz_submit_view_open",
                AnalyticsTracker.createItemBundle()
            )
            // Forwards the attempt id, quiz and password. force is true only when the countdown
            // ends.
            val intent = Intent(activity, ContentQuizAttemptSubmitActivity::class.java)
                .putExtra("INTENT_QUIZ_ATTEMPT_ID", attemptId)
                .putExtra("INTENT_QUIZ", quiz)
                .putExtra("INTENT_QUIZ_PASSWORD", password)
                .putExtra("INTENT_QUIZ_FORCE_SUBMIT", force)
            activity.startActivity(intent)
            // Finishing means back does not return to the attempt from the submit screen.
            activity.finish()
        }
    }
}
