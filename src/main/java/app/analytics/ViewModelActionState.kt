/*
 * An immutable load result: a LoadState plus optional data, message, module type and error, all
 * defaulting to null.
 */
package app.analytics

import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.LoadState

data class ViewModelActionState<out T>(
        val status: LoadState,
        val data: T? = null,
        val message:String? = null,
        val contentType: CampusContentUtils.ModuleType? = null,
        val exception:Throwable? = null
    )
