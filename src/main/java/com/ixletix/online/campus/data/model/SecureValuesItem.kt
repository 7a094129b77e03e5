/*
 * Pairs a url with an optional Intercom API key and app id.
 */
package com.ixletix.online.campus.data.model

data class SecureValuesItem(

    val url: String,

    val intercomApiKey: String?,

    val intercomAppId: String?,
)
