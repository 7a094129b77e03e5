package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.SupportModel

class SupportViewModel : BaseViewModel() {

    /**
     * Holds the support contacts state; this class starts no load itself.
     */
    val supportState = s0.o_2<ViewModelActionState<SupportModel>>()
}
