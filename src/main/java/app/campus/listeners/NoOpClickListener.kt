/*
 * Singleton click listener that does nothing, for places that need a listener but no action.
 */
package app.campus.listeners

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // Intentionally does nothing
    }
}
