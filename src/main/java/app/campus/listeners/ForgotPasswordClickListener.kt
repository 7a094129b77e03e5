/*
 * Opens the site's forgot-password page, built by appending /login/forgot_password.php to url, in
 * a Custom Tab. If that launch throws, it tries a plain ACTION_VIEW intent, and any failure there
 * is ignored.
 */
package app.campus.listeners

import android.content.Intent
import android.view.View
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.net.toUri
import com.ixletix.online.campus.activity.LoginActivity
import com.ixletix.online.campus.data.model.SchoolItem

/**
 * مستمع لنقر زر نسيت كلمة المرور.
 * يفتح رابط إعادة تعيين كلمة المرور في المتصفح.
 */
class ForgotPasswordClickListener
    (val url: String, item: SchoolItem, val activity: LoginActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val forgotPassUrl = url + "/login/forgot_password.php"
        try {
            // Launching throws ActivityNotFoundException when no app can handle the intent, which
            // is why the fallback follows.
            CustomTabsIntent
                .Builder()
                .build()
                .launchUrl(activity, forgotPassUrl.toUri())
        } catch (e: Exception) {
            try {
                val viewIntent = Intent(Intent.ACTION_VIEW, forgotPassUrl.toUri())
                activity.startActivity(viewIntent)
            } catch (e: Exception) {
            }
        }
    }
}
