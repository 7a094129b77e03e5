/*
 * Profile picture update result; imageUrl reads the profileimageurl JSON key.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class UpdateProfilePictureResponse(
    val success: Boolean,
    @SerializedName("profileimageurl")
    val imageUrl: String
)
