package app.campus.listeners

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.ixletix.online.campus.data.model.SupportModel

/**
 * Opens the school's privacy policy in the browser; without a policy link the tap does nothing.
 */
class PrivacyCardClickListener(val support: SupportModel, val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View?) {
        support.privacy?.let { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
    }
}
