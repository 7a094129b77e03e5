/*
 * Sets the glossary view model's entryListState to SUCCESS with the received entry list; setValue
 * requires delivery on the main thread.
 */
package viewmodel

import io.reactivex.functions.Consumer
import com.ixletix.online.campus.data.model.GlossaryEntryData
import com.ixletix.online.campus.utils.LoadState
import app.analytics.ViewModelActionState

class ItemsSuccessConsumer(val viewModel: GlossaryViewModel) : Consumer<List<GlossaryEntryData>> {
    override fun accept(l: List<GlossaryEntryData>) {
        viewModel.entryListState.setValue(ViewModelActionState(LoadState.SUCCESS, l, null, null))
    }
}
