/*
 * Wraps a list of PageData entries, inheriting the common BaseResponse fields.
 */
package com.ixletix.online.campus.data.model

data class ContentPageResponse(
    val pages: List<PageData>
) : BaseResponse()
