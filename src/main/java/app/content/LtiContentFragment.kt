/*
 * Shows an LTI tool inside a WebView with back, next and share buttons. On attach it takes the
 * activity-scoped LTIViewModel and the instance id from the arguments. On view creation it
 * observes the view model's stringState, sets it to LOADING and starts a getLti request handled by
 * LtiToolLaunchConsumer and LtiToolErrorConsumer on that view model. A SUCCESS with data builds
 * the WebView, whose ContentLoadCallbackImpl calls updateNavButtons after each load. Share opens
 * the current URL in a Custom Tab, falling back to a plain view intent.
 */
package app.content

import io.reactivex.Observable
import androidx.lifecycle.Observer
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import app.analytics.AuthRetryRequest
import app.analytics.FullscreenChromeClient
import app.analytics.ViewModelActionState
import app.base.BaseFragment
import com.getsmarter.onlinecampus.R
import com.google.android.material.textview.MaterialTextView
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.LoadState
import com.ixletix.online.campus.utils.Utils
import viewmodel.LTIViewModel
import viewmodel.LtiToolErrorConsumer
import viewmodel.LtiToolLaunchConsumer

class LtiContentFragment : BaseFragment() {

    /**
     * Set only in onAttach when a host activity exists; onViewCreated reads it unconditionally, so
     * the fragment must be attached to an activity first.
     */
    lateinit var mViewModel: LTIViewModel
    /**
     * Null until a SUCCESS with data arrives; the nav buttons, the share button and
     * updateNavButtons all read whichever WebView is current.
     */
    var webView: WebView? = null
    /**
     * Stays -1 unless onAttach finds arguments; it is the id sent to getLti.
     */
    var instanceId: Long = -1

