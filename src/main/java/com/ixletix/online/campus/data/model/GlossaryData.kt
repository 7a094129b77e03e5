/*
 * Glossary model read by Gson, mapping lowercase keys such as "coursemodule" and "contentfiles" to
 * camelCase properties; every field is nullable.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class GlossaryData(
    val id: Long?,
    @SerializedName("coursemodule")
    val courseModule: Long?,
    val name: String?,
    val intro: String?,
    @SerializedName("contentfiles")
    val contentFiles: List<CourseModuleUnitContent>?
)
