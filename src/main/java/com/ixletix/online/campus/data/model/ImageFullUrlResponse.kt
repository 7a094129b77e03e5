/*
 * Gson response wrapping a nullable list of image details under imagedetails.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class ImageFullUrlResponse (
    @SerializedName("imagedetails")
    val imageDetails: List<ImageFullUrlItem>?,
)
