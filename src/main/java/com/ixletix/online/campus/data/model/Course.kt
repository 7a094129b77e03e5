/*
 * Describes one course as parsed by Gson; every field is nullable, and the JSON key showgrades
 * maps to isNeedShowGrades.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class Course(
    val id: Long?,
    @SerializedName("shortname")val shortName: String?,
    @SerializedName("fullname")val fullName: String?,
    @SerializedName("displayname") val displayName: String?,
    val progress: Double?,
    val hidden: Boolean?,
    val format: String?,
    @SerializedName("showgrades") val isNeedShowGrades: Boolean?
)
