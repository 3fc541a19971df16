/*
 * Averages the bytes of each frame's first image plane as unsigned values from 0 to 255, and
 * passes that mean to the listener once per analyzed frame. It then closes the frame, which
 * CameraX needs before it delivers the next one.
 */
package com.ez.kotlin.cameraX.listener

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import java.nio.ByteBuffer

class BrightnessAnalyzer(private val brightNessListener: OnBrightnessChangeListener) :
    ImageAnalysis.Analyzer {

    fun interface OnBrightnessChangeListener {
        fun onBrightnessChange(brightness: Double)
    }

    private fun ByteBuffer.toByteArray(): ByteArray {
        rewind()    // Rewind the buffer to zero
        val data = ByteArray(remaining())
        get(data)   // Copy the buffer into a byte array
        return data // Return the byte array
    }

    override fun analyze(image: ImageProxy) {
        val buffer = image.planes[0].buffer
        val data = buffer.toByteArray()
        // Masking with 0xFF turns signed bytes into 0 to 255, so byte -1 counts as 255; an empty
        // plane gives an average of NaN.
        val pixels = data.map { it.toInt() and 0xFF }
        val brightness = pixels.average()
        brightNessListener.onBrightnessChange(brightness)
        image.close()
    }
}
