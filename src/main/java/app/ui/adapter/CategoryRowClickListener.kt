/*
 * Click handler for a whole row that passes the holder's current layout position to the adapter's
 * category listener.
 */
package app.ui.adapter

import android.view.View

class CategoryRowClickListener(
    val adapter: CategoryAdapter,
    val holder: CategoryAdapter.CategoryViewHolder
) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.listener.onCategoryClick(holder.layoutPosition)
    }
}
