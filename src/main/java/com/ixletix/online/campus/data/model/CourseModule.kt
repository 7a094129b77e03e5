/*
 * Describes a course section and its units as parsed by Gson, with a rule for hiding empty
 * sections.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class CourseModule(
    val id: Long?,
    val course: Long?,
    val name: String?,
    val summary: String?,
    val progress: Double?,
    val visible: Int?,
    @SerializedName("uservisible") val userVisible: Boolean?,
    @SerializedName("availabilityinfo") val availability: String?,
    @SerializedName("modules") val units: List<CourseModuleUnit>?
){
    /**
     * Returns true only if units are null or empty and the name is null or blank after trimming.
     */
    fun shouldHideModule() : Boolean {
        when {
            units == null || units.isEmpty() -> {
                if (name?.trim().isNullOrEmpty())
                    return true
            }
            else -> return false
        }
        return false
    }
    var includedUnitTypes: String? = ""
}
