/*
 * Carries one like id read from the JSON key "likeid", and the id may be null.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class ContentLikeResponse(
    @SerializedName("likeid")
    val likeId: String?
) : BaseResponse()
