/*
 * On tap, passes the bound grades unit item to GradesUnitAdapter's listener through onUnitClick.
 */
package app.ui.adapter

import android.view.View
import com.ixletix.online.campus.data.model.GradesUnitItem

class GradesUnitClickListener(
        private val adapter: GradesUnitAdapter,
        private val item: GradesUnitItem
) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.listener.onUnitClick(item)
    }
}
