/*
 * Mutable holder for a file's display name, byte length and MIME type.
 */
package com.ixletix.online.campus.data.model

data class FileMetaData(
    var displayName: String,
    var fileLength: Int,
    var mimeType: String
)
