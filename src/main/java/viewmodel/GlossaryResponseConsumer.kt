/*
 * Posts a loaded glossary response to the owner's statusLiveData as a SUCCESS state tagged with
 * the GLOSSARY module type.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.ContentGlossaryEntriesResponse
import com.ixletix.online.campus.utils.CampusContentUtils.ModuleType
import com.ixletix.online.campus.utils.LoadState

class GlossaryResponseConsumer<T>(val owner: CourseModuleViewModel) : Consumer<T> {
    override fun accept(responseBean: T) {
        // The nullable cast lets a null response through as null data, while a non-null value of
        // another type throws.
        owner.statusLiveData.postValue(
            ViewModelActionState(
                status = LoadState.SUCCESS,
                data = responseBean as ContentGlossaryEntriesResponse?,
                contentType = ModuleType.GLOSSARY
                ))
    }

}
