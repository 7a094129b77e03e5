package app.ui.adapter

import android.view.View
import com.ixletix.online.campus.data.model.GlossaryEntryData

class GlossaryItemClickListener(private val adapter: GlossaryAdapter, private val entry: GlossaryEntryData)
    : View.OnClickListener {
    /**
     * Null glossary or entry ids are passed through as they are.
     */
    override fun onClick(v: View?) {
        adapter.listener.onEntryClicked(entry.glossaryId, entry.id)
    }
}
