/*
 * Finishes login after a push token request. On success it hands the token to Intercom and
 * registers it with the backend device endpoint, and it stores the token only when the response
 * has no error code. Every branch, whether success, request error or failed task, ends by calling
 * the owner's onLoginSuccess.
 */
package viewmodel

import io.reactivex.functions.Consumer
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.BaseResponse
import io.intercom.android.sdk.push.IntercomPushClient

class FcmTokenListener<TResult>(val owner: LoginViewModel): OnCompleteListener<String>{
    override fun onComplete(task: Task<String>) {
        if (task.isSuccessful) {
            IntercomPushClient()
                .sendTokenToIntercom(OnlineCampusApplication.getInstance(), task.result)
            // The subscription goes into the owner's disposables, so it is cleared along with the
            // view model; task.result!! throws if the task succeeded with a null token.
            owner.disposables.add(
                owner.mRestApiHelper.createDeviceArn(task.result!!).subscribe(
                    Consumer { deviceArnResponse: BaseResponse ->
                        if (deviceArnResponse.errorCode.isNullOrEmpty()
                        ) owner.dataStorage.setDeviceToken(task.result)
                        owner.onLoginSuccess()
                    },
                    Consumer { throwable: Throwable ->
                        throwable.printStackTrace()
                        // A failed registration still lets login proceed, but the token is not
                        // saved.
                        owner.onLoginSuccess()
                    }
                )
            )
        } else {
            owner.onLoginSuccess()
        }
    }
}
