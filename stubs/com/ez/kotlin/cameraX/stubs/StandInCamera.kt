/*
 * Stand-in for the camera device under Robolectric, on the test sources only. It is not a camera:
 * it gives Robolectric's CameraManager a back ("0") and a front ("1") camera so that CameraX can
 * bind, and gives PreviewView.getBitmap() the frame that a real preview would show.
 */
package com.ez.kotlin.cameraX.stubs

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Range
import android.util.Size
import androidx.camera.view.PreviewView
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowViewGroup
import org.robolectric.shadows.StreamConfigurationMapBuilder

object StandInCamera {

    fun install(context: Context) {
        val manager = context.getSystemService(CameraManager::class.java)
        shadowOf(manager).addCamera("0", characteristics(CameraCharacteristics.LENS_FACING_BACK))
        shadowOf(manager).addCamera("1", characteristics(CameraCharacteristics.LENS_FACING_FRONT))
    }

    private fun characteristics(facing: Int): CameraCharacteristics =
        ShadowCameraCharacteristics.newCameraCharacteristics().also {
            val size = Size(320, 240)
            // HAL formats BLOB, IMPLEMENTATION_DEFINED and YUV_420_888
            val map = StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(0x21, size).addOutputSize(0x22, size).addOutputSize(0x23, size).build()
            shadowOf(it).apply {
                set(CameraCharacteristics.LENS_FACING, facing)
                set(
                    CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                    CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL
                )
                set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
                set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map)
                set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1)
                set(CameraCharacteristics.CONTROL_MAX_REGIONS_AE, 1)
                set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, size.width, size.height))
                set(
                    CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES,
                    intArrayOf(CameraCharacteristics.CONTROL_AF_MODE_AUTO)
                )
                set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
                if (facing == CameraCharacteristics.LENS_FACING_BACK) {
                    set(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE, Range(1f, 8f))
                }
            }
        }
}

/**
 * The preview's frame: [frame] when a test set one, else a grey bitmap of the view's size.
 */
@Implements(PreviewView::class)
class ShadowPreviewView : ShadowViewGroup() {
    @RealObject
    private lateinit var view: PreviewView

    @Implementation
    fun getBitmap(): Bitmap? = frame ?: Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        .apply { eraseColor(0xFF808080.toInt()) }

    companion object {
        var frame: Bitmap? = null
    }
}
