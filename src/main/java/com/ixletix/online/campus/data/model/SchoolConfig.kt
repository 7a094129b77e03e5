/*
 * Groups a school's url, stylesheet url and background image path for one environment.
 */
package com.ixletix.online.campus.data.model

data class SchoolConfig(

    val url: String,

    val cssUrl: String,

    val backgroundImagePath: String
)
