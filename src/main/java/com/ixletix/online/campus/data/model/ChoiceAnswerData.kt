/*
 * Carries only the id of a single choice answer.
 */
package com.ixletix.online.campus.data.model

data class ChoiceAnswerData(
    val id: Long,
)
