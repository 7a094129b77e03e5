/*
 * Maps an emitted site info to a notification-device update for the current user, sending the
 * device token and the app id.
 */
package app.messages

import com.ixletix.online.campus.BuildConfig
import com.ixletix.online.campus.data.model.SiteInfoResponse
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class CreateDeviceArnMapper(
    private val repository: WebServiceRepository, private val deviceToken: String,
    private val appId: String
) : Function<Any, ObservableSource<*>> {
    override fun apply(t: Any): ObservableSource<*> {
        // The platform string follows the build type: a BUILD_TYPE of "staging" sends
        // "android-stg", and any other build, such as "release", sends "android-prod".
        return repository.api.updateNotificationDevice(
            (t as SiteInfoResponse).getUserId(),
            deviceToken,
            appId,
            if (BuildConfig.BUILD_TYPE == "staging") "android-stg" else "android-prod",
            "delete",
            "json",
            "local_getsmarter_get_create_user_device_aws_arn"
        )
    }
}
