/*
 * Picks the resource whose contentId matches the one given at construction and posts it to
 * statusLiveData as SUCCESS, tagged as a resource. If there is no match, or the match has no
 * content files, it posts ERROR with "Empty data".
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.ContentResourceResponse
import com.ixletix.online.campus.data.model.ResourceData
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.LoadState

class ResourceLoadObserver(private val viewModel: CourseModuleViewModel, private val contentId: Long) : Consumer<Any> {
  override fun accept(t: Any?) {
    val response = t as ContentResourceResponse
    // Takes the first match, so later resources with the same contentId are ignored. A null
    // resources list also gives null.
    val data: ResourceData? = response.resources?.firstOrNull { it.contentId == contentId }

    if (data == null || data.contentFiles.isNullOrEmpty()) {
      viewModel.statusLiveData.postValue(
        ViewModelActionState (
          LoadState.ERROR,
          message = "Empty data",
        ))
      return
    }

    viewModel.statusLiveData.postValue(
      ViewModelActionState (
        LoadState.SUCCESS,
        data = data,
        contentType = CampusContentUtils.ModuleType.RESOURCE,
      ))
  }
}
