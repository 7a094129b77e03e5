/*
 * Gson model of an assignment: its ids, name, intro and attachments, grade, its settings list, the
 * due, cut-off and submissions-open times, and the attempt limit and reopen method.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class AssignmentData(
    val id: Long,
    @SerializedName("cmid")
    val cmId: Long,
    val name: String?,
    @SerializedName("duedate")
    val dueDate: Long,
    val intro: String?,
    @SerializedName("introattachments")
    val introAttachments: List<ContentFileItem>?,
    @SerializedName("timemodified")
    val timeModified: Long,
    val grade: Int,
    val configs: List<AssignmentConfigData>?,
    @SerializedName("cutoffdate")
    val cutOffDate: Long,
    @SerializedName("maxattempts")
    val maxAttempts: Int?,
    @SerializedName("attemptreopenmethod")
    val attemptReopenMethod: String?,
    @SerializedName("allowsubmissionsfromdate")
    val allowSubmissionFromDate: Long
)
