/*
 * Splash screen that waits for LaunchViewModel's navigationStep and closes itself on the first
 * value it receives. Only step 2 opens LoginActivity first; any other value just finishes the
 * activity.
 */
package com.ixletix.online.campus.activity

import android.content.Intent
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.getsmarter.onlinecampus.R
import app.campus.listeners.BaseEmptyStateActivity
import viewmodel.BaseViewModel
import viewmodel.LaunchViewModel

class SplashActivity : BaseEmptyStateActivity() {

	lateinit var splashViewModel: LaunchViewModel

	override fun getLayoutResId(): Int = R.layout.layout_splash

	override fun createViewModel(): BaseViewModel {
		splashViewModel = ViewModelProvider(this).get(LaunchViewModel::class.java)
		return splashViewModel
	}

	override fun setupObservers() {}

	override fun initViews() {
		splashViewModel.navigationStep.observe(this, Observer {
			when (it) {
				2 -> startActivity(Intent(this, LoginActivity::class.java))
				else -> {}
			}

			// finish runs for every emitted value, so the splash never stays open after a
			// navigation step arrives.
			finish()
		})
	}
}
