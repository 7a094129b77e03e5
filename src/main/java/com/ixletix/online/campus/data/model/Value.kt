/*
 * Holds four nullable text fields: name, value, initial and type.
 */
package com.ixletix.online.campus.data.model

data class Value(
        val name: String?,
        val value: String?,
        val initial: String?,
        val type: String?
)
