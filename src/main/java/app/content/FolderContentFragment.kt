/*
 * Shows the contents of one course folder or resource as a list, with any HTML intro shown in a
 * child fragment. onAttach takes both view models from the host activity and reads the course and
 * content ids from the arguments, so it must run before onViewCreated uses them. When the module
 * view model reports a CourseModuleUnit, its contents fill the adapter and a single folder request
 * is started through the folder view model. The folder observer then shows the intro or the empty
 * state and hides the progress bar. A file tap turns the file URL into a token URL off the main
 * thread and passes it to the downloader.
 */
package app.content

import io.reactivex.schedulers.Schedulers
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.analytics.AuthRetryRequest
import app.analytics.FileDownloader
import app.analytics.SessionStore
import app.analytics.TokenUrlEmitter
import app.analytics.ViewModelActionState
import app.ui.adapter.CourseContentAdapter
import com.google.android.material.textview.MaterialTextView
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.R
import com.ixletix.online.campus.data.model.ContentFolderItem
import com.ixletix.online.campus.data.model.CourseModuleUnit
import com.ixletix.online.campus.data.model.ResourceData
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject
import viewmodel.CourseModuleViewModel
import viewmodel.FolderByIdCallback
import viewmodel.FolderErrorCallback
import viewmodel.FolderViewModel

/**
 * Registered as the adapter's listener in onViewCreated, so file taps in the list arrive in
 * onFileClick.
 */
class FolderContentFragment : BaseFragment(), CourseContentAdapter.CourseContentListener {
    @Inject
    lateinit var mDataStorageHelper: SessionStore
    /**
     * Keeps -1 only until onAttach reads ARG_COURSE_ID; if the arguments exist but lack the key,
     * getLong gives 0, not -1.
     */
    private var courseId: Long = -1
    var contentId: Long = -1

    private lateinit var mViewModel: CourseModuleViewModel
    private lateinit var mFolderViewModel: FolderViewModel
    private lateinit var mAdapter: CourseContentAdapter

    init {
        // Injection runs at construction, so mDataStorageHelper is set before any lifecycle
        // callback reads it.
        OnlineCampusApplication.getAppComponent().inject(this)
    }

    /**
     * The transaction goes through childFragmentManager, so R.id.showMoreFragment is looked up in
     * this fragment's layout. Each call replaces whatever fragment is shown there.
     */
    private fun showHtmlFragment(html: String) {
        childFragmentManager.beginTransaction().also {
            val data = Bundle()
            data.putString("ARG_HTML", html)
            data.putString("ARG_TITLE", "")
            data.putLong("ARG_CM_ID", -1)
            data.putString("ARG_COMPONENT", null)
            it.replace(R.id.showMoreFragment,
                ComponentFragment().apply {
                    arguments = data
                })
            // commit schedules the transaction on the main thread rather than running it at once,
            // so the child fragment appears on a later pass.
            it.commit()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_content_folder
    }

    override fun onFileClick(fileName: String, fileUrl: String) {
        // Without a context there is nowhere to start a download, so the tap is ignored.
        context ?: return
        AnalyticsTracker.firebaseAnalytics.logEvent("folder_file_pressed", AnalyticsTracker.createItemBundle())
        // TokenUrlEmitter combines the URL with the session token on a computation thread, and the
        // result comes back on the main thread for the downloader. The subscription is kept in
        // disposables with the fragment's other work.
        disposables.add(Observable.create(TokenUrlEmitter<Any>(fileUrl, mDataStorageHelper.getToken() ?: ""))
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ url ->
                safeContext.apply {
                    FileDownloader.downloadFile(this, url, fileName)
                }
            }, { }))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The view models are scoped to the activity, so they and their loaded flag outlive this
        // fragment's view and are shared with other fragments of the same activity.
        activity?.let { fragmentActivity ->
            mViewModel = ViewModelProvider(fragmentActivity).get(CourseModuleViewModel::class.java)
            mFolderViewModel = ViewModelProvider(fragmentActivity).get(FolderViewModel::class.java)
        }

        arguments?.let {
            courseId = it.getLong("ARG_COURSE_ID")
        }
        arguments?.let {
            contentId = it.getLong("ARG_CONTENT_ID")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A new adapter is made for each new view, so the list is filled again only because
        // LiveData sends its latest value to each new observer.
        mAdapter = CourseContentAdapter(safeContext, this)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = LinearLayoutManager(this@FolderContentFragment.context)
            adapter = this@FolderContentFragment.mAdapter
        }

