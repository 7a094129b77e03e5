/*
 * Lets the user crop a picture passed in as a URI string extra and returns the URI of the saved
 * crop to the caller. onCreate reads the extra before calling super.onCreate and presets a
 * cancelled result. setupObservers configures the crop view, and the save button writes a PNG into
 * the external cache and starts the crop task. The completion listener then sets RESULT_OK with
 * the new URI under the same extra key and finishes. The error listener hides the progress bar and
 * shows a toast.
 */
package com.ixletix.online.campus.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.iterator
import app.campus.listeners.BaseEmptyStateActivity
import com.getsmarter.onlinecampus.R
import java.io.File
import kotlinx.android.synthetic.main.activity_edit_picture.*
import viewmodel.BaseViewModel

class EditPictureActivity : BaseEmptyStateActivity() {

    lateinit var mUri: Uri

    override fun getLayoutResId() = R.layout.activity_edit_picture

    override fun createViewModel() = BaseViewModel()

    override fun initViews() {
    }

    override fun setupObservers() {
        topAppBar.setTitle(R.string.edit_photo_title)

        setSupportActionBar(topAppBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The click listener makes the progress bar clickable, so while it is visible over the
        // content it takes taps itself.
        progressBar.setOnClickListener(NoOpClickListener)

        // The extra must be present. Otherwise mUri is never assigned, and reading it here throws
        // UninitializedPropertyAccessException.
        cropView.setImageUri(mUri)

        // Overlay config: set a new crop shape and notify the config's listeners.
        val overlayConfig = cropView.g
        overlayConfig.l = false
        val cropShape = j9.a_2(cropView.g)
        val previousShape = overlayConfig.n
        if (previousShape != null) {
            overlayConfig.o.remove(previousShape)
        }
        overlayConfig.n = cropShape
        overlayConfig.p.addAll(overlayConfig.o)
        for (listener in overlayConfig.p) {
            listener.b()
        }
        overlayConfig.p.clear()

        // Image config: adjust it and apply the changes.
        val imageConfig = cropView.h
        imageConfig.b = 0.01f
        imageConfig.c = true
        imageConfig.d = true
        imageConfig.a()

        // On failure the progress bar is hidden again, so the screen becomes usable for another
        // attempt.
        cropView.setErrorListener { e ->
            e.printStackTrace()
            progressBar.visibility = View.GONE
            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show()
        }

        // The safe cast skips direct children that are not ImageViews. Each ImageView child gets a
        // white background.
        for (view in cropView.iterator()) {
            (view as? ImageView)?.setBackgroundColor(Color.WHITE)
        }

        saveButton.setOnClickListener {
            // When there is no external cache directory, the click does nothing and no progress is
            // shown.
            val outputDir = externalCacheDir ?: return@setOnClickListener
            // The file name is fixed, so every save overwrites the previous temporary image.
            val saveUri = Uri.fromFile(File(outputDir, "temp_image.png"))

            progressBar.visibility = View.VISIBLE

            val saveConfig = h9.d_2(saveUri).apply {
                a = Bitmap.CompressFormat.PNG
                // PNG is lossless, so Bitmap.compress ignores this quality value for it.
                b = 100
            }

            // Build the crop area from the image and overlay rects and run the crop task.
            cropView.e.k()
            val imageRect = RectF(cropView.e.i)
            cropView.e.k()
            val visibleImageRect = RectF(cropView.e.i)
            val cropRect = RectF(cropView.f.j)
            val cropArea = i9.a_2(i9.a_2.c(imageRect, visibleImageRect), i9.a_2.c(imageRect, cropRect))
            val maskProvider = cropView.g.n.e()
            i9.b_2(cropView.context.applicationContext, cropArea, maskProvider, cropView.j, saveConfig).execute()
        }

        cropView.setCropSaveCompleteListener {
            // The output URI is stored as a string under the same key the caller used to pass the
            // input.
            setResult(RESULT_OK, Intent().apply {
                putExtra("EXTRA_URI", it.toString())
            })
            finish()
        }

        progressBar.setBackgroundColor(ContextCompat.getColor(this, R.color.hiddenColor))
        // The progress bar stays hidden until a save starts.
        progressBar.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        intent.getStringExtra("EXTRA_URI")?.let { uri -> mUri = Uri.parse(uri) }
        super.onCreate(savedInstanceState)
        // This runs after super.onCreate. Leaving without saving reports a cancel, and the
        // completion listener later overrides it.
        setResult(RESULT_CANCELED)
    }
}
