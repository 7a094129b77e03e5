/*
 * One table cell as parsed by Gson; every field is nullable, so a key missing from the JSON leaves
 * that field null.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class TableDataItem(
    @SerializedName("class")
    val className: String?,
    @SerializedName("colspan")
    val colSpan: Int?,
    val content: String?,
    @SerializedName("celtype")
    val celType: String?,
    val id: String?,
    @SerializedName("rowspan")
    val rowSpan: Int?,
    val headers: String?
)
