/*
 * Describes one lesson page as parsed by Gson, where SerializedName maps lowercase JSON keys such
 * as prevpageid onto camelCase properties.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON key displayinmenublock is exposed as isMenu.
 */
data class LessonPageData(
    val id: Long,
    @SerializedName("lessonid")
    val lessonId: Long,
    @SerializedName("prevpageid")
    val prevPageId: Long,
    @SerializedName("nextpageid")
    val nextPageId: Long,
    @SerializedName("typeid")
    val typeId: Long,
    val title: String?,
    val contents: String?,
    val display: Int?,
    @SerializedName("typestring")
    val typeString: String?,
    @SerializedName("displayinmenublock")
    val isMenu: Boolean,
    @SerializedName("qoption")
    val qOption: Int
)
