/*
 * Dialog listener that asks the lesson fragment's page view model to load response.newPageId.
 * Which button was pressed is ignored, so every button that uses it does the same thing.
 */
package app.content

import android.content.DialogInterface
import com.ixletix.online.campus.data.model.ContentLessonAnswerResponse

class NewPageDialogListener(val fragment: LessonContentFragment,
                            val response: ContentLessonAnswerResponse) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        fragment.lessonPagesViewModel.loadPageById(response.newPageId)
    }
}
