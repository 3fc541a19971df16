/*
 * Robolectric tests that drive CameraXActivity end to end. Each test launches it as a host app
 * would, through openCamera called from a plain Activity, then clicks, sends touches and advances
 * the paused main looper. It then checks views, CameraX camera state, toasts, MediaStore inserts,
 * EXIF and the files handed to the result listener. StandInCamera, registered in setUp, provides
 * the cameras, and ShadowPreviewView supplies the frame the shutter captures; tearDown shuts the
 * camera provider down and clears that frame. Helpers wait on wall time and looper time together,
 * because CameraX does its work on background threads that post back to the main thread.
 */
package com.ez.kotlin.cameraX

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraState
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.TorchState
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.exifinterface.media.ExifInterface
import com.ez.kotlin.cameraX.data.LocationData
import com.ez.kotlin.cameraX.data.OptionSetting
import com.ez.kotlin.cameraX.listener.OnGallerySelListener
import com.ez.kotlin.cameraX.listener.OnLocationFinished
import com.ez.kotlin.cameraX.listener.OnResultProcessListener
import com.ez.kotlin.cameraX.stubs.ShadowPreviewView
import com.ez.kotlin.cameraX.stubs.StandInCamera
import com.ez.kotlin.cameraX.utils.TIME_FORMAT
import com.ez.kotlin.cameraX.utils.openCamera
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.coroutines.delay
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Locale

