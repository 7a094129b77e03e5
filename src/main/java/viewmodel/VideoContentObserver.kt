/*
 * Finds a "video" entry in the response's other data, parses its JSON value as a ContentVideoItem,
 * and posts the content as a SUCCESS ContentHtmlItem tagged as video to statusLiveData. If no
 * entry parses, or none exists, it posts ERROR with an empty message.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.google.gson.Gson
import com.ixletix.online.campus.data.model.ContentHtmlItem
import com.ixletix.online.campus.data.model.ContentOtherDataResponse
import com.ixletix.online.campus.data.model.ContentVideoItem
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.LoadState
import org.json.JSONObject

class VideoContentObserver(private val viewModel: CourseModuleViewModel) : Consumer<Any> {
  override fun accept(a: Any?) {
    val otherDataResponse = a as ContentOtherDataResponse
    // Entries are tried in order. A "video" entry that fails to parse is logged, and the next one
    // is tried.
    otherDataResponse.otherDataList?.forEach {
      if (it.name == "video") {
        try {
          val contentHtmlItem = ContentHtmlItem()
          val videoContent = Gson().fromJson(it.value, ContentVideoItem::class.java)
          contentHtmlItem.content = videoContent.content
          if (videoContent.displayOptions != null) {
            // Bad display options JSON, or a missing printintro key, only leaves the intro unset;
            // the content is still posted.
            try {
              // For example, {"printintro":"1"} copies the intro, while {"printintro":"0"} leaves
              // it unset.
              if (JSONObject(videoContent.displayOptions).getString("printintro") == "1") {
                contentHtmlItem.intro = videoContent.intro
              }
            } catch (e: Exception) {
            }
          }

          viewModel.statusLiveData.postValue(ViewModelActionState(
            LoadState.SUCCESS,
            data = contentHtmlItem,
            contentType = CampusContentUtils.ModuleType.VIDEO,
          ))
          // Stops after the first successful post so that the ERROR below is not posted as well.
          return
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }
    }

    viewModel.statusLiveData.postValue(ViewModelActionState (
      LoadState.ERROR,
      message = "",
    ))
  }
}
