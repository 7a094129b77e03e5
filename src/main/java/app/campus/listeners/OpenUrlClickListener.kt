/*
 * Opens a URL from the profile screen, first as an ACTION_VIEW intent carrying Custom Tabs extras
 * and, if that throws, as a plain ACTION_VIEW intent; if both throw, the click is silently
 * dropped.
 */
package app.campus.listeners

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.ixletix.online.campus.activity.ProfileActivity
import n.a_2
import n.b_2

class OpenUrlClickListener(
    val url: String,
    val owner: ProfileActivity,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val context = owner
        try {
            val intent: Intent = Intent(Intent.ACTION_VIEW)
            val builder = a_2()
            // A newly created intent has no extras, so this branch always runs.
            if (!intent.hasExtra("android.support.customtabs.extra.SESSION")) {
                val extras = Bundle()
                // A session extra holding a null binder marks the intent as a Custom Tabs request
                // even without a bound session.
                extras.putBinder("android.support.customtabs.extra.SESSION", null)
                intent.putExtras(extras)
            }
            intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true)
            intent.putExtras(Bundle())
            intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0)
            val customTabsIntent = b_2(intent, null)
            val uri = Uri.parse(url)
            customTabsIntent.a.setData(uri)
            ContextCompat.startActivity(context, customTabsIntent.a, null)
        } catch (e: Exception) {
            // Also reached if parsing the URL or starting the first intent throws.
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                context.startActivity(intent)
            } catch (fallbackEx: Exception) {
                // Ignore if no browser can handle it
            }
        }
    }
}
