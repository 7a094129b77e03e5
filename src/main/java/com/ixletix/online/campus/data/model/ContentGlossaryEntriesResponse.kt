/*
 * Holds a nullable entry count and entry list, while intro and name stay mutable.
 */
package com.ixletix.online.campus.data.model

data class ContentGlossaryEntriesResponse(
    val count: Int?,
    val entries: List<GlossaryEntryData>?,
    var intro: String?, var name: String?) : BaseResponse()
