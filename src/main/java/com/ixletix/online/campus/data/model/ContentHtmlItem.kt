/*
 * Holds optional intro and content text, both mutable and null by default.
 */
package com.ixletix.online.campus.data.model

data class ContentHtmlItem(var intro: String? = null, var content: String? = null)
