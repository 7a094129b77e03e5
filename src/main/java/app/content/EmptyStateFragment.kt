/*
 * Base fragment for screens that can switch to a shared empty-state layout. Subclasses supply
 * their layout through layoutResId, which onCreateView inflates. They may also return a content
 * view from getEmptyStateView, which is hidden whenever the empty state appears. setEmptyState
 * fills the image, title and description with the given resources or search-result defaults.
 * showError picks a no-connection message for network errors and otherwise falls back to
 * setEmptyState. Rx subscriptions added to disposables are cleared when the view is destroyed.
 */
package app.content

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.getsmarter.onlinecampus.R
import com.google.android.material.textview.MaterialTextView
import com.ixletix.online.campus.utils.exception.NetworkException
import io.reactivex.disposables.CompositeDisposable

abstract class EmptyStateFragment : Fragment() {

    protected val disposables = CompositeDisposable()

    /**
     * Captured from the view in onViewCreated; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context
        private set

    /** The attached context, else the one the view was made with. */
    val safeContext: Context get() = context ?: mContext

    /**
     * Unlike requireContext, this does not throw after detaching, as long as onViewCreated has
     * already run, because it falls back to mContext.
     */
    fun requireSafeContext(): Context = safeContext

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(layoutResId, container, false)
    }

    abstract val layoutResId : Int

    open fun getEmptyStateView(): View? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mContext = view.context
    }

    /**
     * Each argument left at -1 takes its default; for example setEmptyState(titleResId = t) shows
     * the search-result image and description with title t.
     */
    protected fun setEmptyState(imageResId: Int = -1, titleResId: Int = -1, descriptionResId: Int = -1) {
        requireView()
                .findViewById<AppCompatImageView>(R.id.emptyStateImageView)
                .setImageResource(
                        checkEmptyStateValues(
                                imageResId,
                                R.drawable.ic_empty_state_search_result
                        )
                )
        requireView()
                .findViewById<MaterialTextView>(R.id.emptyStateTitleTextView)
                .setText(
                        checkEmptyStateValues(
                                titleResId,
                                R.string.no_search_results
                        )
                )
        requireView()
                .findViewById<MaterialTextView>(R.id.emptyStateDescriptionTextView)
                .setText(
                        checkEmptyStateValues(
                                descriptionResId,
                                R.string.no_search_results_description
                        )
                )
        // The subclass's content view is hidden before the empty-state layout is shown, so only
        // one of them is visible.
        getEmptyStateView()?.visibility = View.GONE
        requireView()
                .findViewById<ConstraintLayout>(R.id.emptyStateLayout)
                .visibility = View.VISIBLE

    }

    protected fun showError(e: Throwable?) {
        // A network error is a NetworkException or any throwable whose message contains the text
        // HTTP 704; a null e matches neither and gets the default empty state.
        if (e is NetworkException ||
                (e?.message != null && e.message?.contains("HTTP 704") == true)
        ) {
            requireView()
                    .findViewById<AppCompatImageView>(R.id.emptyStateImageView)
                    .setImageResource(R.drawable.ic_empty_state_error)
            requireView()
                    .findViewById<MaterialTextView>(R.id.emptyStateTitleTextView)
                    .setText(R.string.error_no_connection)
            requireView()
                    .findViewById<MaterialTextView>(R.id.emptyStateDescriptionTextView)
                    .setText(R.string.try_again)

            requireView()
                    .findViewById<ConstraintLayout>(R.id.emptyStateLayout)
                    .visibility = View.VISIBLE
            getEmptyStateView()?.visibility = View.GONE
        } else {
            setEmptyState()
        }

    }

    override fun onDestroyView() {
        // clear rather than dispose keeps the container usable, so subscriptions added after the
        // view is recreated still work.
        disposables.clear()
        super.onDestroyView()
    }

    // A value of -1 selects the given default resource
    private fun checkEmptyStateValues(value: Int, default: Int): Int {
        // Example: (-1, D) returns D, while (5, D) returns 5.
        return default.takeIf {
            value == -1
        } ?: value
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
