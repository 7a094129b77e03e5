/*
 * Holds a quiz access response that Gson decodes, mapping each lowercase JSON key onto a
 * camel-case property through @SerializedName.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so an absent key yields null; note that canReviewReports is read
 * from the canviewreports key.
 */
data class ContentQuizAccess(
    @SerializedName("canattempt")
    val canAttempt: Boolean?,
    @SerializedName("canmanage")
    val canManage: Boolean?,
    @SerializedName("canpreview")
    val canPreview: Boolean?,
    @SerializedName("canreviewmyattempts")
    val canReviewMyAttempts: Boolean?,
    @SerializedName("canviewreports")
    val canReviewReports: Boolean?,
    @SerializedName("accessrules")
    val accessRules: List<String>?,
    @SerializedName("activerulenames")
    val activeRuleNames: List<String>?,
    @SerializedName("preventaccessreasons")
    val preventAccessReasons: List<String>?,
    val warnings: List<String>?
) : BaseResponse()
