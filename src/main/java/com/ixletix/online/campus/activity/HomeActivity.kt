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
import viewmodel.IntercomViewModel

/**
 * The home screen: five tabs in a bottom navigation, each shown in the fragment container.
 */
class HomeActivity : BaseEmptyStateActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_home

    private lateinit var viewModel: IntercomViewModel

    override fun createViewModel(): BaseViewModel = ViewModelProvider(this).get(IntercomViewModel::class.java).also { viewModel = it }

    override fun initViews() {
        val navigation = findViewById<BottomNavigationView>(R.id.bottomNavigation)
        navigation.setOnItemSelectedListener { item ->
            showTab(item.itemId)
            true
        }
        if (supportFragmentManager.findFragmentById(R.id.fragmentContainer) == null) showTab(navigation.selectedItemId)
        navigation.menu.findItem(R.id.conversations).isVisible = viewModel.areMessagesEnabled()
    }

    /** Site info, then the unread counts on the notifications and conversations tabs; the latter shows only while messages are on. */
    override fun setupObservers() {
        viewModel.siteInfoState.observe(this) { state -> state?.data?.let { viewModel.loadUnreadCounts(it) } }
        viewModel.messagesEnabledState.observe(this) { state -> state.data?.let { refreshUnreadCount(it) } }
        viewModel.messagesToggleState.observe(this) { state ->
            state.data?.let { showCount(R.id.conversations, it) }
            findViewById<BottomNavigationView>(R.id.bottomNavigation).menu.findItem(R.id.conversations).isVisible = viewModel.areMessagesEnabled()
        }
    }

    /** The counts again each time the home screen shows, e.g. after reading a conversation. */
    override fun onResume() {
        super.onResume()
        viewModel.loadSiteInfo()
    }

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
        val menu = findViewById<BottomNavigationView>(R.id.bottomNavigation).menu
        viewModel.lastIndex = (0 until menu.size()).first { menu.getItem(it).itemId == itemId }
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
    fun refreshUnreadCount(count: Int) = showCount(R.id.notifications, count)

    /** A tab's badge with the count; hidden while the count is 0. */
    private fun showCount(itemId: Int, count: Int) {
        val badge = findViewById<BottomNavigationView>(R.id.bottomNavigation).getOrCreateBadge(itemId)
        badge.number = count
        badge.isVisible = count > 0
    }
}
