/*
 * Describes one question as Gson reads it, mapping lowercase keys such as sequencecheck and
 * maxmark onto camelCase properties.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every field is nullable, so absent keys leave null; mark is a String while maxMark is a Float,
 * and Serializable permits Java serialization.
 */
data class Question(
    val slot: Int?,
    val type: String?,
    val page: Int?,
    val html: String?,
    @SerializedName("sequencecheck")
    val sequenceCheck: Int?,
    @SerializedName("lastactiontime")
    val lastActionTime: Long?,
    @SerializedName("hasautosavedstep")
    val hasAutoSavedStep: Boolean?,
    @SerializedName("blockedbyprevious")
    val blockedByPrevious: Boolean?,
    val flagged: Boolean?,
    val number: String?,
    val status: String?,
    val mark: String?,
    @SerializedName("maxmark")
    val maxMark: Float?
) : Serializable
