package com.ixletix.online.campus.activity

import android.view.View

/**
 * A shared, stateless listener that makes a view swallow taps.
 */
object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // Intentionally empty; the view only consumes the click.
    }

}
