/*
 * Holds a reply's error fields; open, so response classes can extend it and override them.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

open class BaseResponse(
    open var error: String? = null,
    @SerializedName("errorcode") open var errorCode: String? = null,
    open var message: String? = null,
    @SerializedName("debuginfo") open var debugInfo: String? = null
)
