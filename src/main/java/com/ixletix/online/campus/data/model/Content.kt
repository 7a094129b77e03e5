/*
 * Describes a content entry whose optional subItems hold further entries, so entries nest into a
 * tree.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class Content(
    val title: String?,
    val href: String?,
    val level: Int?,
    val hidden: Int?,
    @SerializedName("subitems")
    val subItems: List<Content>?,
)
