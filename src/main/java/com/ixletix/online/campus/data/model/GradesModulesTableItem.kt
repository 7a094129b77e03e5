/*
 * Gson model of one grades table; each tableData row maps a string key to a nested
 * string-to-string map.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName
import com.google.gson.internal.LinkedTreeMap

data class GradesModulesTableItem(
    @SerializedName("maxdepth")
    val maxDepth: Int,
    @SerializedName("tabledata")
    val tableData: List<LinkedTreeMap<String,LinkedTreeMap<String,String>>>?
)
