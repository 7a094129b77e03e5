/*
 * Takes the first uploaded file's itemId and starts a chain that reads cached site info and maps
 * it through UpdatePictureMapper with that id. The chain reports to AvatarUploadCallback or
 * ErrorMessageCallback2. When the list is empty or the first itemId is null, it sets ERROR with
 * the something_went_wrong string instead.
 */
package viewmodel

import app.analytics.ViewModelActionState
import app.messages.UpdatePictureMapper
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.data.model.UploadFileData
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class UploadResultCallback(private val viewModel: ContactViewModel) : Consumer<Any> {
    override fun accept(value: Any) {
        val result = value as List<UploadFileData>
        result.getOrNull(0)?.let { data ->
            data.itemId?.let {
                val itemId = it
                    .toLong()
                viewModel.disposables.add(
                    viewModel.mRestApiHelper.getSiteInfoCached()
                        .flatMap(
                            UpdatePictureMapper(
                                viewModel.mRestApiHelper,
                                itemId
                            )
                        )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            AvatarUploadCallback(viewModel),
                            ErrorMessageCallback2(viewModel)
                        )
                )
                // Returns early so the fallback ERROR below only runs when no itemId was found.
                return@accept
            }
        }
        viewModel.textLiveData.value =
            ViewModelActionState(
                LoadState.ERROR,
                message = viewModel.application.getString(R.string.something_went_wrong)
            )
    }
}
