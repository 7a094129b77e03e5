package com.ixletix.online.campus.activity

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.ui.campus.CalendarFragment
import app.campus.listeners.BaseEmptyStateActivity
import com.getsmarter.onlinecampus.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixletix.online.campus.R as CampusR
import com.ixletix.online.campus.fragment.home.ConversationsFragment
import com.ixletix.online.campus.fragment.home.DashboardFragment
import com.ixletix.online.campus.fragment.home.GradesFragment
import com.ixletix.online.campus.fragment.home.NotificationsFragment
import component.AppComponent
import viewmodel.BaseViewModel

/**
 * The home screen: five tabs in a bottom navigation, each shown in the fragment container.
 */
class HomeActivity : BaseEmptyStateActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_home

    override fun createViewModel(): BaseViewModel = ViewModelProvider(this).get(BaseViewModel::class.java)

    override fun initViews() {
        val navigation = findViewById<BottomNavigationView>(R.id.bottomNavigation)
        navigation.setOnItemSelectedListener { item ->
            showTab(item.itemId)
            true
        }
        if (supportFragmentManager.findFragmentById(R.id.fragmentContainer) == null) showTab(navigation.selectedItemId)
    }

    override fun setupObservers() {}

    /** The fragment of a tab, or null for a tab that has none. */
    private fun createTab(itemId: Int): Fragment? = when (itemId) {
        R.id.dashboard -> DashboardFragment()
        R.id.conversations -> ConversationsFragment()
        R.id.grades -> GradesFragment()
        R.id.notifications -> NotificationsFragment()
        R.id.calendar -> CalendarFragment()
        else -> null
    }

    private fun showTab(itemId: Int) {
        val fragment = createTab(itemId)
        if (fragment == null) {
            supportFragmentManager.findFragmentById(R.id.fragmentContainer)?.let {
                supportFragmentManager.beginTransaction().remove(it).commitNow()
            }
            showEmptyStateRes(R.drawable.ic_empty_state_search_result, R.string.tab_empty_title, R.string.tab_empty_description)
        } else {
            findViewById<View>(CampusR.id.emptyStateLayout).visibility = View.GONE
            supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).commitNow()
        }
    }

    /** A tab that handles back itself (e.g. by closing its search) goes first. */
    override fun onBackPressed() {
        val tab = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
        if (tab is AppComponent && tab.onBackPressed()) return
        super.onBackPressed()
    }

    /** Shows the number of unread notifications on the notifications tab. */
    fun refreshUnreadCount(count: Int) {
        val badge = findViewById<BottomNavigationView>(R.id.bottomNavigation).getOrCreateBadge(R.id.notifications)
        badge.number = count
        badge.isVisible = count > 0
    }
}
