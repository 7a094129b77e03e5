/*
 * Gson builds one quiz from JSON, and @SerializedName maps each lowercase key onto a camelCase
 * property. Unannotated properties such as id, name and attempts match the key by name. Every
 * property is nullable, so a key missing from the JSON leaves null. Because the class is
 * Serializable, the whole object can go through Java serialization, for example as a Bundle or
 * Intent extra.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The JSON key sumgrades is read into marks, while grade is kept separately; hasFeedback,
 * hasQuestions and visible are plain Int, not Boolean, so callers compare numbers.
 */
data class QuizModel(
    val id: Long?,

    @SerializedName("coursemodule")
    val courseModuleId: Long?,

    val name: String?,

    val intro: String?,

    @SerializedName("introformat")
    val introFormat: Int?,

    @SerializedName("timeopen")
    val timeOpen: Long?,

    @SerializedName("timeclose")
    val timeClose: Long?,

    @SerializedName("timelimit")
    val timeLimit: Long?,

    @SerializedName("preferredbehaviour")
    val preferredBehaviour: String?,

    val attempts: Int?,

    @SerializedName("grademethod")
    val gradeMethod: Int?,

    @SerializedName("decimalpoints")
    val decimalPoints: Int?,

    @SerializedName("questiondecimalpoints")
    val questionDecimalPoints: Int?,

    @SerializedName("sumgrades")
    val marks: Float?,

    val grade: Float?,

    @SerializedName("hasfeedback")
    val hasFeedback: Int?,

    @SerializedName("hasquestions")
    val hasQuestions: Int?,

    val section: Int?,

    val visible: Int?,

    @SerializedName("groupmode")
    val groupMode: Int?,

    @SerializedName("groupingid")
    val groupingId: Int?,

    @SerializedName("reviewattempt")
    val reviewAttempt: Int?,

    @SerializedName("reviewcorrectness")
    val reviewCorrectness: Int?,

    @SerializedName("reviewmarks")
    val reviewMarks: Int?

) : Serializable
