package adapter

import android.content.Context
import app.ui.adapter.HtmlUtils

/** Device kind checks. */
object DeviceUtils {

    /** True on a phone, i.e. a screen smaller than large. */
    fun isPhone(context: Context): Boolean = !HtmlUtils.isTablet(context)
}
