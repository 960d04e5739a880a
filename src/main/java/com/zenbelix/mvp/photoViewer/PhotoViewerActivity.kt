/*
 * Shows a swipeable pager of image URLs handed in by the launching Intent and lets the user save
 * or share whichever image is currently on screen. onCreate fills imageList from the "IMAGES"
 * extra, sets the starting page from "POS", and wires the back, share and save buttons. Share and
 * save both read the pager's currentItem at click time and use it to pick a URL from imageList.
 * Saving is gated on the storage write permission; when it is missing, the request uses code 1,
 * and onRequestPermissionsResult repeats the save once it is granted. Both actions load the bitmap
 * through Glide, then either write a JPEG into shared pictures storage on a worker thread or write
 * a local file whose URI goes to a share chooser.
 */
package com.zenbelix.mvp.photoViewer

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.zenbelix.R
import com.zenbelix.adapter.SimpleSliderAdapter
import com.zenbelix.tools.AppController
import com.zenbelix.tools.GlideApp
import com.rd.PageIndicatorView

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

class PhotoViewerActivity : AppCompatActivity() {

    /**
     * The same list is handed to the pager adapter, so pager positions and indexes into this list
     * refer to the same image; save and share depend on that alignment.
     */
    private val imageList = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo)

        // finish() does not end onCreate, so the return is what stops the code below from
        // dereferencing the missing extras.
        if (intent?.extras == null) {
            finish()
            return
        }

        // Both "IMAGES" and "POS" are read with !!, so extras that lack either key throw a
        // NullPointerException here rather than closing the screen.
        imageList.addAll(intent.extras!!.getStringArrayList("IMAGES")!!)

        val vpPhoto = findViewById<ViewPager>(R.id.vp_photo)
        vpPhoto.adapter = SimpleSliderAdapter(this, imageList, true)
        // "POS" arrives as a String and is parsed, so "2" opens on the third image; a non-numeric
        // value throws NumberFormatException.
        vpPhoto.currentItem = intent.extras!!.getString("POS")!!.toInt()

        // With exactly one image there is nothing to page between, so the dots indicator is
        // removed from layout.
        if (imageList.size == 1) {
            findViewById<PageIndicatorView>(R.id.indicator_images).visibility = View.GONE
        }

        findViewById<ImageView>(R.id.iv_photo_back).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.iv_photo_share).setOnClickListener {
            AppController.sendToFirebaseAnalytics("share_photo")
            val vp = findViewById<ViewPager>(R.id.vp_photo)
            // The pager is read at click time, so the shared URL follows the user's swipes rather
            // than the initial "POS".
            sharePostcard(imageList[vp.currentItem])
        }
        findViewById<ImageView>(R.id.iv_photo_save).setOnClickListener {
            AppController.sendToFirebaseAnalytics("save_photo")
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Both branches issue the same request; the rationale branch only shows a toast
                // before it.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    //Explain to the user why storage access is needed
                    Toast.makeText(
                        this,
                        "لطفا دسترسی اپلیکیشن به حافظه تلفن همراهتان را تایید نمایید",
                        Toast.LENGTH_SHORT
                    ).show()

                    // Request code 1 must match the case handled in onRequestPermissionsResult, or
                    // a grant would never trigger the save.
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        1
                    )
                } else {

                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        1
                    )
                }

            } else {
                val vp = findViewById<ViewPager>(R.id.vp_photo)

                saveImage(imageList[vp.currentItem])
            }


        }
    }

    private fun saveImage(url: String) {
        val index = url.lastIndexOf('/') + 1
        val fileName = url.substring(index)

        // Glide calls onResourceReady on the main thread, which is why the disk work below is
        // moved to a separate Thread.
        GlideApp.with(this)
            .asBitmap()
            .load(url)
            .into(object : CustomTarget<Bitmap>() {
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    // Because this runs off the UI thread, each success toast is posted back with
                    // runOnUiThread.
                    val thread = Thread {
                        // Below Android Q the file goes straight into shared storage under
                        // ZENBELIX, which needs WRITE_EXTERNAL_STORAGE. From Q on, it goes through
                        // MediaStore, where RELATIVE_PATH is available.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            val filePath =
                                Environment.getExternalStorageDirectory().absolutePath
                            val dir = File(filePath, "ZENBELIX")
                            // mkdirs returns false when the folder already exists, and that result
                            // is not checked, so an existing folder is simply reused.
                            dir.mkdirs()
                            val file = File(dir, fileName)
                            var fOut: FileOutputStream? = null
                            try {
                                fOut = FileOutputStream(file)
                                resource.compress(
                                    Bitmap.CompressFormat.JPEG,
                                    100,
                                    fOut
                                )
                                // The toast is reached only if opening the stream and compressing
                                // do not throw. An IOException skips it and is swallowed, so the
                                // user sees no message.
                                runOnUiThread {
                                    Toast.makeText(
                                        this@PhotoViewerActivity,
                                        "عکس با موفقیت در گالری ذخیر شد",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }

                            } catch (e: IOException) {
                            } finally {
                                try {
                                    fOut?.close()
                                } catch (ignored: IOException) {
                                }

                            }
                            // This runs after the try block whatever its outcome; it registers the
                            // path with the media scanner so the image shows up in gallery apps.
                            MediaScannerConnection.scanFile(
                                this@PhotoViewerActivity,
                                arrayOf(file.path),
                                arrayOf("image/jpeg"),
                                null
                            )
                        } else {
                            //Scoped Storage
                            var outputStream: OutputStream? = null
                            // RELATIVE_PATH places the entry under Pictures/ZENBELIX in shared
                            // storage instead of a raw file path.
                            val contentValues = ContentValues().apply {
                                put(MediaStore.DownloadColumns.DISPLAY_NAME, fileName)
                                put(MediaStore.DownloadColumns.MIME_TYPE, "image/jpeg")
                                put(
                                    MediaStore.MediaColumns.RELATIVE_PATH,
                                    Environment.DIRECTORY_PICTURES + File.separator + "ZENBELIX"
                                )
                            }
                            try {
                                val uri = contentResolver.insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    contentValues
                                )
                                // insert can return null; then no stream is opened, nothing is
                                // written and no toast appears.
                                if (uri != null) {
                                    outputStream = contentResolver.openOutputStream(uri)
                                }

                                if (outputStream != null) {
                                    resource.compress(
                                        Bitmap.CompressFormat.JPEG,
                                        100,
                                        outputStream
                                    )
                                    runOnUiThread {
                                        Toast.makeText(
                                            this@PhotoViewerActivity,
                                            "عکس با موفقیت در گالری ذخیر شد",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }
                            } catch (e: IOException) {
                            } finally {
                                // Unlike the pre-Q branch, an IOException thrown by this close is
                                // not caught here.
                                outputStream?.close()
                            }
                        }
                    }
                    thread.start()
                }


            })
    }

    private fun sharePostcard(url: String) {
        GlideApp.with(this)
            .asBitmap()
            .load(url)
            .into(object : CustomTarget<Bitmap>() {
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "image/*"
                    // getShareImageUri returns null on failure, in which case the intent carries a
                    // null stream extra.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, getShareImageUri(resource))
                    // Any exception from launching the chooser is swallowed, so a failed share
                    // gives no feedback.
                    try {
                        startActivity(Intent.createChooser(shareIntent, "اشتراک عکس"))
                    } catch (e: Exception) {
                    }
                }

            })
    }

    private fun getShareImageUri(image: Bitmap): Uri? {
        // Save this bitmap to a file.
        val cachePath: File = File(getExternalFilesDir(null), "share_image_" + System.currentTimeMillis() + ".jpg")
        var outputStream: FileOutputStream? = null
        try {
            outputStream = FileOutputStream(cachePath)
            image.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            outputStream.close()
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Uri.fromFile(cachePath)
            } else {
                FileProvider.getUriForFile(this, "com.zenbelix.provider", cachePath)
            }
        } catch (e: IllegalArgumentException) {
        } catch (e: IOException) {
        }
        return null
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only request code 1, issued by the save button, is handled; other codes fall through
        // with no effect.
        when (requestCode) {
            1 -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty()
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                ) {

                    // The pager is read again here, so the image saved is the one on screen when
                    // the user answers the permission dialog.
                    val vp = findViewById<ViewPager>(R.id.vp_photo)
                    saveImage(imageList[vp.currentItem])
                } else {

                    // Permission denied.
                    Toast.makeText(
                        this,
                        "اپلیکیشن اجازه دسترسی به حافظه تلفن همراهتان را ندارد",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                return
            }
        }
    }
}
