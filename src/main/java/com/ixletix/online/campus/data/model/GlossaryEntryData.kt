/*
 * One glossary entry read by Gson; snake-free lowercase keys like "glossaryid" and
 * "userpictureurl" map to camelCase properties, and every field is nullable.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class GlossaryEntryData(
    val id: Long?,
    @SerializedName("glossaryid")
    val glossaryId: Long?,
    @SerializedName("userid")
    val userId: Long?,
    @SerializedName("userfullname")
    val userFullName: String?,
    @SerializedName("userpictureurl")
    val userPictureUrl: String?,
    val concept: String?,
    val definition: String?,
    @SerializedName("definitionformat")
    val definitionFormat: Int?,
    val attachment: Boolean?,
    val attachments: List<CourseModuleUnitContent>?
)
