/*
 * Gson maps a resource here, reading coursemodule into contentId and contentfiles into a nullable
 * list of CourseModuleUnitContent.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class ResourceData(
    val id: String,
    @SerializedName("coursemodule")
    val contentId: Long,
    val name: String,
    val intro: String,
    @SerializedName("contentfiles")
    val contentFiles: List<CourseModuleUnitContent>?,
)
