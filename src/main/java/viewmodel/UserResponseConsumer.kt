/*
 * Publishes the first user of the received list as SUCCESS on userProfile. A null or empty list,
 * or a null first element, leaves userProfile unchanged.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.UserResponse
import com.ixletix.online.campus.utils.LoadState

class UserResponseConsumer<T>(val viewModel: AssignmentSubmissionViewModel) : Consumer<List<UserResponse>> {

    override
    fun accept(result: List<UserResponse>?) {
        if (result != null) {
            val user = result.getOrNull(0)
            if (user != null) {
                viewModel.userProfile.setValue(ViewModelActionState(LoadState.SUCCESS, user, null, null))
            }
        }
    }
}
