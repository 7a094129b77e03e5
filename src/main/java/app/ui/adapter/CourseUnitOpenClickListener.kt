/*
 * Forwards a tap to the module adapter's listener as onUnitClicked with the unit id captured at
 * construction, so the id is that of the unit bound when the listener was made.
 */
package app.ui.adapter

import android.view.View
import com.ixletix.online.campus.data.model.CourseModuleUnit
import com.ixletix.online.campus.utils.CampusContentUtils

class CourseUnitOpenClickListener(val unitId: Long,
val CourseModuleAdapter: app.ui.adapter.CourseModuleAdapter,
moduleType: CampusContentUtils.ModuleType,
fallbackType: CampusContentUtils.ModuleType,
unknownType: CampusContentUtils.ModuleType,
holder: app.ui.adapter.CourseModuleAdapter.ModuleViewHolder,
unit: CourseModuleUnit
) : View.OnClickListener {

    override fun onClick(v: View) {
        CourseModuleAdapter.listener.onUnitClicked(unitId)
    }
}
