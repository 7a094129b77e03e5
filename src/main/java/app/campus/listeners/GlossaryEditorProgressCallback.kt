/*
 * Overrides only hideEditorProgress of EmptyCallbackStub and sets the glossary editor's progress
 * bar to GONE; the safe call does nothing if the view is missing.
 */
package app.campus.listeners

import android.view.View
import android.widget.ProgressBar
import app.analytics.EmptyCallbackStub
import com.ixletix.online.campus.R
import com.ixletix.online.campus.activity.ContentGlossaryAddEntryActivity

class GlossaryEditorProgressCallback(val activity: ContentGlossaryAddEntryActivity) : EmptyCallbackStub() {

    override fun hideEditorProgress() {
        activity.findViewById<ProgressBar>(R.id.editorProgressBar)?.visibility = View.GONE
    }
}
