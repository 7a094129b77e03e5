/*
 * Base activity that builds a screen in a fixed order and fills a shared empty-state layout.
 * onCreate sets the layout from getLayoutResId, stores createViewModel's result in mBaseViewModel,
 * then calls initViews and setupObservers, so both can use the view model. showErrorState and
 * showEmptyState write an image, title and description into the views emptyStateImageView,
 * emptyStateTitleTextView and emptyStateDescriptionTextView, make emptyStateLayout visible and
 * hide the optional header from getHeaderView. Anything added to subscriptions is disposed in
 * onDestroy.
 */
package app.campus.listeners

import io.reactivex.disposables.CompositeDisposable
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.getsmarter.onlinecampus.R
import com.google.android.material.textview.MaterialTextView
import com.ixletix.online.campus.R as CampusR
import viewmodel.BaseViewModel

abstract class BaseEmptyStateActivity : AppCompatActivity() {
    lateinit var mBaseViewModel: BaseViewModel
    /**
     * Disposed in onDestroy; a disposed CompositeDisposable also disposes anything added to it
     * afterwards, so it cannot be reused after destruction.
     */
    val subscriptions = CompositeDisposable()


    abstract fun getLayoutResId(): Int
    abstract fun createViewModel(): BaseViewModel
    abstract fun initViews()
    abstract fun setupObservers()

    open fun getHeaderView(): View? = null
    /** The view with this id; screens may keep the views they look up. */
    open fun getCachedView(id: Int): View? = findViewById(id)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initViews so that view lookups in subclasses find the inflated layout.
        setContentView(getLayoutResId())
        mBaseViewModel = createViewModel()
        initViews()
        setupObservers()
    }
    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }
    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        // Disposing before super.onDestroy stops subscription callbacks from reaching views that
        // are being torn down.
        subscriptions.dispose()
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation behaves like the back button, and returning true reports it as handled.
        onBackPressed()
        return true
    }

    /**
     * Hide the soft keyboard.
     */
    fun hideKeyboard(view: View? = null) {
        // Falls back to the focused view; if neither exists, nothing happens.
        val targetView = view ?: currentFocus
        targetView?.let {
            val im = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
            im?.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    /**
     * عرض حالة الخطأ.
     */
    fun showErrorState(error: Throwable?) {
        findViewById<AppCompatImageView>(CampusR.id.emptyStateImageView)
            .setImageResource(R.drawable.ic_empty_state_error)

        findViewById<MaterialTextView>(CampusR.id.emptyStateTitleTextView)
            .setText(R.string.error_title)

        // A null error, or one whose message is null or empty, gets the generic error_description
        // string.
        val errorMessage = error?.message ?: ""
        if (errorMessage.isNotEmpty()) {
            findViewById<MaterialTextView>(CampusR.id.emptyStateDescriptionTextView)
                .text = errorMessage
        } else {
            findViewById<MaterialTextView>(CampusR.id.emptyStateDescriptionTextView)
                .setText(R.string.error_description)
        }

        val emptyStateLayout =
            findViewById<ConstraintLayout>(CampusR.id.emptyStateLayout)
        emptyStateLayout.visibility = View.VISIBLE

        // Hide header if exists
        getHeaderView()?.visibility = View.GONE
    }

    /**
     * Show empty state with resources
     */
    fun showEmptyStateRes(
        iconResource: Int,
        titleResource: Int,
        descriptionResource: Int,
    ) {
        // -1 is the sentinel for the default search texts: showEmptyStateRes(icon, -1, -1) shows
        // no_search_results and no_search_results_description. An icon of -1 is passed on
        // unchanged and resolved in showEmptyState.
        val titleStringResource =
            if (titleResource == -1) R.string.no_search_results else titleResource
        val descriptionStringResource = if (descriptionResource ==
            -1
        ) {
            R.string.no_search_results_description
        } else {
            descriptionResource
        }
        showEmptyState(
            iconResource,
            getString(titleStringResource),
            getString(descriptionStringResource),
        )
    }

    /**
     * Show empty state with the given texts
     */
    fun showEmptyState(
        iconResource: Int,
        title: String,
        description: CharSequence,
    ) {
        // -1 picks the search-result drawable; any other value is used directly as a drawable id.
        val resourceId = when (iconResource) {
            -1 -> R.drawable.ic_empty_state_search_result
            else -> iconResource
        }

        findViewById<AppCompatImageView>(CampusR.id.emptyStateImageView)
            .setImageResource(resourceId)

        // Empty strings fall back to the same defaults as the -1 ids in showEmptyStateRes.
        findViewById<MaterialTextView>(CampusR.id.emptyStateTitleTextView)
            .text = title.ifEmpty { getString(R.string.no_search_results) }

        findViewById<MaterialTextView>(CampusR.id.emptyStateDescriptionTextView)
            .text = description.ifEmpty { getString(R.string.no_search_results_description) }

        // Hide header if exists
        getHeaderView()?.visibility = View.GONE

        val emptyStateLayout =
            findViewById<ConstraintLayout>(CampusR.id.emptyStateLayout)
        emptyStateLayout.visibility = View.VISIBLE
    }
}
