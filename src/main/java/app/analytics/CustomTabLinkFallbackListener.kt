/*
 * Opens the given URL when a dialog button is clicked. It tries a Custom Tab first, then a plain
 * ACTION_VIEW intent, and if both throw, the click does nothing.
 */
package app.analytics

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent

class CustomTabLinkFallbackListener(private val context: Context, private val url: String) : DialogInterface.OnClickListener {

	override fun onClick(dialogInterface: DialogInterface, i: Int) {

		try {
			val builder = CustomTabsIntent.Builder()
			builder.setInstantAppsEnabled(true)
			val customTabsIntent = builder.build()
			// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so
			// the flag is added only in that case.
			if (context !is Activity) {
				customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			}
			customTabsIntent.launchUrl(context, Uri.parse(url))
		} catch (exception: Exception) {
			try {
				val urlIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
				if (context !is Activity) {
					urlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				}
				context.startActivity(urlIntent)
			} catch (e2: Exception) {
			}

		}

	}
}
