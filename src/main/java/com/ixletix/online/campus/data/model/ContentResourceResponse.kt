/*
 * Resource list response; the list itself is nullable, so callers must handle its absence.
 */
package com.ixletix.online.campus.data.model

data class ContentResourceResponse(
    val resources: List<ResourceData>?
) : BaseResponse()
