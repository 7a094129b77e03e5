/*
 * Gson model that maps the JSON key canpindiscussions onto canPinDiscussions.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class ContentForum2AccessInfoResponse(
    @SerializedName("canpindiscussions") val canPinDiscussions: Boolean,
)
