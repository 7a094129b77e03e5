/*
 * Describes a school with optional production and staging configs; url, cssUrl and
 * backgroundImagePath are var so they can be set after construction.
 */
package com.ixletix.online.campus.data.model

import com.ixletix.online.campus.BuildConfig

data class SchoolItem(

    val id: String,

    val project: String,

    val name: String,

    val logo: String,

    val brandColor: String?,

    val textColor: String?,

    val backgroundImage: String?,

    val production: SchoolConfig?,

    val staging: SchoolConfig?,

    var url: String? = null,

    var cssUrl: String? = null,

    var backgroundImagePath: String?,
) {
    /**
     * Only the staging flavor appends a suffix, so name Alpha gives Alpha Staging.
     */
    val schoolName get() = if (BuildConfig.FLAVOR == "staging") "$name Staging" else name
}
