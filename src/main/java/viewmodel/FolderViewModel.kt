/*
 * Holds folder screen state. FolderByIdCallback and FolderErrorCallback write results to
 * folderLiveData, and restApiHelper comes from the app component.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import app.analytics.ViewModelActionState
import app.di.DaggerAppComponent
import app.messages.WebServiceRepository
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.ContentFolderItem

class FolderViewModel : BaseViewModel() {
    var loaded = false
    val folderLiveData = MutableLiveData<ViewModelActionState<ContentFolderItem>>()

    var restApiHelper: WebServiceRepository
        private set

    /**
     * Runs at construction, so restApiHelper is ready before any request uses it.
     */
    init {
        restApiHelper =
            OnlineCampusApplication.getAppComponent().restApiHelperProvider.get()
    }
}
