package viewmodel

import com.ixletix.online.campus.data.model.GlossaryEntryData
import com.ixletix.online.campus.utils.LoadState
import app.analytics.ViewModelActionState

class ItemsSuccessConsumer(val viewModel: GlossaryViewModel) : ia.b_2<List<GlossaryEntryData>> {
    override fun a(l: List<GlossaryEntryData>) {
        // An empty list is still published as SUCCESS, not as an error.
        viewModel.entryListState.setValue(ViewModelActionState(LoadState.SUCCESS, l, null, null))
    }
}
