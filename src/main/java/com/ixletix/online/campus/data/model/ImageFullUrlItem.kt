/*
 * Gson model pairing an image path with its fullimageurl value.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class ImageFullUrlItem(
    val path: String,
    @SerializedName("fullimageurl")
    val imageUrl: String
)
