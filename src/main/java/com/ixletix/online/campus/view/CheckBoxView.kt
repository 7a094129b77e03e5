package com.ixletix.online.campus.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.R as CampusR

class CheckBoxView
@JvmOverloads
constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    // The check box gets a new id in init, so child views are looked up once and kept here.
    private var viewCache: HashMap<Int, View?>? = null

    init {
        View.inflate(context, R.layout.view_check_box, this)
        val checkBox = findCachedViewById(CampusR.id.checkBox) as CheckBox
        // Must run after the lookup above has cached the view; from here on findViewById with
        // CampusR.id.checkBox no longer finds it.
        checkBox.id = checkBox.hashCode()
    }

    fun setChecked(isChecked: Boolean) {
        (findCachedViewById(CampusR.id.checkBox) as CheckBox).isChecked = isChecked
    }

    override fun setEnabled(newValue: Boolean) {
        super.setEnabled(newValue)
        (findCachedViewById(CampusR.id.checkBox) as CheckBox).isEnabled = newValue
    }

    // Only &nbsp; and &amp; are unescaped; other entities stay as text. Example: "A&amp;B\nC"
    // becomes "A&B C".
    fun setTitle(title: String) {
        (findCachedViewById(CampusR.id.checkBox) as CheckBox).text = title.replace("\n", " ").replace("&nbsp;", " ").replace("&amp;", "&")
    }

    fun findCachedViewById(viewId: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var view = cache[viewId]
        // A null result is stored but looked up again next call, since only non-null entries count
        // as hits.
        if (view == null) {
            view = findViewById<View>(viewId)
            cache[viewId] = view
        }
        return view
    }
}
