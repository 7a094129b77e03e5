/*
 * Carries a nullable list of choices on top of BaseResponse.
 */
package com.ixletix.online.campus.data.model

data class ContentChoiceResponse(
    val choices: List<ChoiceData>?,
) : BaseResponse()
