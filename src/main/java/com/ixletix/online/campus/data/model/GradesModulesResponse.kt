/*
 * Grades response extending BaseResponse, holding a nullable list of tables.
 */
package com.ixletix.online.campus.data.model

data class GradesModulesResponse(
    val tables: List<GradesModulesTableItem>?
) : BaseResponse()
