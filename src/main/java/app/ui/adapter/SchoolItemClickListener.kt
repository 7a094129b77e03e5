/*
 * Hands the bound school to the adapter listener's onSchoolSelected; a null listener turns the
 * click into a no-op.
 */
package app.ui.adapter

import android.view.View
import com.ixletix.online.campus.data.model.SchoolItem

class SchoolItemClickListener(
    val adapter: SchoolSelectAdapter,
    val item: SchoolItem
) : View.OnClickListener {

    override fun onClick(v: View) {
        adapter.listener?.onSchoolSelected(item)
    }
}
