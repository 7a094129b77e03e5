/*
 * Wraps a nullable list of glossaries on top of BaseResponse.
 */
package com.ixletix.online.campus.data.model

data class ContentGlossaryResponse(val glossaries: List<GlossaryData>?) : BaseResponse()
