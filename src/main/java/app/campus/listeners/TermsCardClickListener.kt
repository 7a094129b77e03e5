package app.campus.listeners

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.ixletix.online.campus.data.model.SupportModel

/**
 * Opens the school's terms in the browser; without a terms link the tap does nothing.
 */
class TermsCardClickListener(val support: SupportModel, val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View?) {
        support.terms?.let { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
    }
}
