/*
 * Gson model of one submission plugin: its type and name plus its lists of editor fields and file
 * areas.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class AssignPluginData(
    val type: String,
    val name: String,
    @SerializedName("editorfields")
    val editorFields: List<AssignEditorFieldData>,
    @SerializedName("fileareas")
    val fileAreas: List<AssignFileAreaData>
)
