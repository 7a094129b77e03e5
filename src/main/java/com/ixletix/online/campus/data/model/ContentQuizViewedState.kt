/*
 * Quiz viewed-state response carrying a nullable status plus optional exception and warnings.
 */
package com.ixletix.online.campus.data.model

data class ContentQuizViewedState (
    val status: String?,
    val exception: String?,
    val warnings: List<String>?
) : BaseResponse()
