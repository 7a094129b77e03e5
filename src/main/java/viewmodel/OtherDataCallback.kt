/*
 * Checks a ContentOtherDataResponse. It sets statusLiveData to SUCCESS tagged with GROUP_SELECT
 * when otherDataList is present, and otherwise to ERROR with an empty message.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.ContentOtherDataResponse
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class OtherDataCallback(private val viewModel: CourseModuleViewModel) : Consumer<Any> {
    override fun accept(value: Any) {
        // The nullable cast accepts a null value, which falls into the ERROR branch just like a
        // null list.
        val result = value as ContentOtherDataResponse?
        if (result?.otherDataList != null) {
            viewModel.statusLiveData.value =
                ViewModelActionState(
                    LoadState.SUCCESS,
                    result,
                    contentType = CampusContentUtils.ModuleType.GROUP_SELECT
                )
        } else {
            viewModel.statusLiveData.value =
                ViewModelActionState(
                    LoadState.ERROR,
                    message = ""
                )
        }
    }
}
