package listeners

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.content.ContextCompat

/** Opens the url in a Custom Tab; if that cannot start, in any app that views it; else nothing. */
fun openInCustomTab(context: Context, url: String) {
    try {
        val intent = Intent(Intent.ACTION_VIEW)
        val extras = Bundle()
        extras.putBinder("android.support.customtabs.extra.SESSION", null)
        intent.putExtras(extras)
        intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true)
        intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0)
        intent.data = Uri.parse(url)
        ContextCompat.startActivity(context, intent, null)
    } catch (e: Exception) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (ignored: Exception) {
        }
    }
}
