/*
 * Pairs a non-null name string with a non-null value string.
 */
package com.ixletix.online.campus.data.model

data class OtherData(
    val name: String,
    val value: String
)
