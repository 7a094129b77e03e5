/*
 * Assignment feedback with an optional grade and display text, plugin data and graded time; Gson
 * maps the lowercase keys.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class AssignFeedbackData(val grade: AssignGradeData?, @SerializedName("gradefordisplay") val gradeForDisplay: String?, val plugins:List<AssignPluginData>, @SerializedName("gradeddate") val gradedDate: Long)
