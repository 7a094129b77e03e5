/*
 * Lists grade modules in a RecyclerView, showing each module's name and grade and passing row taps
 * to a GradesModuleListener together with the module name. The grades list is read directly on
 * each bind, so replacing it does not notify the adapter by itself.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.getsmarter.onlinecampus.R as AppR
import com.google.android.material.textview.MaterialTextView
import com.ixletix.online.campus.R
import com.ixletix.online.campus.data.model.GradesModuleItem

class GradesModuleAdapter(internal val listener:GradesModuleListener) : RecyclerView.Adapter<GradesModuleAdapter.GradesViewHolder>() {

    var grades: List<GradesModuleItem> = ArrayList()

    override fun getItemCount(): Int {
        return grades.size
    }

    override fun onBindViewHolder(holder: GradesViewHolder, position: Int) {
        val item=grades[position]
        holder.itemView.findViewById<MaterialTextView>(R.id.nameTextView).text=item.name
        // The letter grade is preferred, then the percentage; with no grade, or both values null,
        // the cell shows a dash.
        holder.itemView.findViewById<MaterialTextView>(R.id.gradeTextView).text=item.grade?.letterGrade?:item.grade?.percentage?:"-"
        holder.itemView.findViewById<ConstraintLayout>(R.id.itemLayout).setOnClickListener {
            // The module's name is passed as the key argument.
            listener.onModuleClick(item,item.name)
        }
        // Only the last row hides its divider; with 2 items, position 0 shows it and position 1
        // hides it.
        holder.itemView.findViewById<View>(R.id.dividerView).isVisible=position!=itemCount-1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GradesViewHolder {
        return GradesViewHolder(LayoutInflater.from(parent.context).inflate(AppR.layout.item_grades_module,parent,false))
    }

    class GradesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }


    interface GradesModuleListener{
        fun onModuleClick(item: GradesModuleItem, key:String)
    }
}
