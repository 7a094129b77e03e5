/*
 * Holds a page's intro and content, with contentId read from the coursemodule key.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class PageData(
    @SerializedName("coursemodule")
    val contentId: Long,
    val intro: String,
    val content: String
)
