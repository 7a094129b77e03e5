/*
 * On a folder request failure, prints the stack trace and sets ERROR on folderLiveData. Because of
 * message.toString(), a null message becomes the text "null".
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class FolderErrorCallback(private val viewModel: FolderViewModel) : Consumer<Any> {
    override fun accept(value: Any) {
        val it = value as Throwable
        it.printStackTrace()
        viewModel.folderLiveData.value =
            ViewModelActionState(
                LoadState.ERROR,
                message = it.message.toString()
            )
    }
}
