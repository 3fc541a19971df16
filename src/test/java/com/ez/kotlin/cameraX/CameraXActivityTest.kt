package com.ez.kotlin.cameraX

import android.app.Activity
import android.os.Looper
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraState
import androidx.camera.lifecycle.ProcessCameraProvider
import com.ez.kotlin.cameraX.data.OptionSetting
import com.ez.kotlin.cameraX.stubs.StandInCamera
import com.ez.kotlin.cameraX.stubs.ShadowPreviewView
import com.ez.kotlin.cameraX.utils.openCamera
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CameraXActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = StandInCamera.install(app)

    @After
    fun tearDown() {
        val shutdown = ProcessCameraProvider.getInstance(app).get().shutdownAsync()
        idleUntil { shutdown.isDone }
        ShadowPreviewView.frame = null
    }

    private fun idleUntil(done: () -> Boolean) {
        repeat(500) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /** Opens the screen from a host activity as an app would, and waits for the first bind. */
    private fun open(start: Activity.() -> Unit): ActivityController<CameraXActivity> {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        host.start()
        val controller = Robolectric.buildActivity(CameraXActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        idleUntil { shadowOf(controller.get().mBinding.cameraPv).onTouchListener != null }
        return controller
    }

    private fun state(selector: CameraSelector) =
        ProcessCameraProvider.getInstance(app).get().getCameraInfo(selector).cameraState.value?.type

    @Test
    fun job3_backCameraIsBoundAndShutterShows() {
        val screen = open { openCamera(OptionSetting("Site")) }.get()
        idleUntil { state(CameraSelector.DEFAULT_BACK_CAMERA) == CameraState.Type.OPEN }
        assertTrue(screen.mBinding.cameraPv.isShown && screen.mBinding.takeIb.isShown)
    }
}
