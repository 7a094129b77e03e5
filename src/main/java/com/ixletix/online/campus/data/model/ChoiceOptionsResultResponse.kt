/*
 * Carries a nullable list of per-option choice results on top of BaseResponse.
 */
package com.ixletix.online.campus.data.model

data class ChoiceOptionsResultResponse(
    val options: List<ChoiceOptionsResultData>?,
) : BaseResponse()
