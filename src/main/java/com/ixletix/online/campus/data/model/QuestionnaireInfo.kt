/*
 * Holds one questionnaire question parsed by Gson, where the annotations map the JSON keys and
 * yes/no flags arrive as strings.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class QuestionnaireInfo(
    var pageId :String?,
    val id: String?,
    @SerializedName("surveyid") val surveyId: String?,
    @SerializedName("type_id")  val typeId: String,
    val content: String,
    val length: String?,
    @SerializedName("content_stripped") val contentStripped: String,
    val required: String,
    val deleted: String,
    @SerializedName("fieldkey") val fieldKey: String,
    @SerializedName("qnum") val position: Int,
    val precise: String?
){
    /**
     * Only the exact lowercase "y" counts as true, so "Y" gives false.
     */
    val isDeleted: Boolean get() = deleted == "y"
    val isRequired: Boolean get() = required == "y"
}
