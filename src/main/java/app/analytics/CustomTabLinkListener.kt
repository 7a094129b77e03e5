/*
 * A dialog click launches the URL with instant apps allowed. The dialog and button arguments are
 * ignored, so every button wired to this listener behaves the same.
 */
package app.analytics

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent

//Used to open links in a custom tab, with the browser as fallback
class CustomTabLinkListener(private val context: Context, private val url: String) : DialogInterface.OnClickListener {

	override fun onClick(dialogInterface: DialogInterface, i: Int) {

		try {
			val builder = CustomTabsIntent.Builder()
			builder.setInstantAppsEnabled(true)
			val customTabsIntent = builder.build()
			// Only a non-Activity context, such as the application context, needs
			// FLAG_ACTIVITY_NEW_TASK to start an activity.
			if (context !is Activity) {
				customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			}
			customTabsIntent.launchUrl(context, Uri.parse(url))
		} catch (exception: Exception) {
			// Reached when the Custom Tab cannot be launched; the browser intent follows the same
			// flag rule.
			try {
				val urlIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
				if (context !is Activity) {
					urlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				}
				context.startActivity(urlIntent)
			} catch (e2: Exception) {
				//Ignored deliberatly
			}

		}

	}

}
