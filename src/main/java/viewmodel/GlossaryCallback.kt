package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.GlossaryEntryData
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

/**
 * Posts a loaded glossary entry to entryState as a success tagged with the GLOSSARY module type.
 * The cast throws ClassCastException for any other value.
 */
class GlossaryCallback<T>(private val detailViewModel: GlossaryViewModel) : Consumer<T> {
    @Throws(Exception::class)
    override fun accept(t: T) {
        val glossaryEntry = t as GlossaryEntryData
        detailViewModel.entryState.postValue(
                ViewModelActionState(LoadState.SUCCESS, glossaryEntry, null, CampusContentUtils.ModuleType.GLOSSARY, null))
    }
}
