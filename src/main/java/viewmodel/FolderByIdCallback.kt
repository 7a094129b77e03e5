/*
 * Picks the folder whose contentId equals the constructor's contentId from a
 * ContentFolderResponse. It publishes that folder as SUCCESS on folderLiveData, or ERROR when none
 * matches.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.ContentFolderItem
import com.ixletix.online.campus.data.model.ContentFolderResponse
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class FolderByIdCallback(
    private val viewModel: FolderViewModel,
    private val contentId: Long
) : Consumer<Any> {
    override fun accept(value: Any) {
        val response = value as ContentFolderResponse
        var folder: ContentFolderItem? = null
        // A null folders list is handled like a list with no match. The loop stops at the first
        // matching entry.
        response.folders?.let {
            for (item in it)
                if (item.contentId == contentId) {
                    folder = item
                    break
                }
        }
        if (folder == null)
            viewModel.folderLiveData.value = ViewModelActionState(LoadState.ERROR)
        else
            viewModel.folderLiveData.value = ViewModelActionState(LoadState.SUCCESS, folder)
    }
}
