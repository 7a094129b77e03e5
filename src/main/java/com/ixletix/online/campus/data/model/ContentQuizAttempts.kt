/*
 * Wraps a decoded list of Attempt objects in a BaseResponse subtype.
 */
package com.ixletix.online.campus.data.model

data class ContentQuizAttempts(
    val attempts: List<Attempt>
) : BaseResponse()
