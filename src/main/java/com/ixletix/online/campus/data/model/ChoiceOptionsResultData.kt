/*
 * Holds one choice option's results: its text, the responding users, the user count and the
 * percentage, with Gson mapping the lowercase JSON keys.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class ChoiceOptionsResultData(
    val id:Long,
    val text:String,
    @SerializedName("userresponses")
    val userResponses: List<UserResponse>,
    @SerializedName("numberofuser")
    val numberOfUser:Int,
    @SerializedName("percentageamount")
    val percentage:Float
)
