/*
 * Forwards a tapped calendar event to the adapter's listener as a conversation selection. The tap
 * is ignored when the event has no instance, no course id or no name.
 */
package app.ui.adapter

import android.view.View
import com.ixletix.online.campus.data.model.CalendarEvent

class CalendarEventClickListener2(
        private val adapter: CalendarEventAdapter,
        private val event: CalendarEvent
) : View.OnClickListener {
    override fun onClick(v: View) {
        val instanceId = event.instance?.toLong() ?: return
        // The course id is passed as the context id.
        val contextId = event.course?.id?.toLong() ?: return
        val title = event.name ?: return

        adapter.listener.onConversationSelected(contextId, instanceId, title)
    }
}
