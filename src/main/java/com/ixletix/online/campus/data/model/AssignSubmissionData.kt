/*
 * Gson model of one submission attempt; the content of the attempt sits in its plugins list, and
 * status may be null.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class AssignSubmissionData(
    val id: Long,
    @SerializedName("attemptnumber")
    val attemptNumber: Int,
    @SerializedName("timemodified")
    val timeModified: Long,
    val status: String?,
    val plugins: List<AssignPluginData>
)