        // The observers are tied to viewLifecycleOwner, so they stop when the view is destroyed
        // and requireView is valid inside them.
        mViewModel.statusLiveData.observe(viewLifecycleOwner, { state ->
            if (state.status == LoadState.SUCCESS) {
                state.data?.let {
                    if (it is CourseModuleUnit) {
                        it.contents?.let {
                            // The contents are sorted with a comparator built on
                            // String.CASE_INSENSITIVE_ORDER before the adapter gets them.
                            val sortedList = it.sortedWith(
                                CaseInsensitiveFilenameComparator(String.CASE_INSENSITIVE_ORDER))

                            mAdapter.setContents(sortedList)
                        }
                        // Folders of the course are requested only once.
                        val folderViewModel = mFolderViewModel
                        // The flag is set before the request is sent, so a later SUCCESS, for
                        // example after the view is recreated, starts no second request even while
                        // the first is still running.
                        if (!folderViewModel.loaded) {
                            folderViewModel.loaded = true
                            // postValue delivers LOADING later on the main thread, and the folder
                            // observer below then shows the progress bar.
                            folderViewModel.folderLiveData.postValue(ViewModelActionState(LoadState.LOADING, null, null))
                            val restApiHelper = folderViewModel.restApiHelper
                            val request = restApiHelper.api.getFolders(
                                courseId, "", "json", "mod_folder_get_folders_by_courses")
                            // The subscription is held in the view model's compositeDisposable
                            // rather than in the fragment's disposables. FolderByIdCallback
                            // receives contentId together with the view model.
                            folderViewModel.compositeDisposable.addAll(
                                Observable.create(
                                    AuthRetryRequest(request, restApiHelper.sessionStore, restApiHelper.api))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                        FolderByIdCallback(folderViewModel, contentId),
                                        FolderErrorCallback(folderViewModel)))
                        }
                    } else if (it is ResourceData) {
                        it.apply {
                            // Elvis binds tighter than >, so this reads (intro?.length ?: 0) > 0.
                            // A null intro gives 0 > 0 and skips the HTML fragment.
                            if (intro?.length ?: 0 > 0) {
                                showHtmlFragment(it.intro)
                            }
                        }

                        it.apply {
                            contentFiles?.let {
                                val sortedList = it.sortedWith(
                                    CaseInsensitiveFilenameOrder(String.CASE_INSENSITIVE_ORDER))
                                mAdapter.setContents(sortedList)
                            }
                        }

                        // No folder request is started on the resource path, so the progress bar
                        // has to be hidden here.
                        requireView().findViewById<RelativeLayout>(R.id.progressBar)?.let {
                            it.visibility = View.GONE
                        }
                    }
                }
            }
        })

        mFolderViewModel.folderLiveData.observe(viewLifecycleOwner, { state ->
            when (state.status) {
                LoadState.SUCCESS -> {
                    val it = state.data
                    val intro = it?.intro

                    // A null or empty intro leads to the empty-state check. The empty layout
                    // appears only if the adapter has no items, so this depends on the module
                    // observer having set the contents first.
                    if (intro?.isNotEmpty() == true) {
                        showHtmlFragment(intro)
                    } else {
                        if (mAdapter.itemCount == 0) {
                            requireView().findViewById<ConstraintLayout>(R.id.emptyStateLayout).visibility = View.VISIBLE
                        }
                    }

                    requireView().findViewById<RelativeLayout>(R.id.progressBar)?.apply {
                        visibility = View.GONE
                    }
                }
                // On error only the progress bar is hidden, and the list keeps whatever the module
                // observer set.
                LoadState.ERROR -> {
                    requireView().findViewById<RelativeLayout>(R.id.progressBar)?.apply {
                        visibility = View.GONE
                    }
                }
                LoadState.LOADING -> {
                    requireView().findViewById<RelativeLayout>(R.id.progressBar).apply {
                        visibility = View.VISIBLE
                    }
                }
            }
        })

        // The empty-state image and texts are set for each new view; the layout's visibility is
        // changed only by the folder observer.
        requireView().findViewById<AppCompatImageView>(R.id.emptyStateImageView).setImageResource(R.drawable.ic_empty_state_entries)
        requireView().findViewById<MaterialTextView>(R.id.emptyStateTitleTextView).setText(R.string.entries_no_data)
        requireView().findViewById<MaterialTextView>(R.id.emptyStateDescriptionTextView).setText(R.string.no_entries_description)
    }
}
