/*
 * Gson fills four lesson access fields from lowercase JSON keys, such as lastpageseen into
 * lastPageSeen, and page ids are held as Long.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class ContentLessonAccessInfoResponse(
    @SerializedName("canviewreports") val canViewReports: Boolean,
    @SerializedName("attemptscount") val attemptsCount: Int,
    @SerializedName("lastpageseen") val lastPageSeen: Long,
    @SerializedName("firstpageid") val firstPageId: Long
) : BaseResponse()
