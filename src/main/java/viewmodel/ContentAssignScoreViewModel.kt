/*
 * Holds LiveData for a list of assignment score items, with an assignFilter string that starts
 * empty.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import com.ixletix.online.campus.data.model.ContentAssignScoreBaseItem
import app.analytics.ViewModelActionState

class ContentAssignScoreViewModel : BaseViewModel() {
    val scoreResult = MutableLiveData<ViewModelActionState<List<ContentAssignScoreBaseItem>>>()
    var assignFilter = ""

}
