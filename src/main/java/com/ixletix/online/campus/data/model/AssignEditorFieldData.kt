/*
 * Editor field value: a field name with its text content.
 */
package com.ixletix.online.campus.data.model

data class AssignEditorFieldData(val name: String, val text: String)
