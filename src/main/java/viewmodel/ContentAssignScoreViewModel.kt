package viewmodel

import com.ixletix.online.campus.data.model.ContentAssignScoreBaseItem
import app.analytics.ViewModelActionState

/**
 * Holds the score result and the filter text, which starts empty. No load happens here.
 */
class ContentAssignScoreViewModel : BaseViewModel() {
    val scoreResult = s0.o_2<ViewModelActionState<List<ContentAssignScoreBaseItem>>>()
    var assignFilter = ""

}
