/*
 * Passes a clicked user to the owning ClassmatesAdapter's listener, and does nothing when that
 * listener is null.
 */
package app.ui.adapter

import android.view.View
import com.ixletix.online.campus.data.model.UserResponse

class UserClickListener(private val owner: ClassmatesAdapter, val user: UserResponse) :
  View.OnClickListener {

  override fun onClick(v: View) {
    owner.listener?.onUserClicked(user)
  }
}
