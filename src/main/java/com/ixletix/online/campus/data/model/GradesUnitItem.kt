/*
 * Holder for one graded unit; only id and name are non-null.
 */
package com.ixletix.online.campus.data.model

data class GradesUnitItem (
    val id: Long,
    val name: String,
    val percentage: String?,
    val letterGrade: String?,
    val average: String?,
    val feedback: String?,
)
