/*
 * Grade record with grader id, grade text, and creation and modification times; Gson maps the
 * lowercase JSON keys.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class AssignGradeData(val grader: Long, val grade : String, @SerializedName("timecreated") val timeCreated: Long, @SerializedName("timemodified") val timeModified: Long)
