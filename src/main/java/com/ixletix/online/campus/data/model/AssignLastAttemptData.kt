/*
 * Gson-mapped model of an assignment's last attempt. It holds the user's own submission, an
 * optional team submission, flags for editing, locking, grading and submitting, the grading status
 * text and an optional extension due date.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class AssignLastAttemptData(
    val submission: AssignSubmissionData,
    @SerializedName("teamsubmission")
    val teamSubmission: AssignSubmissionData?,
    @SerializedName("submissionsenabled")
    val isSubmissionEnabled: Boolean,
    @SerializedName("locked")
    val isLocked: Boolean,
    @SerializedName("canedit")
    val isEditable: Boolean,
    @SerializedName("graded")
    val isGraded: Boolean,
    @SerializedName("cansubmit")
    val isSubmitAvailable: Boolean,
    @SerializedName("gradingstatus")
    val gradingStatus: String,
    @SerializedName("extensionduedate")
    val extensionDueDate: Long?
) {
    /**
     * Returns the team submission when there is one and otherwise the user's own submission, so
     * callers read a single object in both cases.
     */
    val assignSubmission get() = teamSubmission ?: submission
}
