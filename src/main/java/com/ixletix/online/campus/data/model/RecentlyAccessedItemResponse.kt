/*
 * Gson fills this from one recently accessed item, renaming the keys cmid, modname and name to
 * unitId, unitType and unitName; every field is nullable.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class RecentlyAccessedItemResponse(
    val id: Long?,
    @SerializedName("courseid")
    val courseId: Long?,
    @SerializedName("cmid")
    val unitId: Long?,
    @SerializedName("userid")
    val userId: Long?,
    @SerializedName("modname")
    val unitType: String?,
    @SerializedName("name")
    val unitName: String?,
    @SerializedName("coursename")
    val courseName: String?,
    @SerializedName("timeaccess")
    val timeAccess: Long?,
)
