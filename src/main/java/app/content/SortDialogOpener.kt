/*
 * Opens a dialog listing the sort options when the sort bar is tapped. Choosing an entry refetches
 * the discussions for the view model's forum, using the chosen sort, and updates the sort label on
 * the host fragment.
 */
package app.content

import android.view.View
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import app.analytics.AnalyticsTracker
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import viewmodel.DiscussionsErrorObserver
import viewmodel.DiscussionsObserver

class SortDialogOpener(
    private val host: ForumDiscussionsFragment,
    private val sortAdapter: ArrayAdapter<String>
) : View.OnClickListener {

    override fun onClick(v: View?) {
        AlertDialog.Builder(host.safeContext)
            .setAdapter(sortAdapter) { _, which ->
                host.viewModel?.run run1@ {
                    // Without a forum item no request is sent, but the label below is still
                    // updated to the chosen entry.
                    val id = forumItem?.id ?: return@run1

                    AnalyticsTracker.firebaseAnalytics.logEvent("forum_discussions_sort_by_changed", AnalyticsTracker.createItemBundle())

                    discussionsLiveData.postValue(ViewModelActionState(LoadState.LOADING, null, null))
                    // which is the dialog position, and it is converted with toRequestType for the
                    // request and also passed to the success observer.
                    disposables.addAll(mRestApiHelper.getForumDiscussions(id, toRequestType(which))
                        .subscribe(
                            DiscussionsObserver(this, which),
                            DiscussionsErrorObserver(this)
                        )
                    )
                }
                host.showSortType(which)
            }
            .show()
    }

}
