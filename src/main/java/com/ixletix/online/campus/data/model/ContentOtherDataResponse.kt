/*
 * Holds the other-data list, a javascript string and a template list, and any of the three may be
 * null.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class ContentOtherDataResponse(
    @SerializedName("otherdata")
    val otherDataList: List<OtherData>?,
    val javascript: String?,
    val templates: List<TemplateData>?
) : BaseResponse() {
}
