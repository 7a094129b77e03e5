/*
 * Named file area together with the content files it holds.
 */
package com.ixletix.online.campus.data.model

data class AssignFileAreaData(val area: String, val files: List<ContentFileItem>)
