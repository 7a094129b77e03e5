/*
 * Shows notifications as a list loaded page by page, 20 items per request, and fetches more as the
 * user nears the end. loadNextPage marks the start of a request, then subscribes
 * PopupNotificationsSource on the io scheduler. Its callbacks report back through the view model's
 * notifications LiveData. The observer clears the loading flag, removes the loading row, appends
 * the page, and sets isEndReached when a page comes back empty. A scroll listener asks for the
 * next page, and swipe-to-refresh resets the page, counters and adapter before loading from the
 * start. Tapping a notification opens its target, reports it as read to the server and marks it
 * read in the list.
 */
package com.ixletix.online.campus.fragment.home

import app.ui.adapter.HtmlUtils
import app.ui.adapter.NotificationAdapter
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.messages.PopupNotificationsSource
import app.content.EmptyStateFragment
import com.getsmarter.onlinecampus.R
import com.google.android.material.appbar.MaterialToolbar
import com.ixletix.online.campus.activity.HomeActivity
import com.ixletix.online.campus.data.model.Notification
import com.ixletix.online.campus.data.model.NotificationsResponse
import com.ixletix.online.campus.utils.LoadState
import com.ixletix.online.campus.utils.Utils
import app.analytics.ViewModelActionState
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import viewmodel.NoOpStringCallback
import viewmodel.NotificationsErrorCallback
import viewmodel.NotificationsPageCallback
import viewmodel.NotificationsViewModel
import viewmodel.ThrowableLogger

class NotificationsFragment : EmptyStateFragment() {
    private var adapter: NotificationAdapter? = null
    /**
     * Scroll metrics written in onScrolled. The observer also adds each received page's size to
     * totalItemCount, and refresh resets it to 0, so the value tells whether anything has been
     * loaded.
     */
    private var visibleItemCount: Int = 0
    private var firstVisibleItem: Int = 0
    private var totalItemCount: Int = 0

    /**
     * Set once a page arrives empty; after that, scrolling no longer triggers loads.
     */
    private var isEndReached = false
    /**
     * Set by loadNextPage and cleared when the observer receives a non-LOADING state, so only one
     * page request runs at a time.
     */
    private var isLoading = false

    lateinit var mViewModel: NotificationsViewModel


