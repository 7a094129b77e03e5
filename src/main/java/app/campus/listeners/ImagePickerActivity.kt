package app.campus.listeners

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import app.analytics.PermissionHelper
import app.analytics.getFileMetaData
import app.analytics.getPathFromUri
import com.getsmarter.onlinecampus.R
import com.google.android.material.snackbar.Snackbar
import com.ixletix.online.campus.activity.EditPictureActivity
import com.ixletix.online.campus.data.model.ContentFileItem
import java.io.File
import java.io.IOException

/**
 * Base activity that provides camera/gallery image picking capabilities.
 * Handles permissions, launches pickers, and opens crop/edit screen.
 * Subclasses must implement [onImageReady] to receive the edited image.
 */
abstract class ImagePickerActivity : BaseEmptyStateActivity() {

    // Track the action that triggered a permission request
    var pendingPermissionAction: Int = -1

    // Contains the file used to pass to the camera
    var fileTemp: ContentFileItem? = null

    // ── Activity Result Launchers ────────────────────────────────────────────

    /** Fires after the gallery picker returns a file. */
    lateinit var mChooseImageActivityResult: ActivityResultLauncher<Intent>

    /** Fires after the camera captures a photo. */
    lateinit var mPhotoActivityResult: ActivityResultLauncher<Intent>

    /** Fires after the edit/crop screen returns the final image URI. */
    lateinit var mEditImageActivityResult: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        mPhotoActivityResult = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                fileTemp?.fileUrl?.let { uri ->
                    val intent = Intent(this, EditPictureActivity::class.java).apply {
                        putExtra("EXTRA_URI", uri)
                    }
                    mEditImageActivityResult.launch(intent)
                }
            }
        }

        mChooseImageActivityResult = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val uri = result.data?.data ?: return@registerForActivityResult

                // Validate MIME type before sending to the editor
                val meta = getFileMetaData(this, uri)
                val ext = meta.displayName?.substringAfterLast(".")
                val mimeFromExt = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext ?: "")

                // An unknown extension is let through
                val isValidImage = mimeFromExt == null
                        || mimeFromExt.startsWith("image/")
                        || meta.mimeType?.startsWith("image/") == true

                if (!isValidImage) {
                    Toast.makeText(
                        this,
                        getString(R.string.assign_wrong_file_extension),
                        Toast.LENGTH_SHORT,
                    ).show()
                    return@registerForActivityResult
                }

                val intent = Intent(this, EditPictureActivity::class.java).apply {
                    putExtra("EXTRA_URI", uri.toString())
                }
                mEditImageActivityResult.launch(intent)
            }
        }

        mEditImageActivityResult = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.getStringExtra("EXTRA_URI")?.let { uriString ->
                    val path = getPathFromUri(this, uriString.toUri())
                    val file = ContentFileItem(
                        fileName = "temp_file.png",
                        fileSize = 0L,
                        fileUrl = path,
                        timeModified = 0L,
                        mimeType = "image/png"
                    )
                    onImageReady(file)
                }
            }
        }

        super.onCreate(savedInstanceState)
    }

    // ── Permission handling ───────────────────────────────────────────────────

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_CODE_PERMISSIONS) return

        if (grantResults.isNotEmpty() && grantResults.all { it == PERMISSION_GRANTED }) {
            when (pendingPermissionAction) {
                IMAGE_CAPTURE -> launchCamera()
                IMAGE_PICKER -> launchGallery()
            }
        }
    }

    // ── Gallery picker ────────────────────────────────────────────────────────

    fun launchGallery() {
        if (PermissionHelper.checkPermissions(this, PermissionHelper.PermissionType.IMAGE, REQUEST_CODE_PERMISSIONS)) {
            val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
                type = "image/*"
                putExtra(Intent.EXTRA_LOCAL_ONLY, true)
            }
            mChooseImageActivityResult.launch(
                Intent.createChooser(intent, "select a file")
            )
        } else {
            pendingPermissionAction = IMAGE_PICKER
        }
    }

    // ── Camera ────────────────────────────────────────────────────────────────


    /**
     * Opens the camera if permissions are granted.
     * If not granted, requests them from the user.
     */
    fun launchCamera() {
        if (!PermissionHelper.checkPermissions(this, PermissionHelper.PermissionType.IMAGE, REQUEST_CODE_PERMISSIONS)) {
            pendingPermissionAction = IMAGE_CAPTURE
            return
        }

        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(packageManager) == null) return

        // Create a temp file to store the camera output
        val photoFile: File? = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            createTempImageFile()
        } else {
            Snackbar.make(window.decorView.rootView, R.string.sdcard_error, Snackbar.LENGTH_LONG).show()
            null
        }

        photoFile?.let {
            val fileUri = it.toUri()
            fileTemp = ContentFileItem(
                fileName = "photo_image.jpg",
                fileSize = 0L,
                fileUrl = fileUri.toString(),
                timeModified = 0L,
                mimeType = "image/*"
            )

            // FileProvider is required for Android 7.0+ to share file URIs
            val providerUri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(
                    applicationContext,
                    "${applicationContext.packageName}.provider",
                    it
                )
            } else {
                fileUri
            }

            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, providerUri)
            mPhotoActivityResult.launch(takePictureIntent)
        }
    }

    /**
     * Creates the fixed-name temporary image file in the app's external files directory.
     * @return the new empty file, or null if it cannot be created.
     */
    private fun createTempImageFile(): File? {
        val storageDir = getExternalFilesDir(null)
        return try {
            val file = File(storageDir, "photo_image.jpg")
            if (file.exists() && !file.delete()) return null
            if (!file.createNewFile()) return null
            file
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Called when the user has finished selecting, capturing, and cropping/editing their image.
     * @param file the fully edited temp file.
     */
    abstract fun onImageReady(file: ContentFileItem)

    companion object {
        const val IMAGE_PICKER = 0x190
        const val IMAGE_CAPTURE = 0x0C8

        // Request code used for the camera/storage permission request
        const val REQUEST_CODE_PERMISSIONS = 203
    }
}
