package app.messages

import com.ixletix.online.campus.BuildConfig
import com.ixletix.online.campus.data.model.SiteInfoResponse
import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal class CreateDeviceArnMapper(
    private val repository: WebServiceRepository, private val deviceToken: String,
    private val appId: String
) : Function<Any, SingleSource<*>> {
    override fun apply(t: Any): SingleSource<*> {
        // Staging builds register as android-stg and every other build type as android-prod; the
        // cast requires SiteInfoResponse upstream.
        return repository.api.registerPushToken(
            (t as SiteInfoResponse).userId,
            deviceToken,
            appId,
            if (BuildConfig.BUILD_TYPE == "staging") "android-stg" else "android-prod",
            "delete",
            "json",
            "local_getsmarter_get_create_user_device_aws_arn"
        )
    }
}
