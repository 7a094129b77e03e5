/*
 * Gson-mapped folder module with its course-module id, optional name and intro, and intro files.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class ContentFolderItem(
    val id: Long,
    @SerializedName("coursemodule")
    val contentId:Long,
    val name: String?,
    val intro: String?,
    @SerializedName("introfiles")
    val introFiles:List<CourseModuleUnitContent>
)
