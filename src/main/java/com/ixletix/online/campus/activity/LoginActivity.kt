/*
 * Runs the login screen for the selected school: a username and password form, a WebView for
 * single sign-on, and school branding. createViewModel stores the LoginViewModel that initViews,
 * attemptLogin and the other handlers read, so it must run before them. initViews subscribes to
 * three LiveData streams and starts the public config request. setupObservers configures the
 * WebView, branding and input listeners. attemptLogin checks the fields and writes LOADING or
 * ERROR states into loginResultLiveData; its observer turns them into the progress bar, field
 * errors, a toast or finish().
 */
package com.ixletix.online.campus.activity

import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.campus.listeners.BaseEmptyStateActivity
import app.campus.listeners.ForgotPasswordClickListener
import app.campus.listeners.SsoWebViewClient
import com.getsmarter.onlinecampus.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import com.squareup.picasso.Picasso
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.SchoolItem
import com.ixletix.online.campus.utils.LoadState
import app.analytics.SchoolRepository
import app.analytics.ViewModelActionState
import app.di.AppComponent
import app.ui.adapter.HtmlUtils
import viewmodel.BaseViewModel
import viewmodel.BooleanErrorCallback
import viewmodel.ErrorMessageConsumer
import viewmodel.LoginSuccessCallback
import viewmodel.LoginTypeCallback
import viewmodel.LoginViewModel

/**
 * Layout, view model and setup steps are supplied through the BaseEmptyStateActivity overrides;
 * Picasso comes from the app component in onCreate.
 */
class LoginActivity : BaseEmptyStateActivity() {

    companion object{

        const val INITIAL_STATE = 0

        /**
         * Reads a lateinit property, so calling it before createViewModel has run throws
         * UninitializedPropertyAccessException.
         */
        fun requireViewModel(activity: LoginActivity): LoginViewModel = activity.loginViewModel

        /**
         * Checks that both username and password were entered and, if so,
         * requests a token for them. Missing fields are reported as errors.
         */
        fun attemptLogin(activity: LoginActivity) {
            activity.hideKeyboard()
            val username = activity.findViewById<TextInputEditText>(R.id.login).text.toString()
            val password = activity.findViewById<TextInputEditText>(R.id.password).text.toString()
            val viewModel = activity.loginViewModel
            // The error texts carry the words "username" and "password" on purpose: the
            // loginResultLiveData observer searches for them to pick the field, so "Empty
            // password!" ends up on passwordLayout.
            if (username.isEmpty()) {
                // username could not be empty
                viewModel.loginResultLiveData.setValue(ViewModelActionState(LoadState.ERROR, null, "Empty username!"))
            } else if (password.isEmpty()) {
                // password could not be empty
                viewModel.loginResultLiveData.setValue(ViewModelActionState(LoadState.ERROR, null, "Empty password!"))
            } else {
                // perform actual login attempt.
                viewModel.loginResultLiveData.setValue(ViewModelActionState(LoadState.LOADING, null, null))
                // The subscription goes into the view model's disposables so it can be disposed
                // with the view model. The request runs on the io scheduler, and both callbacks
                // run on the main thread, where LiveData.setValue must be called.
                // LoginSuccessCallback gets the credentials that were typed.
                viewModel.disposables.add(
                    viewModel.mRestApiHelper.api.login(username, password)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(LoginSuccessCallback<Any>(viewModel, username, password),
                            BooleanErrorCallback(viewModel))
                )
            }

        }
    }

    /**
     * Assigned only in createViewModel.
     */
    lateinit var loginViewModel: LoginViewModel
    /**
     * Assigned in onCreate before super.onCreate, so it is set before the base class begins
     * creating views.
     */
    lateinit var picasso: Picasso

    override fun getLayoutResId(): Int {
        return R.layout.activity_login
    }

    override fun createViewModel(): BaseViewModel {
        // ViewModelProvider(this) returns the same LoginViewModel across configuration changes, so
        // pending requests and LiveData values outlive a rotation.
        loginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        return loginViewModel
    }

