package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** Inflates an adapter's row layout from its parent's context. */
object ViewInflater {
    /** [parentName] names the parent argument of the caller (kept for its messages). */
    fun inflate(parent: ViewGroup, parentName: String, layoutResId: Int, root: ViewGroup?, attachToRoot: Boolean): View =
        LayoutInflater.from(parent.context).inflate(layoutResId, root, attachToRoot)
}
