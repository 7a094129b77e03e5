/*
 * Holds the school list result as LiveData wrapped in a ViewModelActionState.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import com.ixletix.online.campus.data.model.SchoolItem
import app.analytics.ViewModelActionState

class SchoolsViewModel : BaseViewModel() {
    val schoolsResult = MutableLiveData<ViewModelActionState<List<SchoolItem>>>()
}