    override fun initViews() {
        loginViewModel.loginResultLiveData.observe(this, object : Observer<ViewModelActionState<*>?> {
            override fun onChanged(viewModelActionState: ViewModelActionState<*>?) {
                if (viewModelActionState != null) {
                    when (viewModelActionState.status) {
                        LoadState.ERROR -> {
                            findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                            // "username" is checked before "password", so a message containing
                            // both words goes to the login field. Any other message is shown as a
                            // long toast using the application context.
                            if (viewModelActionState.message?.contains("username")!!) {
                                findViewById<TextInputLayout>(R.id.loginLayout).error = viewModelActionState.message
                            } else if (viewModelActionState.message!!.contains("password")) {
                                findViewById<TextInputLayout>(R.id.passwordLayout).error = viewModelActionState.message
                            } else {
                                Toast.makeText(OnlineCampusApplication.getInstance(), viewModelActionState.message, Toast.LENGTH_LONG).show()
                            }
                        }
                        LoadState.LOADING -> findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
                        // A successful login closes this screen and returns to whatever started
                        // it.
                        LoadState.SUCCESS -> finish()
                    }
                }
            }
        })
        loginViewModel.errorMessageLiveData.observe(this, object : Observer<ViewModelActionState<String>> {
            override fun onChanged(viewModelActionState: ViewModelActionState<String>) {
                when (viewModelActionState.status) {
                    LoadState.SUCCESS -> {
                        // Clearing cookies is asynchronous. SsoCookieCallback receives this state,
                        // so whatever it does with it happens only after the removal has finished.
                        val cookieManager = CookieManager.getInstance()
                        cookieManager.removeAllCookies(SsoCookieCallback(this@LoginActivity, viewModelActionState))
                    }
                    LoadState.LOADING -> findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
                    LoadState.ERROR -> findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                }
            }
        })
        loginViewModel.logoutResultLiveData.observe(this, object : Observer<ViewModelActionState<*>>{
                    override fun onChanged(t: ViewModelActionState<*>) {
                        when(t.status){

                            LoadState.SUCCESS ->  {
                                // The cast lets data be null; null and false both hide the
                                // progress bar, and only true shows it.
                                if(t.data as Boolean? == true){
                                    findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
                                }else{
                                    findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                                }
                            }
                            else ->
                            findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                        }
                    }
        })
        // LOADING is posted before the request so the progress bar is already visible while the
        // config loads. LoginTypeCallback handles the reply and ErrorMessageConsumer handles a
        // failure.
        loginViewModel.errorMessageLiveData.setValue(ViewModelActionState(LoadState.LOADING, null, null))
        loginViewModel.disposables.add(
            loginViewModel.mRestApiHelper.api
                .getPublicConfig("[{\"index\": 0,\"methodname\": \"tool_mobile_get_public_config\",\"args\": {}}]")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LoginTypeCallback(loginViewModel),
                    ErrorMessageConsumer(loginViewModel))
        )
    }

    @SuppressLint("SetTextI18n", "SetJavaScriptEnabled")
    override fun setupObservers() {
        // The SSO WebView runs JavaScript with DOM storage, blocks mixed HTTP content and denies
        // content access. When the same setting is assigned twice, the later call is the one that
        // applies.
        findViewById<WebView>(R.id.ssoView).settings.setBuiltInZoomControls(false)
        findViewById<WebView>(R.id.ssoView).settings.setLoadWithOverviewMode(true)
        findViewById<WebView>(R.id.ssoView).settings.setJavaScriptEnabled(true)
        findViewById<WebView>(R.id.ssoView).settings.setAllowFileAccess(true)
        findViewById<WebView>(R.id.ssoView).settings.setLoadWithOverviewMode(true)
        findViewById<WebView>(R.id.ssoView).settings.setUseWideViewPort(true)
        findViewById<WebView>(R.id.ssoView).settings.setSupportZoom(true)
        findViewById<WebView>(R.id.ssoView).settings.setDisplayZoomControls(false)
        findViewById<WebView>(R.id.ssoView).settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW)
        findViewById<WebView>(R.id.ssoView).settings.setAllowFileAccess(false)
        findViewById<WebView>(R.id.ssoView).settings.setAllowContentAccess(false)
        findViewById<WebView>(R.id.ssoView).settings.setDomStorageEnabled(true)
        // Page navigation in the SSO view is passed to SsoWebViewClient, which keeps a reference
        // to this activity.
        findViewById<WebView>(R.id.ssoView).webViewClient = SsoWebViewClient(this)
        findViewById<MaterialButton>(R.id.loginButton).setBackgroundColor(ContextCompat.getColor(this, R.color.defaultLoginButtonColor))
        findViewById<MaterialButton>(R.id.loginButton).setTextColor(ContextCompat.getColor(this, R.color.gsMidnight))
        val selectedSchool: SchoolItem? = SchoolRepository.getSelectedSchool()
        // Branding and the forgot-password link are set only when a school with a URL is selected;
        // otherwise the layout defaults remain.
        if (selectedSchool != null && selectedSchool.url != null) {
            // getIdentifier returns 0 when no drawable has that name. A logo value of "abc" looks
            // up ic_logo_abc, and 0 leaves the default logo in place.
            val logoId = resources.getIdentifier("ic_logo_" + selectedSchool.logo, "drawable", this.packageName)
            var backgroundId: Int
            val backgroundImage: String? = selectedSchool.backgroundImage
            // The background name comes from backgroundImage when present and otherwise from the
            // logo name. For example, a logo of "abc" with no backgroundImage looks up bckgr_abc.
            if (backgroundImage != null) {
                backgroundId = resources.getIdentifier("bckgr_" + backgroundImage, "drawable", this.packageName)
            } else {
                backgroundId = resources.getIdentifier("bckgr_" + selectedSchool.logo, "drawable", this.packageName)
            }
            if (logoId > 0) {
                findViewById<AppCompatImageView>(R.id.logo).setImageDrawable(ContextCompat.getDrawable(this, logoId))
            }
            // A bundled drawable wins. Only when none is found is backgroundImagePath loaded
            // through Picasso; with a null path the background is left unchanged.
            if (backgroundId > 0) {
                findViewById<AppCompatImageView>(R.id.backgroundImage).setImageDrawable(ContextCompat.getDrawable(this, backgroundId))
            } else {
                val path: String? = selectedSchool.backgroundImagePath
                if (path != null) {
                        picasso.load(path).into(findViewById<AppCompatImageView>(R.id.backgroundImage))
                }
            }
            val siteUrl: String? = selectedSchool.url
            if (siteUrl != null) {
                findViewById<MaterialTextView>(R.id.forgotPasswordButton).setOnClickListener(ForgotPasswordClickListener(siteUrl, selectedSchool, this))
            }
        }
        // When the on-screen keyboard is visible, the forgot-password link is hidden on every
        // device. The logo and welcome text are hidden only on tablets, and the welcome text
        // becomes INVISIBLE, so it keeps its space. When the keyboard closes, all three are shown
        // again.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<CoordinatorLayout>(R.id.root), object : OnApplyWindowInsetsListener{
            override fun onApplyWindowInsets(view: View, window: WindowInsetsCompat): WindowInsetsCompat{
                // hide secondary views while the keyboard is shown
                if (window.isVisible(WindowInsetsCompat.Type.ime())) {
                    if (HtmlUtils.isTablet(this@LoginActivity)) {
                        findViewById<ImageView>(R.id.logo).visibility = View.GONE
                        findViewById<TextView>(R.id.welcomeText).visibility = View.INVISIBLE
                    }
                    findViewById<TextView>(R.id.forgotPasswordButton).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.welcomeText).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.forgotPasswordButton).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.logo).visibility = View.VISIBLE
                }
                // The insets are returned unchanged, so child views still receive them.
                return window

            }
        })
        // Focusing a field clears the error that the loginResultLiveData observer placed on it.
        findViewById<TextInputEditText>(R.id.login).onFocusChangeListener = object : View.OnFocusChangeListener{
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    if (hasFocus) {
                        findViewById<TextInputLayout>(R.id.loginLayout).error = null
                    }
                }
        }
        findViewById<TextInputEditText>(R.id.password).onFocusChangeListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    findViewById<TextInputLayout>(R.id.passwordLayout).error = null
                }
            }
        }
        findViewById<MaterialButton>(R.id.loginButton).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                attemptLogin(this@LoginActivity)
            }
        })
        findViewById<TextInputEditText>(R.id.password).setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Both branches start a login for IME_ACTION_GO, whether or not a key event came
                // with it. Returning true consumes the action; any other action returns false and
                // gets default handling.
                if (event != null && !event.isShiftPressed && actionId == EditorInfo.IME_ACTION_GO) {
                    attemptLogin(this@LoginActivity)
                    return true
                } else if (actionId == EditorInfo.IME_ACTION_GO) {
                    attemptLogin(this@LoginActivity)
                    return true
                }
                return false
            }
        })
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.topAppBar))
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }


    override fun onBackPressed() {
        // While the SSO WebView has history, Back steps back inside it and tells the view model
        // logout is complete. Otherwise SelectSchoolActivity is started in a new task and the
        // default Back finishes this screen.
        if (findViewById<WebView>(R.id.ssoView) != null && findViewById<WebView>(R.id.ssoView).canGoBack()) {
            findViewById<WebView>(R.id.ssoView).goBack()
            loginViewModel.onLogoutComplete()
        } else {
            val intent = Intent(this, SelectSchoolActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come before super.onCreate so picasso is set before the base class creates views.
        picasso = OnlineCampusApplication.getAppComponent().picassoProvider.get()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.top_app_bar, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.support) {
            // With no selected school, baseUrl is empty and only the relative help path is opened.
            val ssoUrl = baseUrl + "/local/essentials/help.php"
            try {
                // Custom Tabs are tried first, with a plain ACTION_VIEW intent as the fallback. If
                // both fail, the exception is swallowed, and the item still counts as handled.
                val customTabsIntent: CustomTabsIntent = CustomTabsIntent.Builder().build()
                customTabsIntent.launchUrl(this, Uri.parse(ssoUrl))
            } catch (e: Exception) {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ssoUrl)))
                } catch (ignore: Exception) {
                }
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The getter caches the selected school's URL the first time one is available. Until then it
     * returns "" but leaves the field null, so later reads look the school up again. The getter
     * never returns null.
     */
    var baseUrl: String? = null
        get() {
            if (field == null) {
                val selectedSchool: SchoolItem? = SchoolRepository.getSelectedSchool()
                if (selectedSchool != null && selectedSchool.url != null) {
                    field = selectedSchool.url
                }
            }
            return if (field != null) field else ""
        }

    var loginPending = false
}
