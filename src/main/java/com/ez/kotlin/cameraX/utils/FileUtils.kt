package com.ez.kotlin.cameraX.utils

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

object FileUtils {

    /**
     * Writes the bitmap to the file as a JPEG, replacing what the file held.
     */
    fun saveBitmap(bitmap: Bitmap?, file: File) {
        FileOutputStream(file).use { bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    }

    /**
     * Copies the whole input to the output and closes both; a missing output is an IOException.
     */
    fun copy(input: InputStream, output: OutputStream?) {
        input.use { (output ?: throw IOException("No output stream")).use { input.copyTo(it) } }
    }

    /**
     * Copies what a content URI holds to a new file in the cache, or returns null when it can't
     * be read.
     */
    fun fileFromUri(context: Context, uri: Uri): File? = try {
        context.contentResolver.openInputStream(uri)?.let { input ->
            File.createTempFile("gallery_", ".jpg", context.cacheDir).also { copy(input, FileOutputStream(it)) }
        }
    } catch (e: IOException) {
        null
    }
}