    override fun onViewCreated(contentView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(contentView, savedInstanceState)

        val toolbar = requireView().findViewById<MaterialToolbar>(R.id.topAppBar)
        toolbar?.setTitle(R.string.notifications_title)
        val progressBar = requireView().findViewById<RelativeLayout>(R.id.progressBar)
        progressBar.visibility = View.GONE

        val layoutManager = LinearLayoutManager(requireSafeContext());
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            this.layoutManager = layoutManager
            adapter = NotificationAdapter(object : NotificationAdapter.NotificationClickListener {
                override fun onNotificationSelected(position: Int, notification: Notification) {
                    // Nothing happens, and the item stays unread, when Utils returns no intent for
                    // this notification.
                    Utils.getNotificationIntent(requireSafeContext(), notification)?.let { intent ->
                        requireSafeContext().startActivity(intent)
                        // Reports the notification by id; success goes to a no-op callback, errors
                        // go to ThrowableLogger, and the view model's disposables hold the
                        // subscription.
                        notification.id?.toLong()?.let {
                            mViewModel.apply {
                                disposables.add(
                                    mRestApiHelper.getCustomNotifications(it).subscribe(
                                        NoOpStringCallback,
                                        ThrowableLogger
                                    )
                                )
                            }
                        }
                        // The read flag is set on the shared item, and only its row is rebound.
                        notification.read = true
                        this@NotificationsFragment.adapter?.notifyItemChanged(position)
                    }
                }
            }).also {
                // The scroll position is restored only once the adapter has items, so it can
                // survive the first page arriving later.
                it.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
                this@NotificationsFragment.adapter = it
            }
            addOnScrollListener(object : RecyclerView.OnScrollListener() {

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // When scrolling down, check whether the end of the list is near
                    if (dy > 0) {
                        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        totalItemCount = layoutManager.itemCount;
                        visibleItemCount = layoutManager.childCount;
                        if (!isEndReached) {
                            // Loads when at most visibleItemCount + 10 rows lie beyond the first
                            // visible one. For example, 40 items with 25 first visible and 6 on
                            // screen gives 40 - 25 = 15 <= 16, so a load starts; isLoading in
                            // loadNextPage stops repeats while scrolling continues.
                            if (totalItemCount - firstVisibleItem <= (visibleItemCount + 10)) {
                                loadNextPage();
                            }
                        }
                    }
                }

            })
        }

        // Start again from the first page
        isEndReached = false
        // The view model outlives the view, so its page and last response are cleared here; a
        // response kept from an earlier view is then not appended again, because the observer
        // ignores null.
        mViewModel.apply {
            page = 0
            notifications.postValue(null)
        }

        mViewModel.notifications.observe(viewLifecycleOwner, Observer { state: ViewModelActionState<NotificationsResponse?>? ->
            if (state != null && state.status != LoadState.LOADING) {
                isLoading = false
                adapter?.let { adapter ->
                    if (!adapter.notifications.isEmpty() && adapter.notifications.last() == null) {
                        adapter.notifications.removeAt(adapter.notifications.size - 1)
                        adapter.notifyItemRemoved(adapter.notifications.size)
                    }
                }
                requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)?.isRefreshing = false

                when (state.status) {
                    LoadState.ERROR -> {
                        showError(state.exception)
                    }

                    LoadState.SUCCESS -> {
                        // Forwards the unread count to the host activity, which is cast to
                        // HomeActivity.
                        state.data?.unreadCount?.let {
                            (activity as HomeActivity).refreshUnreadCount(it.toInt())
                        }
                        state.data?.notifications?.let { notifications ->
                            if (notifications.isEmpty()) {
                                // An empty page with nothing loaded so far shows the empty state;
                                // any empty page ends paging.
                                if (totalItemCount == 0) {
                                    // Only if the first list returned is empty
                                    setEmptyState(R.drawable.ic_empty_state_notifications, R.string.notifications_empty_state_title, R.string.notifications_empty_state_description)
                                }
                                isEndReached = true
                            } else {
                                requireView().findViewById<ConstraintLayout>(R.id.emptyStateLayout).visibility = View.GONE
                                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE

                                totalItemCount += notifications.size
                                adapter?.let {
                                    // New rows are inserted after the existing ones; for example,
                                    // 20 existing plus 20 new notifies positions 20 to 39.
                                    val previousSize = it.notifications.size
                                    it.notifications.addAll(notifications)
                                    it.notifyItemRangeInserted(previousSize, notifications.size)
                                }

                            }
                        }
                    }

                    else -> {

                    }
                }
            }
        })


        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)?.setOnRefreshListener {
            // Refresh runs only when no request is in flight and HtmlUtils.isAvailable() is true.
            // It resets paging state, empties the adapter and loads from page 0, while the spinner
            // is cleared either way.
            if (!isLoading && HtmlUtils.isAvailable()) {
                totalItemCount = 0
                mViewModel.apply {
                    page = 0
                    notifications.postValue(null)
                }
                isEndReached = false
                adapter?.apply {
                    val itemCount = itemCount
                    notifications.clear()
                    notifyItemRangeRemoved(0, itemCount)
                }
                loadNextPage()
            }

            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)?.isRefreshing = false
        }

        // Load first page of the adapter
        loadNextPage()
    }

    /**
     * Does nothing while a request is pending. The first page shows the full-screen progress bar;
     * later pages append a null row that the adapter shows as a loading footer until the observer
     * removes it.
     */
    fun loadNextPage() {
        if (!isLoading) {
            requireView().findViewById<ConstraintLayout>(R.id.emptyStateLayout).visibility = View.GONE
            if (adapter?.itemCount == 0) {
                requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
            } else {
                adapter?.let {
                    val currentPosition = it.itemCount;
                    it.notifications.add(null);
                    it.notifyItemInserted(currentPosition);
                }
            }
            isLoading = true

            mViewModel.apply {

                // setValue delivers LOADING right away on the main thread; the observer ignores
                // it.
                notifications.setValue(ViewModelActionState(LoadState.LOADING, null, null))


                // Reads the page index from the view model; this fragment only ever sets it back
                // to 0, and the callbacks receive the view model itself.
                disposables.add(
                    Observable.create(PopupNotificationsSource<Any>(mRestApiHelper, page, 20))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(NotificationsPageCallback(this), NotificationsErrorCallback(this))
                )
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity?.let {
            // Activity-scoped, so the same view model and its notifications LiveData remain when
            // this fragment's view is rebuilt.
            mViewModel = ViewModelProvider(it)[NotificationsViewModel::class.java]
        }
    }

    override val layoutResId: Int
        get() = R.layout.fragment_notifications

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The view that EmptyStateFragment swaps with its empty-state layout.
     */
    override fun getEmptyStateView(): View
        = requireView().findViewById<RecyclerView>(R.id.recyclerView)
}
