/*
 * Handles the result of a profile picture upload and reports it to the holder's textLiveData. On
 * success it updates the cached site info and posts the new image URL; otherwise it posts an error
 * with a localized message.
 */
package viewmodel

import io.reactivex.functions.Consumer
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.data.model.UpdateProfilePictureResponse
import com.ixletix.online.campus.utils.LoadState
import app.analytics.ViewModelActionState

class AvatarUploadCallback(val viewModel: ViewModelHolder) : Consumer<Any> {
    override fun accept(response: Any) {
        val updateProfilePictureResponse = response as UpdateProfilePictureResponse

        if (updateProfilePictureResponse.success) {
            val dataStorageHelper = viewModel.mDataStorageHelper
            val siteInfoResponse = dataStorageHelper.getSiteInfo()
            // The safe call skips the update when no site info is cached, but SUCCESS is still
            // posted below.
            siteInfoResponse?.userAvatarUrl = updateProfilePictureResponse.imageUrl
            viewModel.textLiveData.postValue(ViewModelActionState(
                LoadState.SUCCESS, updateProfilePictureResponse.imageUrl))
        } else {
            // The error state carries no data, only the "something went wrong" text resolved
            // through the holder's context.
            viewModel.textLiveData.postValue(ViewModelActionState(
                LoadState.ERROR, null,
                viewModel.context.getString(R.string.something_went_wrong)))
        }
    }
}
