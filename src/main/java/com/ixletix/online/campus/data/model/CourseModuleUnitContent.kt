/*
 * Models one content entry of a unit and derives display values from its raw fields: a formatted
 * modification time, a size in whole kilobytes, and a typed list parsed from the JSON text held in
 * content.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.ixletix.online.campus.utils.Utils
import java.io.Serializable

data class CourseModuleUnitContent(
    val type: String?,
    val filename: String?,
    val filepath: String?,
    @SerializedName("filesize")
    val fileSize: Long?,
    @SerializedName("fileurl")
    val fileUrl: String?,
    @SerializedName("timecreated")
    val timeCreated: Long?,
    @SerializedName("timemodified")
    val timeModified: Long?,
    @SerializedName("sortorder")
    val sortOrder: Int?,
    @SerializedName("mimetype")
    val mimeType: String?,
    @SerializedName("isexternalfile")
    val isExternalFile: Boolean?,
    @SerializedName("userid")
    val userId: Long?,
    val author: String?,
    val license: String?,

    val content: String?,
) : Serializable {
    val date: String?
        get() =
            timeModified?.let {
                // timeModified is in seconds
                val milis = it * 1000
                // The value is converted to milliseconds, so 1000 seconds becomes 1000000 here.
                Utils.formatTimestampWithPattern(milis, "E, MMM d, yyyy hh:mm a")
            }

    val fileSizeInKB: String
        get() = "${(fileSize?.div(1024)) ?: 0} KB"

    val contentList: List<Content>?
        get() {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // Content items.
            val listType = object : TypeToken<ArrayList<Content>>() {}.type
            // The string is re-parsed with a new Gson on every access. A null content yields null.
            return Gson().fromJson(content, listType)
        }

}