    companion object{
        /**
         * Enables next with the accent tint when the WebView can go forward, otherwise disables it
         * with colorOnSecondary, and does the same for back with canGoBack. With no WebView both
         * are disabled. Share is enabled and accent-tinted on every call. requireView makes this
         * throw once the view is gone.
         */
        fun updateNavButtons(fragment : LtiContentFragment){
            val webView = fragment.webView
            if (webView != null && webView.canGoForward()) {
                fragment.requireView().findViewById<AppCompatImageButton>(R.id.nextButton).isEnabled = true
                fragment.requireView().findViewById<AppCompatImageButton>(R.id.nextButton).imageTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(fragment.safeContext, R.color.colorAccent))
            } else {
                fragment.requireView().findViewById<AppCompatImageButton>(R.id.nextButton).isEnabled = false
                fragment.requireView().findViewById<AppCompatImageButton>(R.id.nextButton).imageTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(fragment.safeContext, R.color.colorOnSecondary))
            }
            val webView1 = fragment.webView
            if (webView1 != null && webView1.canGoBack()) {
                fragment.requireView().findViewById<AppCompatImageButton>(R.id.backButton).isEnabled = true
                fragment.requireView().findViewById<AppCompatImageButton>(R.id.backButton).imageTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(fragment.safeContext, R.color.colorAccent))
            } else {
                fragment.requireView().findViewById<AppCompatImageButton>(R.id.backButton).isEnabled = false
                fragment.requireView().findViewById<AppCompatImageButton>(R.id.backButton).imageTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(fragment.safeContext, R.color.colorOnSecondary))
            }
            fragment.requireView().findViewById<AppCompatImageButton>(R.id.shareButton).imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(fragment.safeContext, R.color.colorAccent))
            fragment.requireView().findViewById<AppCompatImageButton>(R.id.shareButton).isEnabled = true
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_content_lti
    }

    /**
     * The view model is scoped to the activity, so fragments in that activity share one
     * LTIViewModel and its stringState.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = activity
        if (activity != null) {
            mViewModel = ViewModelProvider(activity).get(LTIViewModel::class.java)
        }
        if (arguments != null) {
            arguments?.getLong("ARG_COURSE_ID")
            arguments?.getLong("ARG_CONTENT_ID")
            // Bundle.getLong returns 0 for a missing key, so arguments without ARG_INSTANCE_ID
            // give an id of 0, not -1.
            instanceId = arguments?.getLong("ARG_INSTANCE_ID")!!
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The error text is set up front, so an ERROR state only has to show noDataView.
        requireView().findViewById<MaterialTextView>(R.id.noDataViewText).setText(R.string.content_error)

        // Using viewLifecycleOwner ties the observer to this view, so it stops receiving states
        // once the view is destroyed.
        mViewModel.stringState.observe(viewLifecycleOwner, object: Observer<ViewModelActionState<String>>{
            override fun onChanged(stringViewModelActionState: ViewModelActionState<String>) {

                when (stringViewModelActionState.status) {
                    // LOADING hides any earlier error view and shows the progress bar.
                    LoadState.LOADING -> {
                        requireView().findViewById<RelativeLayout>(R.id.noDataView).visibility = View.GONE
                        requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
                        // Show the progress indicator
                    }
                    LoadState.SUCCESS -> {
                        val data = stringViewModelActionState.data
                        // A SUCCESS with null data only hides the progress bar; no WebView is made
                        // and the buttons stay disabled.
                        if (data != null) {
                            // webView is reassigned on every SUCCESS with data, so the buttons and
                            // share follow the newest WebView.
                            webView = Utils.createWebView(
                                safeContext,
                                data,
                                CampusContentUtils.getBaseUrl(),
                                callback = ContentLoadCallbackImpl(this@LtiContentFragment),
                                moduleType = CampusContentUtils.ModuleType.LTI
                            )
                            // The settings that follow turn on overview mode and zoom controls,
                            // and compatibility mode, which lets some insecure content load inside
                            // secure pages.
                            webView!!.webChromeClient = FullscreenChromeClient(activity)
                            webView?.settings?.loadWithOverviewMode = true
                            webView?.settings?.setSupportZoom(true)
                            webView?.settings?.builtInZoomControls = true
                            webView?.settings?.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
                            // The safe calls mean nothing is added if the fragment has no view at
                            // this point.
                            this@LtiContentFragment.view?.findViewById<FrameLayout>(R.id.webViewLayout)?.addView(webView)
                        }
                        requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                    }
                    LoadState.ERROR -> {
                        requireView().findViewById<RelativeLayout>(R.id.noDataView).visibility = View.VISIBLE
                        requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                    }
                    else -> {
                        requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                        // Hide the progress indicator
                    }
                }
            }
        })

        // All three buttons start disabled; updateNavButtons enables them after a page load
        // finishes.
        requireView().findViewById<AppCompatImageButton>(R.id.backButton).isEnabled = false
        requireView().findViewById<AppCompatImageButton>(R.id.nextButton).isEnabled = false
        requireView().findViewById<AppCompatImageButton>(R.id.shareButton).isEnabled = false
        requireView().findViewById<AppCompatImageButton>(R.id.backButton).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The null check is needed because a tap can come before any SUCCESS has created
                // the WebView.
                if (webView != null && webView!!.canGoBack()) {
                    if (webView != null) {
                        webView!!.goBack()
                    }
                }
            }
        })
        requireView().findViewById<AppCompatImageButton>(R.id.nextButton).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (webView != null && webView!!.canGoForward()) {
                    if (webView != null) {
                        webView!!.goForward()
                    }
                }
            }
        })

        // Request the LTI tool launch data
        val ltiViewModel = mViewModel
        val instanceId = this.instanceId
        // setValue, rather than postValue, is usable here because onViewCreated runs on the main
        // thread.
        ltiViewModel.stringState.setValue(ViewModelActionState(LoadState.LOADING, null, null))
        val disposables = ltiViewModel.disposables
        val restApiHelper = ltiViewModel.repository
        // This requests mod_lti_get_tool_launch_data for instanceId in json format.
        val launchRequest = restApiHelper.api.getLti(instanceId, "", "json", "mod_lti_get_tool_launch_data")
        val retryRequest = AuthRetryRequest(launchRequest, restApiHelper.sessionStore, restApiHelper.api)
        // AuthRetryRequest wraps the call with the session store; it runs on io and results arrive
        // on the main thread. The subscription lives in the view model's disposables, not in this
        // fragment.
        disposables.add(
            Observable.create(retryRequest).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LtiToolLaunchConsumer(ltiViewModel),
                    LtiToolErrorConsumer(ltiViewModel))
        )

        requireView().findViewById<AppCompatImageButton>(R.id.shareButton).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // Share does nothing until the WebView reports a current URL.
                val url = webView?.url
                if (url != null) {
                    val context = safeContext
                    try {
                        val customTabsIntentBuilder = CustomTabsIntent.Builder()
                        val customTabsIntent = customTabsIntentBuilder.build()
                        if (context !is Activity) {
                            // Starting from a non-Activity context needs a new task.
                            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        val takData = Uri.parse(url)
                        customTabsIntent.intent.data = takData
                        // ContextCompat.startActivity is called with no options bundle.
                        ContextCompat.startActivity(context, customTabsIntent.intent, null)
                    } catch (exception: Exception) {
                        // Any exception from the Custom Tab launch falls back to a plain
                        // ACTION_VIEW intent with the same URL.
                        try {
                            val openLink = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(url)
                            )
                            if (context !is Activity) {
                                openLink.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            context.startActivity(openLink)
                        } catch (ignored: Exception) {
                            // Custom Tabs and default browser pick up failed.
                        }
                    }
                }
            }
        })
    }

}
