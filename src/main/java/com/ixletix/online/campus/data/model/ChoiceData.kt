/*
 * Describes a choice activity parsed from JSON, with SerializedName mapping the lowercase keys.
 * isEnable and the RESULT_ constants give meaning to the raw display and showresults integers.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class ChoiceData(
    val id: Long,
    @SerializedName("coursemodule")
    val contentId: Long,
    val name: String,
    val intro: String,
    @SerializedName("showresults")
    val showResultsType: Int,
    @SerializedName("contentfiles")
    val contentFiles: List<CourseModuleUnitContent>?,
    @SerializedName("allowupdate")
    val allowUpdate: Boolean,
    val display: Int,
    @SerializedName("allowmultiple")
    val allowMultiple: Boolean?,
    @SerializedName("timeopen")
    val timeOpen: Long?,
    @SerializedName("timeclose")
    val timeClose: Long?,
    val publish: Boolean,
) {
    /**
     * True only when display equals 1, so 0 or 2 both give false.
     */
    val isEnable: Boolean
        get() = display == 1

    companion object {
        /**
         * These are the values showResultsType is compared against, numbered 0 through 3.
         */
        const val RESULT_NO_PUBLISH = 0
        const val RESULT_AFTER_ANSWER = 1
        const val RESULT_AFTER_CLOSE = 2
        const val RESULT_ALWAYS = 3
    }
}
