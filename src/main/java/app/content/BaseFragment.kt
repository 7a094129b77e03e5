package app.content

import io.reactivex.disposables.CompositeDisposable
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * A fragment that shows the layout its subclass names; its subscriptions end with its view.
 */
abstract class BaseFragment : Fragment() {

    val disposables = CompositeDisposable()

    /** The host's context; throws while the fragment is not attached. */
    val safeContext: Context get() = requireContext()

    abstract fun getLayoutResId(): Int

    fun getFragmentContext(): Context = requireContext()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutResId(), container, false)

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }
}
