/*
 * On tap, reports the bound grades module and its name to the adapter listener's onModuleClick.
 */
package app.ui.adapter

import android.view.View
import com.ixletix.online.campus.data.model.GradesModuleItem

class GradesModuleClickListener(val adapter: GradesModuleAdapter, val item: GradesModuleItem) :
    View.OnClickListener {
    override fun onClick(view: View) {
        adapter.listener.onModuleClick(item, item.name)
    }
}
