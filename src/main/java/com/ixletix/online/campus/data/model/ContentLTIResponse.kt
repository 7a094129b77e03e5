/*
 * Pairs a nullable endpoint string with a nullable list of LTIParameters.
 */
package com.ixletix.online.campus.data.model

data class ContentLTIResponse(
    val endpoint: String?,
    val parameters: List<LTIParameters>?
) : BaseResponse()
