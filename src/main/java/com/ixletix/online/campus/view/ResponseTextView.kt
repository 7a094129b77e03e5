/*
 * Shows a title above an EditText for a free-text answer. A SessionStore taken from the app
 * component at construction supplies the session token used when the title holds HTML. The hint
 * comes from the view's styleable attributes. setTitleAndText fills both views, and text reads the
 * answer back.
 */
package com.ixletix.online.campus.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.utils.Utils
import di.DaggerAppComponent
import app.analytics.SessionStore
import kotlinx.android.synthetic.main.view_response_text.view.*

class ResponseTextView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : FrameLayout(context, attrs, defStyleAttr) {

    lateinit var mDataStorageHelper: SessionStore

    init {
        // Taken from the application component, so that component must exist before this view is
        // inflated.
        mDataStorageHelper = OnlineCampusApplication.getAppComponent().sessionStoreProvider.get()

        inflate(context, R.layout.view_response_text, this)
        val a = context.obtainStyledAttributes(attrs, com.ixletix.online.campus.R.styleable.ResponseTextView)
        // Reads index 0 of the ResponseTextView styleable; a missing attribute gives an empty
        // hint.
        val hint = a.getString(0) ?: ""
        a.recycle()

        editText.hint = hint
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    fun setTitleAndText(title: String, text: String) {
        if (title.isNotEmpty()) {
            // HTML titles are rendered by Utils with the session token, or an empty string when
            // there is none.
            if (Utils.containsHtmlTags(title)) {
                Utils.setHtmlWithToken(context, titleTextView, title, mDataStorageHelper.getToken() ?: "")
            } else {
                // Plain titles are unescaped, passed through htmlToSpanned, flattened by toString
                // (dropping spans) and trimmed before they are shown.
                titleTextView.text = Utils.htmlToSpanned(Utils.unescapeHtml(title)).toString().trim()
                titleTextView.visibility = View.VISIBLE
            }
        }

        // The text is set even when the title is empty and left unchanged.
        editText.setText(text)
    }

    fun getEditText(): EditText {
        return editText
    }

    val text: String
        get() = editText.text.toString()

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The EditText follows the view's enabled state, so a disabled view cannot be edited.
        editText.isEnabled = enabled
    }

}
