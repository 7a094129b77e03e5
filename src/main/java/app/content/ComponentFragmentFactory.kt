package app.content

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * The intro card of a module: a [ShowMoreFragment] given ARG_HTML, ARG_TITLE, ARG_CM_ID and ARG_COMPONENT.
 */
object ComponentFragmentFactory {

    @JvmStatic
    fun newInstance(arguments: Bundle): Fragment = ShowMoreFragment().apply { this.arguments = arguments }
}
