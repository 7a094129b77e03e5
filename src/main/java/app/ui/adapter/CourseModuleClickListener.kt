package app.ui.adapter

import android.view.View
import com.ixletix.online.campus.data.model.CourseModule

/**
 * When the module has an id, reports it as a Long to the adapter listener's onModuleClicked; a
 * null id makes the click do nothing.
 */
class CourseModuleClickListener(private val adapter: CourseModuleAdapter, private val module: CourseModule)
    : View.OnClickListener {
    override fun onClick(v: View?) {
        module.id?.toLong()?.let { adapter.listener.onModuleClicked(it) }
    }
}
