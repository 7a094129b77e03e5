/*
 * Finishes the launch push-token step. On a successful Firebase token task, it sends the token to
 * Intercom, registers it with the backend through createDeviceArn, and stores it only when the
 * response has no error code. Every outcome ends in navigateToHome, so launch continues even when
 * the token request or registration fails.
 */
package viewmodel

import io.reactivex.functions.Consumer
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.BaseResponse
import io.intercom.android.sdk.push.IntercomPushClient

class PushTokenCompleteListener(val viewModel: LaunchViewModel) : OnCompleteListener<String> {

    override fun onComplete(task: Task<String>) {
        if (task.isSuccessful) {
            IntercomPushClient().sendTokenToIntercom(OnlineCampusApplication.getInstance(), task.result)
            val token = task.result
            // The registration subscription is added to the launch view model's disposables.
            viewModel.disposables.add(
                viewModel.restApiHelper.createDeviceArn(token!!)
                    .subscribe(
                        object : Consumer<BaseResponse> {
                            override fun accept(response: BaseResponse) {
                                val errorCode = response.errorCode
                                // A null or empty errorCode counts as success, and only then is
                                // the token saved. With an error code, navigation still goes ahead
                                // without saving.
                                if (errorCode == null || errorCode.isEmpty()) {
                                    viewModel.dataStorageHelper.setDeviceToken(task.result)
                                }
                                viewModel.navigateToHome()
                            }
                        },
                        object : Consumer<Throwable> {
                            override fun accept(error: Throwable) {
                                error.printStackTrace()
                                viewModel.navigateToHome()
                            }
                        }
                    )
            )
        } else {
            viewModel.navigateToHome()
        }
    }
}
