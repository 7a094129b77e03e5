/*
 * Passes its stored user response to the adapter listener's onUserSelected on each click.
 */
package app.ui.adapter

import android.view.View
import com.ixletix.online.campus.data.model.UserResponse

class UserClickListener2(
    val adapter: UserListAdapter,
    val response: UserResponse
) : View.OnClickListener {

    override fun onClick(v: View) {
        adapter.listener.onUserSelected(response)
    }
}
