/*
 * Describes one questionnaire choice, mapping question_id and choice_id through SerializedName.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

/**
 * content, value, min and max are declared non-null.
 */
data class QuestionnaireChoices(
  val id: String?,
  @SerializedName("question_id")
  val questionId: String?,
  val content: String,
  val value: String,
  @SerializedName("choice_id")
  val choiceId: String?,
  val min: Int,
  val max: Int
)
