/*
 * Holds one custom field parsed by Gson; every property is nullable, so absent JSON keys leave
 * nulls, and shortName reads "shortname".
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class CustomField(
    val type: String?,
    val value: String?,
    val name: String?,
    @SerializedName("shortname")
    val shortName: String?
)
