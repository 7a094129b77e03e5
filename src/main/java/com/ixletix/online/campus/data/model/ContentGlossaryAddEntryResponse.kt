/*
 * Carries a nullable entry id, read by Gson from key entryid, and a nullable warnings list.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class ContentGlossaryAddEntryResponse(
    @SerializedName("entryid") val entryId: Long?, val warnings: List<String>?
) : BaseResponse()