/**
 * NATIVE graphics mode makes bitmaps and canvases really draw, so the tests can assert pixel
 * colours of icons, the focus view and the watermarked photo.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraXActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val back = CameraSelector.DEFAULT_BACK_CAMERA
    /**
     * Every file the activity passed to result, in order; tests compare its last entry or its
     * size.
     */
    private val handed = mutableListOf<File?>()
    /**
     * What result returns to the activity: the tests expect false to keep the screen in preview
     * and true to let it finish.
     */
    private var answer = true
    private val result = object : OnResultProcessListener {
        override suspend fun onProcessed(file: File?) = answer.also { handed += file }
    }

    /**
     * StandInCamera registers a back camera "0" and a front camera "1" with Robolectric's
     * CameraManager before the activity can bind to either.
     */
    @Before
    fun setUp() = StandInCamera.install(app)

    @After
    fun tearDown() {
        // shutdownAsync returns a future, so the loop keeps idling until the provider has finished
        // releasing the cameras before the next test starts.
        val shutdown = ProcessCameraProvider.getInstance(app).get().shutdownAsync()
        idleUntil { shutdown.isDone }
        // frame lives in ShadowPreviewView's companion, so a frame set by one test would otherwise
        // reach the next.
        ShadowPreviewView.frame = null
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every post that falls due,
     * including delayed ones.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun idleUntil(done: () -> Boolean) {
        // Polls for up to 20 seconds of wall time; each round runs 20 ms of looper time and then
        // sleeps 10 ms so that CameraX's background threads can post back.
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            idle(20)
            Thread.sleep(10)
        }
    }

    /** Starts the screen as a host app does, through openCamera, and waits for the first bind. */
    private fun open(start: Activity.() -> Unit): CameraXActivity = launch(start).get()

    /**
     * The plain Activity runs the lambda, which is expected to call startActivity; Robolectric
     * records the intent instead of launching it, and nextStartedActivity returns it for
     * start(intent).
     */
    private fun launch(start: Activity.() -> Unit): ActivityController<CameraXActivity> {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        host.start()
        return start(shadowOf(host).nextStartedActivity)
    }

    private fun start(intent: Intent): ActivityController<CameraXActivity> {
        val controller = Robolectric.buildActivity(CameraXActivity::class.java, intent).setup()
        // setup() runs the lifecycle through resume, and the wait ends once cameraPv has a touch
        // listener; tests that need the camera itself still wait on isOpen.
        idleUntil { shadowOf(controller.get().mBinding.cameraPv).onTouchListener != null }
        return controller
    }

    private fun camera(selector: CameraSelector) =
        ProcessCameraProvider.getInstance(app).get().getCameraInfo(selector)

    /**
     * A camera counts as open only when its latest CameraState type is OPEN; a null value before
     * any state is posted counts as closed.
     */
    private fun isOpen(selector: CameraSelector) = camera(selector).cameraState.value?.type == CameraState.Type.OPEN

    /**
     * The middle pixel of the view's bitmap drawable tells the icons apart; the cast fails if the
     * drawable is not a BitmapDrawable.
     */
    private fun centreColour(view: ImageView) =
        (view.drawable as BitmapDrawable).bitmap.let { it.getPixel(it.width / 2, it.height / 2) }

    /**
     * Reads a private field by reflection for state with no accessor: the ImageAnalysis instance,
     * its analyzer and the captured bitmap.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> field(owner: Any, name: String) =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T

    private fun located(data: LocationData?, wait: Long = 0) = object : OnLocationFinished {
        // also runs the delay before returning data, so the answer arrives wait ms later, which
        // the tests move forward by idling.
        override suspend fun onLocationFinished(): LocationData? = data.also { delay(wait) }
    }

    private fun touch(view: View, action: Int, vararg ys: Float) {
        val now = SystemClock.uptimeMillis()
        // One finger pointer is created per y value, all at x 160; ids equal indexes, and the
        // count passed to obtain is ys.size, which must cover the pointer index encoded in
        // POINTER_DOWN and POINTER_UP.
        val props = Array(ys.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(ys.size) { MotionEvent.PointerCoords().apply { x = 160f; y = ys[it]; pressure = 1f; size = 1f } }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, ys.size, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    private fun tap(view: View, y: Float) {
        touch(view, MotionEvent.ACTION_DOWN, y)
        touch(view, MotionEvent.ACTION_UP, y)
        // The 50 ms idle lets the tap's delayed handling run; two taps back to back are only 50 ms
        // apart, which the zoom test relies on as a double tap.
        idle(50)
    }

    private fun isTaking(screen: CameraXActivity) = screen.mBinding.run { takeIb.isShown && !resultIv.isShown }

    private fun isPreview(screen: CameraXActivity) =
        screen.mBinding.run { resultIv.isShown && cancelIb.isShown && localBt.isShown && confirmIb.isShown && !takeIb.isShown }

    @Test
    fun optionsShowTitleClockGalleryAndFont() {
        // The title is expected as first(third) argument of OptionSetting; with no third argument
        // only the first shows.
        val b = open { openCamera(OptionSetting("Site", "Photos", "North"), null, null) }.mBinding
        assertEquals("Site(North)", b.topTitleTv.text.toString())
        assertEquals("Site(North)", b.titleTv.text.toString())
        assertFalse(b.galleryIv.isShown)
        val clock = b.timeTv.text.toString()
        // The real sleep moves the wall clock the time text reads, and idle moves the looper so
        // the next tick runs; the shown time must then be within 2 s of now.
        Thread.sleep(1000)
        idle(1000)
        assertNotEquals(clock, b.timeTv.text.toString())
        val shown = SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).parse(b.timeTv.text.toString())!!.time
        assertTrue(Math.abs(shown - System.currentTimeMillis()) < 2000)
        val width = { typeface: Typeface -> Paint().also { it.typeface = typeface }.measureText("Site(North)") }
        // Typefaces are compared by the width of the same measured text, which must match the
        // bundled font and differ from the default.
        assertEquals(width(Typeface.createFromAsset(app.assets, "font_fzss.ttf")), width(b.timeTv.typeface), 0f)
        assertNotEquals(width(Typeface.DEFAULT), width(b.timeTv.typeface), 0f)

        val gallery = object : OnGallerySelListener {
            override suspend fun onGallerySel() = ""
        }
        val withGallery = open { openCamera(OptionSetting("Site", imageDescription = ""), false, gallery) }.mBinding
        assertEquals("Site", withGallery.titleTv.text.toString())
        assertTrue(withGallery.galleryIv.isShown)

        // A bare Intent with no options shows the app name and the gallery button.
        val defaults = start(Intent(app, CameraXActivity::class.java)).get().mBinding
        assertEquals(app.getString(R.string.app_name), defaults.topTitleTv.text.toString())
        assertTrue(defaults.galleryIv.isShown)
    }

    @Test
    fun locationWatermarkThenShooting() {
        val found = open { openCamera(OptionSetting("Site"), located(LocationData(120.5, 30.25, "1 Main St")), null) }
        idleUntil { isTaking(found) }
        // Coordinates show with six decimals each, longitude first.
        assertEquals("120.500000,30.250000", found.mBinding.lgtdLttdTv.text.toString())
        assertEquals("1 Main St", found.mBinding.addressTv.text.toString())
        assertTrue(found.mBinding.lgtdLttdTv.isShown && found.mBinding.addressTv.isShown)

        val none = open { openCamera(OptionSetting("Site"), located(null), null) }
        idleUntil { isTaking(none) }
        // A null location hides both the coordinate and address lines.
        assertFalse(none.mBinding.lgtdLttdTv.isShown || none.mBinding.addressTv.isShown)

        // A lookup slower than 15 s, here 20 s, raises the failed-location toast; with true as the
        // second argument the shutter and coordinates stay hidden afterwards.
        val slow = open { openCamera(OptionSetting("Site"), true, null, located(LocationData(1.0, 2.0), 20_000)) }
        idle(15_000)
        assertEquals(app.getString(R.string.tip_location_failed), ShadowToast.getTextOfLatestToast())
        idle(6_000)
        assertFalse(slow.mBinding.takeIb.isShown || slow.mBinding.lgtdLttdTv.isShown)
    }

    @Test
    fun backCameraIsBoundAndShutterShows() {
        val screen = open { openCamera(OptionSetting("Site"), null, null) }
        idleUntil { isOpen(back) }
        assertTrue(screen.mBinding.cameraPv.isShown && isTaking(screen))
    }

    @Test
    fun changeSwitchesLens() {
        val b = open { openCamera(OptionSetting("Site"), null, null) }.mBinding
        b.changeIb.performClick()
        idleUntil { isOpen(CameraSelector.DEFAULT_FRONT_CAMERA) && !isOpen(back) }
        // Both cameras report a flash, so the front camera's torch must also turn on with one
        // click.
        b.flashIb.performClick()
        idle(10)
        assertEquals(TorchState.ON, camera(CameraSelector.DEFAULT_FRONT_CAMERA).torchState.value)
        b.changeIb.performClick()
        idleUntil { isOpen(back) && !isOpen(CameraSelector.DEFAULT_FRONT_CAMERA) }
    }

    @Test
    fun flashCyclesAutoOnOff() {
        val b = open { openCamera(OptionSetting("Site"), null, null) }.mBinding
        idleUntil { isOpen(back) }
        val torch = camera(back).torchState
        // The icon is expected to cycle auto (amber), on (white, torch ON), off (grey, torch OFF)
        // and back to auto; the last check runs without idling, so that change must happen within
        // the click.
        assertEquals(0xFFFFC107.toInt(), centreColour(b.flashIb))
        b.flashIb.performClick()
        idle(10)
        assertEquals(Color.WHITE, centreColour(b.flashIb))
        assertEquals(TorchState.ON, torch.value)
        b.flashIb.performClick()
        idle(10)
        assertEquals(0xFF757575.toInt(), centreColour(b.flashIb))
        assertEquals(TorchState.OFF, torch.value)
        b.flashIb.performClick()
        assertEquals(0xFFFFC107.toInt(), centreColour(b.flashIb))
    }

    @Test
    fun darkFrameLightsTheTorchForAnAutoShot() {
        val screen = open { openCamera(OptionSetting("Site"), null, null) }
        idleUntil { isOpen(back) }
        // The analyzer is taken from inside ImageAnalysis and called directly, bypassing the
        // camera's own frames.
        val analyzer = field<ImageAnalysis.Analyzer>(field<Any>(screen, "imageAnalysis"), "mSubscribedAnalyzer")
        var closed = false
        fun frame(vararg luma: Int): ImageProxy {
            // Every call on the plane proxy returns a new buffer over the luma bytes, so reading
            // one buffer never moves the position of the next.
            val plane = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ImageProxy.PlaneProxy::class.java)) { _, _, _ ->
                ByteBuffer.wrap(ByteArray(luma.size) { luma[it].toByte() })
            }
            // The frame proxy records close and answers every other call with the single plane,
            // which is all a luma-only analyzer reads.
            return Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ImageProxy::class.java)) { _, method, _ ->
                if (method.name == "close") closed = true
                arrayOf(plane as ImageProxy.PlaneProxy)
            } as ImageProxy
        }
        val torch = mutableListOf<Int>()
        camera(back).torchState.observeForever { torch += it }

        // 20, 20, 20 and 200 average 65: bright, though 200 is a negative byte
        analyzer.analyze(frame(20, 20, 20, 200))
        // The analyzer must close each frame it receives.
        assertTrue(closed)
        screen.mBinding.takeIb.performClick()
        // An auto shot after the bright frame must leave the torch history at its initial OFF.
        assertEquals(listOf(TorchState.OFF), torch)

        screen.onResetCamera()
        // After a reset, a frame of four 39 bytes is expected to count as dark, so the auto shot
        // switches the torch on and back off within a second.
        analyzer.analyze(frame(39, 39, 39, 39))
        screen.mBinding.takeIb.performClick()
        idle(1000)
        // Drops entries equal to the one before, so repeated LiveData values don't count as
        // changes.
        val changes = torch.filterIndexed { i, state -> i == 0 || state != torch[i - 1] }
        assertEquals(listOf(TorchState.OFF, TorchState.ON, TorchState.OFF), changes)
    }

    @Test
    fun tapFocusesPinchZoomsDoubleTapToggles() {
        val b = open { openCamera(OptionSetting("Site"), null, null) }.mBinding
        idleUntil { isOpen(back) }
        val focus = b.focusView
        tap(b.cameraPv, 150f)
        idle(400)
        assertTrue(focus.isShown)
        // A tap at (160, 150) must centre the focus view on that point within 1 px.
        assertEquals(160f, focus.x + focus.width / 2f, 1f)
        assertEquals(150f, focus.y + focus.height / 2f, 1f)
        assertEquals(Color.WHITE, centreColour(focus))
        idleUntil { centreColour(focus) != Color.WHITE }
        // It is white while focusing, then one of two result colours, and hidden after
        // HIDE_DELAY_MS; the 1100 ms idle covers that delay.
        assertTrue(centreColour(focus) in listOf(0xFFFF1744.toInt(), 0xFF00E676.toInt()))
        idle(1100)
        assertFalse(focus.isShown)

        val zoom = camera(back).zoomState
        touch(b.cameraPv, MotionEvent.ACTION_DOWN, 150f)
        // The second finger goes down at pointer index 1; the fingers start 200 px apart and move
        // 10 px each way per step, ending 300 px apart.
        touch(b.cameraPv, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150f, 350f)
        for (i in 1..5) touch(b.cameraPv, MotionEvent.ACTION_MOVE, 150f - 10 * i, 350f + 10 * i)
        touch(b.cameraPv, MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100f, 400f)
        touch(b.cameraPv, MotionEvent.ACTION_UP, 100f)
        idle(10)
        assertTrue(zoom.value!!.zoomRatio > 1.2f)

        // The idle separates the gestures; the first double tap is expected to set linear zoom to
        // 0 after the pinch, and the next one 0.5.
        idle(1000)
        tap(b.cameraPv, 150f)
        tap(b.cameraPv, 150f)
        idle(10)
        assertEquals(0f, zoom.value!!.linearZoom, 0.01f)
        idle(1000)
        tap(b.cameraPv, 150f)
        tap(b.cameraPv, 150f)
        idle(10)
        assertEquals(0.5f, zoom.value!!.linearZoom, 0.01f)
    }

    @Test
    fun shutterDrawsTheWatermarkAtTheBottomLeftOfTheFrame() {
        // A 300 by 400 blue frame: the photo must keep that size, stay blue at the top right, and
        // change only in the mask-sized block at the bottom left, so the pixel just above the mask
        // and the one just right of it stay blue.
        ShadowPreviewView.frame = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        val screen = open { openCamera(OptionSetting("Site"), null, null) }
        val mask = screen.mBinding.maskCl
        screen.mBinding.takeIb.performClick()
        val photo = field<Bitmap>(screen, "resultImg")
        assertEquals(300, photo.width)
        assertEquals(400, photo.height)
        assertEquals(Color.BLUE, photo.getPixel(299, 0))
        assertNotEquals(Color.BLUE, photo.getPixel(0, 399))
        assertEquals(Color.BLUE, photo.getPixel(0, 399 - mask.height))
        assertEquals(Color.BLUE, photo.getPixel(mask.width, 399))
        assertTrue(isPreview(screen))
    }

    @Test
    fun cancelReturnsToShooting() {
        val screen = open { openCamera(OptionSetting("Site"), null, null) }
        screen.mBinding.takeIb.performClick()
        screen.mBinding.cancelIb.performClick()
        assertTrue(isTaking(screen))
    }

    @Test
    fun confirmSavesWithExifAndHandsTheFileOn() {
        val copy = ByteArrayOutputStream()
        // The stream is tied to the URI the first MediaStore insert is expected to return, so what
        // the activity copies there lands in copy.
        shadowOf(app.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), copy)
        val screen = open { openCamera(OptionSetting("Site", "Photos"), located(LocationData(120.5, 30.25, "1 Main St")), result) }
        idleUntil { isTaking(screen) }
        // With false returned, confirm keeps the preview; the handed file is cacheDir/temp.jpg
        // with EXIF latitude, longitude and address, and its bytes equal what went to MediaStore
        // under Pictures/Photos/Site.
        answer = false
        screen.mBinding.takeIb.performClick()
        screen.mBinding.confirmIb.performClick()
        idle(10)
        val temp = File(app.cacheDir, "temp.jpg")
        assertEquals(listOf(temp), handed)
        assertTrue(isPreview(screen))
        val exif = ExifInterface(temp)
        assertArrayEquals(doubleArrayOf(30.25, 120.5), exif.latLong, 1e-6)
        assertEquals("1 Main St", exif.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION))
        assertArrayEquals(temp.readBytes(), copy.toByteArray())
        val values = shadowOf(app.contentResolver).insertStatements.single().contentValues
        assertEquals("Pictures/Photos/Site", values.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
        assertEquals("image/jpeg", values.getAsString(MediaStore.Images.Media.MIME_TYPE))

        answer = true
        screen.mBinding.confirmIb.performClick()
        idle(10)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun localSaveToastsTheFolderAndContinues() {
        // With continuous capture, a local save must insert into MediaStore, toast the folder
        // without its Pictures prefix and return to shooting without calling result; a later
        // confirm calls result once and also returns to shooting.
        val option = OptionSetting("Site", "Photos", isContinuousCapture = true)
        val screen = open { openCamera(option, null, result) }
        screen.mBinding.takeIb.performClick()
        screen.mBinding.localBt.performClick()
        assertEquals("Pictures/Photos/Site", shadowOf(app.contentResolver).insertStatements.single().contentValues
            .getAsString(MediaStore.Images.Media.RELATIVE_PATH))
        assertEquals(app.getString(R.string.local_save_format, "/Photos/Site"), ShadowToast.getTextOfLatestToast())
        assertTrue(isTaking(screen))

        screen.mBinding.takeIb.performClick()
        screen.mBinding.confirmIb.performClick()
        idle(10)
        assertEquals(1, handed.size)
        assertTrue(isTaking(screen))
    }

    @Test
    fun galleryPreviewsThePickedImage() {
        val picked = File(app.cacheDir, "picked.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        var path = ""
        val gallery = object : OnGallerySelListener {
            override suspend fun onGallerySel() = path
        }
        val option = OptionSetting("Site", isContinuousCapture = true)
        val screen = open { openCamera(option, false, gallery, null, result) }
        val b = screen.mBinding
        b.galleryIv.performClick()
        idle(10)
        // An empty path must raise the decode-failed toast and stay in shooting mode.
        assertEquals(app.getString(R.string.tip_img_decode_failed), ShadowToast.getTextOfLatestToast())
        assertTrue(isTaking(screen))

        path = picked.path
        b.galleryIv.performClick()
        idle(10)
        assertTrue(isPreview(screen))
        // A picked image previews with local save disabled at half alpha, and confirm hands that
        // same file on.
        assertFalse(b.localBt.isEnabled)
        assertEquals(0.5f, b.localBt.alpha)
        b.confirmIb.performClick()
        idle(10)
        assertEquals(picked, handed.last())

        // A content URI must come back as a file holding the stream's bytes 4, 5.
        path = "content://media/external/images/media/7"
        shadowOf(app.contentResolver).registerInputStream(Uri.parse(path), byteArrayOf(4, 5).inputStream())
        b.galleryIv.performClick()
        idle(10)
        assertTrue(isPreview(screen))
        b.confirmIb.performClick()
        idle(10)
        assertArrayEquals(byteArrayOf(4, 5), handed.last()!!.readBytes())

        // With no gallery listener and isGalleryEnable set, the click is expected to start
        // PictureSelector; the test answers through the selector's stored callback, as the picker
        // would.
        val picker = open { openCamera(OptionSetting("Site", isGalleryEnable = true), false, null, null, result) }
        idle(1000)
        picker.mBinding.galleryIv.performClick()
        assertEquals(PictureSelectorSupporterActivity::class.java.name, shadowOf(picker).nextStartedActivity.component!!.className)
        SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(arrayListOf(LocalMedia().apply { this.path = picked.path }))
        idle(10)
        assertTrue(isPreview(picker))
        picker.mBinding.confirmIb.performClick()
        idle(10)
        assertEquals(picked, handed.last())
    }

    @Test
    fun backClosesAndDestroyStopsTheClock() {
        val controller = launch { openCamera(OptionSetting("Site"), null, null) }
        val screen = controller.get()
        screen.mBinding.backIv.performClick()
        // The back button must finish the screen, and after destroy the clock text must stay
        // unchanged across a second of wall and looper time.
        assertTrue(screen.isFinishing)
        controller.pause().stop().destroy()
        val clock = screen.mBinding.timeTv.text.toString()
        Thread.sleep(1000)
        idle(1000)
        assertEquals(clock, screen.mBinding.timeTv.text.toString())
    }
}
