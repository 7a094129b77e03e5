package viewmodel

import com.ixletix.online.campus.data.model.SchoolItem
import app.analytics.ViewModelActionState

/**
 * Holds only the schools result. This class starts no load itself.
 */
class SchoolsViewModel : BaseViewModel() {
    val schoolsResult = s0.o_2<ViewModelActionState<List<SchoolItem>>>()
}
