package app.analytics

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import com.ixletix.online.campus.data.model.FileMetaData
import java.io.File

/**
 * Name, size and type of the file behind [uri]; a file:// uri is read from the disk.
 */
fun getFileMetaData(context: Context, uri: Uri): FileMetaData {
    if (uri.scheme == "file") {
        val file = File(uri.path ?: "")
        return FileMetaData(file.name, file.length().toInt(), context.contentResolver.getType(uri) ?: "")
    }
    val meta = FileMetaData(uri.lastPathSegment ?: "", 0, context.contentResolver.getType(uri) ?: "")
    context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) {
            val name = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            val size = cursor.getColumnIndex(OpenableColumns.SIZE)
            if (name >= 0 && !cursor.isNull(name)) meta.displayName = cursor.getString(name)
            if (size >= 0 && !cursor.isNull(size)) meta.fileLength = cursor.getInt(size)
        }
    }
    return meta
}

/**
 * A path on the disk for [uri]: a file:// uri gives its own path, a content:// uri is copied into
 * the cache folder first. Null when the content can't be read.
 */
fun getPathFromUri(context: Context, uri: Uri): String? {
    if (uri.scheme == null || uri.scheme == "file") return uri.path
    val input = try {
        context.contentResolver.openInputStream(uri)
    } catch (e: Exception) {
        null
    } ?: return null
    val copy = File(context.cacheDir, File(getFileMetaData(context, uri).displayName).name.takeUnless { it == "." || it == ".." }.orEmpty().ifEmpty { "picked_file" })
    input.use { source -> copy.outputStream().use { source.copyTo(it) } }
    return copy.path
}
