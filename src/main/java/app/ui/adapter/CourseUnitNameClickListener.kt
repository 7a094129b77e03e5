/*
 * Reports a tap on a course unit's name to the module adapter's listener as a link click, passing
 * the unit id and the unit's name with a null third argument.
 */
package app.ui.adapter

import android.view.View
import com.ixletix.online.campus.data.model.CourseModuleUnit
import com.ixletix.online.campus.utils.CampusContentUtils

class CourseUnitNameClickListener(val unitId: Long,
val CourseModuleAdapter: app.ui.adapter.CourseModuleAdapter,
moduleType: CampusContentUtils.ModuleType,
fallbackType: CampusContentUtils.ModuleType,
unknownType: CampusContentUtils.ModuleType,
holder: app.ui.adapter.CourseModuleAdapter.ModuleViewHolder,
val unit: CourseModuleUnit
) : View.OnClickListener {

    override fun onClick(v: View) {
        CourseModuleAdapter.listener.onLinkClicked(unitId, unit.name, null)
    }
}
