/*
 * Login reply adding nullable token and privatetoken strings to BaseResponse.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class LoginResponse(
        val token: String?,
        @SerializedName("privatetoken")
        val privateToken: String?
        ) : BaseResponse()
