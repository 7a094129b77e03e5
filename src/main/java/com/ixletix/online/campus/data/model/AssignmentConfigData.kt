/*
 * Gson model of one assignment setting, keyed by plugin, subtype and name, with its value kept as
 * a string.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class AssignmentConfigData(
    val plugin: String,
    @SerializedName("subtype")
    val subType: String,
    val name: String,
    val value: String
)
