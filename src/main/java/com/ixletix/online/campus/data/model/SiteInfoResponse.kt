/*
 * Gson maps lowercase site-info JSON keys such as sitename and userpictureurl onto camel-case
 * fields of a BaseResponse subclass; userAvatarUrl is var.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class SiteInfoResponse(

        @field:SerializedName("sitename")
        val siteName: String?,

        val username: String?,

        @field:SerializedName("fullname")
        val fullName: String?,

        val lang: String?,

        @field:SerializedName("userid")
        val userId: Long?,

        @field:SerializedName("siteurl")
        val siteUrl: String?,

        @field:SerializedName("userpictureurl")
        var userAvatarUrl: String?

) : BaseResponse() {
    /**
     * Returns -1 when userid was absent or null, so callers always get a non-null Long.
     */
    fun getUserId(): Long = userId ?: -1
}
