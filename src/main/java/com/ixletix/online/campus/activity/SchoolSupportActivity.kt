/*
 * Shows the support screen: the school's phone and email, cards that open the terms and privacy
 * pages, an app version line and a school logo that follows the light or dark theme. The view
 * model comes from ViewModelProvider, and initViews registers an observer on its supportState
 * before any state is set. It then marks the screen as loading and starts an Rx request on the io
 * scheduler, with results delivered on the main thread. The success and error callbacks receive
 * the view model, and state changes reach the screen through the same observer. updateLogo is
 * called both when the views are set up and when the night mode changes, so the logo always
 * matches the current theme.
 */
package com.ixletix.online.campus.activity

import app.analytics.SchoolRepository
import app.analytics.ViewModelActionState
import android.content.res.Configuration
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.getsmarter.onlinecampus.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.card.MaterialCardView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textview.MaterialTextView
import com.ixletix.online.campus.data.model.SupportModel
import com.ixletix.online.campus.utils.LoadState
import com.ixletix.online.campus.utils.exception.NoConnectionException
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.campus.listeners.BaseEmptyStateActivity
import app.campus.listeners.PrivacyCardClickListener
import app.campus.listeners.TermsCardClickListener
import ui.NetworkUtils
import viewmodel.BaseViewModel
import viewmodel.SupportConfigSource
import viewmodel.SupportErrorCallback
import viewmodel.SupportSuccessCallback
import viewmodel.SupportViewModel

class SchoolSupportActivity : BaseEmptyStateActivity() {

	override fun getLayoutResId(): Int = R.layout.activity_support

	lateinit var supportViewModel: SupportViewModel

	override fun createViewModel(): BaseViewModel {
		// The provider keeps one SupportViewModel per activity scope, so the field and the
		// returned base view model are the same object.
		supportViewModel = ViewModelProvider(this).get(SupportViewModel::class.java)
		return supportViewModel
	}

	override fun setupObservers() {
		findViewById<MaterialToolbar>(R.id.topAppBar).apply {
			setTitle(R.string.profile_support)
			setSupportActionBar(this)
			supportActionBar?.setDisplayHomeAsUpEnabled(true)
		}

		// The night bits of uiMode are masked out, so only the dark-theme flag decides which logo
		// variant is shown.
		updateLogo((resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)

		// A fixed version string is formatted into the support_app_version resource text.
		findViewById<MaterialTextView>(R.id.appVersion).text = getString(R.string.support_app_version, "1.7")
	}

	override fun onConfigurationChanged(newConfig: Configuration) {
		// Only the explicit NO and YES values change the default night mode and the logo; any
		// other masked value, such as undefined, leaves both unchanged.
		when (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
			Configuration.UI_MODE_NIGHT_NO -> {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
				updateLogo(false)
			}
			Configuration.UI_MODE_NIGHT_YES -> {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
				updateLogo(true)
			}
		}
		super.onConfigurationChanged(newConfig)
	}

	override fun initViews() {
		supportViewModel.supportState.observe(this, object : Observer<ViewModelActionState<SupportModel>> {
			override fun onChanged(state: ViewModelActionState<SupportModel>) {
				when (state.status) {
					LoadState.LOADING -> {
						// Each state replaces the last one, so the progress overlay stays visible
						// until a SUCCESS or other status hides it.
						findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
					}
					LoadState.SUCCESS -> {
						// With null data the contact fields and card listeners are left as they
						// were, but the progress overlay is still hidden below.
						state.data?.let { support ->

							findViewById<MaterialTextView>(R.id.supportPhone).text = support.phone
							findViewById<MaterialTextView>(R.id.supportEmail).text = support.email

							// The terms and privacy listeners both receive the loaded
							// SupportModel, so the cards do nothing until the first successful
							// load.
							findViewById<MaterialCardView>(R.id.termsCard).setOnClickListener(TermsCardClickListener(support, this@SchoolSupportActivity))

							findViewById<MaterialCardView>(R.id.privacyCard).setOnClickListener(PrivacyCardClickListener(support, this@SchoolSupportActivity))
						}

						findViewById<RelativeLayout>(R.id.progressBar)?.visibility = View.GONE
					}

					else -> {
						// Any status other than LOADING or SUCCESS is shown as the no-connection
						// snackbar, whatever exception the state carries.
						findViewById<RelativeLayout>(R.id.progressBar)?.visibility = View.GONE
						Snackbar.make(findViewById<LinearLayout>(R.id.rootView), R.string.no_connection, Snackbar.LENGTH_LONG).show()
					}
				}
			}
		})

		val viewModel = supportViewModel
		// The observer is registered before these values are set, so the loading state and an
		// offline error both pass through the same handler.
		viewModel.supportState.value = ViewModelActionState(LoadState.LOADING, null, null)
		if (!NetworkUtils.isConnected()) {
			// When offline, the error state is set at once; the request below is still subscribed
			// after that.
			viewModel.supportState.value = ViewModelActionState(LoadState.ERROR, null, null, exception = NoConnectionException())
		}
		// The subscription is added to the view model's composite disposable, so its lifetime
		// follows the view model rather than this activity instance.
		viewModel.compositeDisposable.add(
			Observable.create(SupportConfigSource)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(SupportSuccessCallback(viewModel), SupportErrorCallback(viewModel))
		)
	}

	/**
	 * Nothing happens when no school is selected. For a school whose logo is "abc", dark mode
	 * looks up ic_logo_abc and light mode looks up ic_logo_abc_light.
	 */
	fun updateLogo(isDarkMode: Boolean) {
		SchoolRepository.getSelectedSchool()?.let { selectedSchool ->
			val lightLogoResourceName = "ic_logo_${selectedSchool.logo}_light"
			val darkLogoResourceName = "ic_logo_${selectedSchool.logo}"

			val logoResourceName = if (isDarkMode)	darkLogoResourceName else lightLogoResourceName
			// getIdentifier returns 0 when no drawable has that name, which is why a match is
			// tested with > 0.
			val logoToDisplay = resources.getIdentifier(logoResourceName, "drawable", packageName)
			when {
				logoToDisplay > 0 -> {
					findViewById<AppCompatImageView>(R.id.logo).setImageDrawable(ContextCompat.getDrawable(this, logoToDisplay))
				}
				// Fall back to the default logo when the requested variant is missing
				resources.getIdentifier(darkLogoResourceName, "drawable", packageName) > 0 -> {
					// If neither the requested variant nor the unsuffixed logo exists, the image
					// view keeps whatever drawable it already had.
					findViewById<AppCompatImageView>(R.id.logo).setImageDrawable(ContextCompat.getDrawable(this, resources.getIdentifier(darkLogoResourceName, "drawable", packageName)))
				}
			}
		}
	}
}
