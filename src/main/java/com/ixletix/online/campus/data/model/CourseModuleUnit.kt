/*
 * Describes one course-module unit. SerializedName maps the lowercase server keys onto camelCase
 * properties, and every field is nullable, so an absent key can stay null.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class CourseModuleUnit(
    val id: Long?,
    val name: String?,
    val instance: Long?,
    val description: String?,
    val progress: Double?,
    val visible: Int?,
    @SerializedName("uservisible")
    val userVisible: Boolean?,
    @SerializedName("afterlink")
    val afterLinkInfo: String?,
    val availability: String?,
    @SerializedName("availabilityinfo")
    val availabilityInfo: String?,
    @SerializedName("modname")
    val moduleTypeName: String?,
    @SerializedName("modplural")
    val moduleTypeGroup: String?,
    val completion: Int?,
    @SerializedName("completiondata")
    val completionData: CompletionData?,
    val contents: List<CourseModuleUnitContent>?,
){
    /**
     * Taken from the first content entry's fileUrl. It is null when contents is null or empty, or
     * when that entry has no URL.
     */
    val url: String?
        get() = contents?.firstOrNull()?.fileUrl

    /**
     * Because it is declared in the body, data-class equals, hashCode and copy ignore it. It
     * starts at 0.
     */
    var includedUnitsCount: Int = 0

    data class CompletionData(
        val state: Int?,
    )
}
