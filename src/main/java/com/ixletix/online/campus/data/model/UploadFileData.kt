/*
 * Uploaded file details read from JSON; itemId is nullable, while file area, file name and error
 * are declared non-null.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class UploadFileData(
    @SerializedName("filearea")
    val fileArea: String,
    @SerializedName("filename")
    val fileName: String,
    @SerializedName("itemid")
    val itemId: Long?,
    val error: String
)
