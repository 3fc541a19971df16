package com.ez.kotlin.cameraX.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.IOException

object ImageUtils {

    /**
     * Draws a laid-out view into a bitmap of its size.
     */
    fun bitmapFromView(view: View): Bitmap =
        Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

    /**
     * Returns a new bitmap of the frame's size with the mask drawn at its bottom-left, or null
     * when there is no frame.
     */
    fun createWaterMaskLeftBottom(src: Bitmap?, mask: Bitmap): Bitmap? {
        src ?: return null
        val result = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
        Canvas(result).apply {
            drawBitmap(src, 0f, 0f, null)
            drawBitmap(mask, 0f, (src.height - mask.height).toFloat(), null)
        }
        return result
    }

    /**
     * Adds a JPEG named [fileName] under the relative path [filePath] to MediaStore.
     */
    fun createImagePathUri(context: Context, fileName: String, filePath: String): Uri {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            put(MediaStore.Images.Media.RELATIVE_PATH, filePath)
        }
        return context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            ?: throw IOException("MediaStore refused $filePath/$fileName")
    }

    /**
     * Writes the GPS position ([lngLat] is longitude, latitude) and the address into the JPEG's
     * EXIF.
     */
    fun writeExif(context: Context, file: File, lngLat: Array<Double>, address: String?) {
        ExifInterface(file).apply {
            setLatLong(lngLat[1], lngLat[0])
            setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, address)
            saveAttributes()
        }
    }
}
