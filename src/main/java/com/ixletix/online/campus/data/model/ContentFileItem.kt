/*
 * Attached file, from JSON or a local Uri, with display formatting for date and size.
 */
package com.ixletix.online.campus.data.model

import android.net.Uri
import com.google.gson.annotations.SerializedName
import com.ixletix.online.campus.utils.Utils

class ContentFileItem(
    @SerializedName("filename")
    val fileName: String,
    @SerializedName("filesize")
    val fileSize: Long,
    @SerializedName("fileurl")
    val fileUrl: String?,
    @SerializedName("timemodified")
    val timeModified: Long?,
    @SerializedName("mimetype")
    val mimeType:String,
    val uri: Uri? = null
) {
    fun getDate():String?{
        // timeModified is read as seconds and multiplied by 1000 into milliseconds. Null yields
        // null.
        return timeModified?.let {
            Utils.formatTimestampWithPattern(timeModified*1000,"E, MMM d, yyyy hh:mm a") }
    }

    fun getFileSizeInKB(): String {
        // Integer division truncates: 1500 bytes gives "1 KB", while 1023 bytes gives 0 and prints
        // "1023 B".
        val fileSizeInKB = fileSize / 1024
        return if (fileSizeInKB == 0L) {
            StringBuilder().apply {
                append(fileSize).append(" B")
            }.toString()
        } else {
            "$fileSizeInKB KB"
        }
    }
}
