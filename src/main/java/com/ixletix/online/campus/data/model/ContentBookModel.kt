/*
 * Book content record whose fields are all nullable; Java serialization also needs
 * CourseModuleUnitContent to be serializable.
 */
package com.ixletix.online.campus.data.model

import java.io.Serializable

data class ContentBookModel(
    val title: String?,
    val bookId:Long?,
    val chapter: String?,
    val type: String?,
    val fileName: String?,
    val url: String?,
    val files:List<CourseModuleUnitContent>?
):Serializable
