/*
 * Binds a list of title/subtitle pairs into rows of a dialog list, bolding the title at
 * selectedPosition and hiding the subtitle when it is blank. getView reuses convertView and keeps
 * the row's two TextViews in a ViewHolder stored as the view's tag.
 */
package app.ui.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.view.isVisible
import com.getsmarter.onlinecampus.R

class CalendarDialogAdapter(context: Context,private val items:List<Pair<String,String>>) : ArrayAdapter<Pair<String,String>>(context, R.layout.item_calendar_dialog,items.toTypedArray()){

    /**
     * Index of the highlighted row; -1 matches no position, so no title is bold. getView reads it
     * on each call, so a change shows only on rows drawn afterwards.
     */
    var selectedPosition=-1

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val vh: ViewHolder

        if (convertView == null) {

            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            view = inflater?.inflate(R.layout.item_calendar_dialog,parent,false)!!

            vh = ViewHolder()
            vh.titleView = view.findViewById<View>(R.id.titleTextView) as TextView
            vh.subTitleView=view.findViewById<View>(R.id.subTitleTextView) as TextView

            view.tag = vh

        } else {
            view = convertView
            // A reused row carries the holder that was set as its tag when it was inflated.
            vh = convertView.tag as ViewHolder
        }
        vh.titleView?.text=items[position].first
        vh.titleView?.setTypeface(null,if(position==selectedPosition) Typeface.BOLD else Typeface.NORMAL)
        // A blank second value such as "  " hides the subtitle; a recycled row that had it hidden
        // shows it again in the else branch.
        if(items[position].second.isBlank())
            vh.subTitleView?.isVisible=false
        else {
            vh.subTitleView?.text=items[position].second
            vh.subTitleView?.isVisible=true
        }

        return view
    }

    class ViewHolder {

        var titleView: TextView? =null
        var subTitleView: TextView? =null

    }


}
