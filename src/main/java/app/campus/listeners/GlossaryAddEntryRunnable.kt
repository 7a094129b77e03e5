/*
 * Runnable that only calls updateButtonVisibility on the glossary entry activity, so that refresh
 * can be posted to run later.
 */
package app.campus.listeners

import com.ixletix.online.campus.activity.ContentGlossaryAddEntryActivity

class GlossaryAddEntryRunnable(val activity: ContentGlossaryAddEntryActivity) : Runnable {

    override fun run() {
        activity.updateButtonVisibility()
    }
}
