/*
 * Holds only the support contacts state, a LiveData of SupportModel results, for the screen to
 * observe.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.SupportModel

class SupportViewModel : BaseViewModel() {

    val supportState = MutableLiveData<ViewModelActionState<SupportModel>>()
}
