/*
 * Groups unit grades under a module; the mutable grade starts null until assigned.
 */
package com.ixletix.online.campus.data.model

data class GradesModuleItem (
    val id: String,
    val name: String,
    val units: List<GradesUnitItem>,
    var grade: GradesUnitItem? = null
)
