/*
 * Success consumer that searches a ContentChoiceResponse for the choice whose contentId matches
 * the given one and reports it on the view model's statusLiveData, tagged as a CHOICE module.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.ContentChoiceResponse
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class ChoiceLookupCallback<T> (val viewModel: CourseModuleViewModel, val contentId: Long): Consumer<Any> {
    override fun accept(tData: Any?) {
        val r = tData as ContentChoiceResponse
        val datas = r.choices
        if (datas != null) {
            for (data in datas) {
                if (data.contentId == contentId) {
                    viewModel.statusLiveData.postValue(ViewModelActionState(LoadState.SUCCESS, data, null, CampusContentUtils.ModuleType.CHOICE))
                    // The first match wins, so any later choice with the same contentId is
                    // ignored.
                    return
                }
            }
        }
        // Reached when choices is null, empty, or has no matching entry, so all three cases post
        // the same ERROR with "Empty data".
        viewModel.statusLiveData.postValue(ViewModelActionState(LoadState.ERROR, null, "Empty data"))
    }
}
