/*
 * Name-value pair of LTI parameters; both fields may be null.
 */
package com.ixletix.online.campus.data.model

data class LTIParameters(
    val name: String?,
    val value: String?
)
