/*
 * Holds a nullable launch URL and login type, read from lowercase JSON keys.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class ConfigData(
    @SerializedName("launchurl")
    val launchUrl:String?,
    @SerializedName("typeoflogin")
    val typeOfLogin:Int?
)
