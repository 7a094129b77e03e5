/*
 * A template's id and HTML string, both optional.
 */
package com.ixletix.online.campus.data.model

data class TemplateData(
    val id: String?,
    val html: String?
)
