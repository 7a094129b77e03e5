/*
 * Frame layout wrapping a spinner and a title, where each shown item has a parallel id. The
 * spinner's ArrayAdapter is backed by the items list itself, and addItem appends to items and ids
 * together so that their indices line up. Init injects the session store, inflates the layout and
 * adds a placeholder at position 0 with id "empty" before attaching the adapter. getSelectedId
 * maps the current position back to its id and treats the placeholder as no choice.
 */
package com.ixletix.online.campus.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import app.analytics.SessionStore
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.R as CampusR
import com.ixletix.online.campus.utils.Utils
import javax.inject.Inject

class DropDownView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    @Inject
    lateinit var mDataStorageHelper: SessionStore

    private var items = mutableListOf<String>()
    var ids = mutableListOf<String>()

    // The adapter shares the items list, so addItem changes what it shows; addItem does not call
    // notifyDataSetChanged.
    val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, items).apply {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }

    init {
        OnlineCampusApplication.appComponent.inject(this)
        View.inflate(context, R.layout.view_drop_down, this)
        addItem(context.getString(R.string.custom_view_empty_text), "empty")
        findViewById<AppCompatSpinner>(CampusR.id.spinner).adapter = adapter
    }

    fun addItem(item: String, id: String) {
        items.add(item)
        // ids is public, so editing it on its own shifts every position-to-id mapping.
        ids.add(id)
    }

    fun getSelectedId(): String {
        val position = findViewById<AppCompatSpinner>(CampusR.id.spinner).selectedItemPosition
        // Returns "" for no selection (-1) and for the placeholder (0). Example: after
        // addItem("A", "a"), position 1 yields "a".
        return when (position) {
            -1 -> ""
            0 -> ""
            else -> ids[position]
        }
    }

    override fun setEnabled(newValue: Boolean) {
        super.setEnabled(newValue)
        findViewById<AppCompatSpinner>(CampusR.id.spinner).isEnabled = newValue
    }

    fun setTitle(title: String) {
        // HTML titles are rendered through setHtmlWithToken, using an empty token when none is
        // stored; other titles are unescaped, converted from HTML and trimmed to plain text.
        if (Utils.containsHtmlTags(title))
            Utils.setHtmlWithToken(context, findViewById<AppCompatTextView>(CampusR.id.titleTextView), title, mDataStorageHelper.getToken() ?: "")
        else
            findViewById<AppCompatTextView>(CampusR.id.titleTextView).text = Utils.htmlToSpanned(Utils.unescapeHtml(title)).toString().trim()
    }

}
