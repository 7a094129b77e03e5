/*
 * Five cells of one table row, each parsed into TableDataItem; only the item name cell is read
 * from a different JSON key.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class TableData(
    @SerializedName("itemname") val itemName: TableDataItem,
    val leader: TableDataItem,
    val percentage: TableDataItem,
    val average: TableDataItem,
    val feedback: TableDataItem
)
