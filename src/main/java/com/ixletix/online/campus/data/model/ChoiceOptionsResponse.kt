/*
 * Carries a nullable list of choice options alongside whatever BaseResponse contributes.
 */
package com.ixletix.online.campus.data.model

data class ChoiceOptionsResponse(
    val options: List<ChoiceOptionData>?,
) : BaseResponse()
