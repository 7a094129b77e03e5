/*
 * Gson model for the discussion id and an untyped warnings list, extending BaseResponse.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class ContentForumAddDiscussion2Response(
    @SerializedName("discussionid") val discussionId: Long,
    val warnings: List<Any>,
) : BaseResponse()
