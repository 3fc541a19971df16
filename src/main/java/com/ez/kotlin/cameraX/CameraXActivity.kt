/*
 * Runs a CameraX capture screen that stamps a watermark overlay onto photos. The overlay shows a
 * title, a clock and, optionally, location. Settings arrive as an OptionSetting JSON string in the
 * intent. Preview, still capture and brightness analysis are bound to the activity lifecycle, and
 * they are rebuilt in the order preview, selector, analysis, bind whenever the lens changes. A
 * photo is read from the preview bitmap and merged with the overlay view. Confirming it writes a
 * cache file with optional EXIF location, copies it to the pictures directory and passes it to the
 * upload listener in EventListenerManager. onStateChange switches the visible controls among the
 * TAKING, LOCATING, PREVIEW and PROCESSING states.
 */
package com.ez.kotlin.cameraX

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.DisplayMetrics
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.core.resolutionselector.AspectRatioStrategy
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ez.kotlin.cameraX.data.OptionSetting
import com.ez.kotlin.cameraX.data.ViewState
import com.ez.kotlin.cameraX.databinding.ActivityCameraPreviewBinding
import com.ez.kotlin.cameraX.listener.BrightnessAnalyzer
import com.ez.kotlin.cameraX.listener.CameraTouchManager
import com.ez.kotlin.cameraX.listener.EventListenerManager
import com.ez.kotlin.cameraX.utils.FileUtils
import com.ez.kotlin.cameraX.utils.IMG_TIME_FORMAT
import com.ez.kotlin.cameraX.utils.ImageUtils
import com.ez.kotlin.cameraX.utils.PreciseTimer
import com.ez.kotlin.cameraX.utils.RATIO_16_9_VALUE
import com.ez.kotlin.cameraX.utils.RATIO_4_3_VALUE
import com.ez.kotlin.cameraX.utils.TIME_FORMAT
import com.ez.kotlin.cameraX.utils.pickMedia
import com.google.gson.Gson
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.utils.ToastUtils
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * The lateinit camera fields stay unset until startCamera's listener first runs bindCamera. The
 * flash, lens and touch handling all depend on that bind having happened.
 */
class CameraXActivity : AppCompatActivity() {
    private lateinit var cameraExecutor: ExecutorService
    private lateinit var cameraInfo: CameraInfo
    private lateinit var cameraControl: CameraControl
    lateinit var mBinding: ActivityCameraPreviewBinding
    private lateinit var imageCapture: ImageCapture
    private var preciseTimer: PreciseTimer? = null
    /**
     * Holds a CameraX lens-facing constant, back by default. The lens button flips it, and
     * initCameraSelector reads it.
     */
    private var mCameraSelectorInt = CameraSelector.LENS_FACING_BACK
    /**
     * Longitude first, then latitude, as refreshLocation fills it. While it is null, getCacheFiles
     * writes no EXIF location.
     */
    private var lngLat: DoubleArray? = null
    private var address: String? = null
    /**
     * The watermarked bitmap from the latest takePhoto. onSaveAndProcess writes it out.
     */
    private var resultImg: Bitmap? = null
    /**
     * Written by the analyzer on cameraExecutor and read on the main thread by takePhoto. It
     * reflects only the most recently analyzed frame.
     */
    private var isEnvironmentDark = false
    private lateinit var option: OptionSetting
    private lateinit var cameraProvider: ProcessCameraProvider
    private lateinit var preview: Preview
    private lateinit var imageAnalysis: ImageAnalysis
    /**
     * Set together with isGalleryPreview when a picked image is shown. Confirm then passes this
     * file on as it is, instead of saving resultImg.
     */
    private var galleryFile: File? = null
    private var isGalleryPreview = false
    private lateinit var cameraSelector: CameraSelector
    /**
     * Coroutines here run on the main thread, so launched blocks may touch views directly.
     */
    private val scope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before onInit, because every step of onInit reads views.
        mBinding = ActivityCameraPreviewBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        onInit()
        onSetClick()
    }

    private fun onInit() {
        // Gson returns null for a null string, so the fallback OptionSetting applies when the
        // intent has no such extra.
        option = Gson().fromJson(
            intent.getStringExtra(OptionSetting::class.java.simpleName),
            OptionSetting::class.java
        ) ?: OptionSetting(
            getString(R.string.app_name),
            getString(R.string.app_name),
            null,
            true,
            false,
            false,
            false,
            null,
            false
        )
        // Adds the description in parentheses only when it is non-empty. For example, title
        // "Check" with description "Gate" gives "Check(Gate)", while an empty description gives
        // "Check".
        mBinding.topTitleTv.text = String.format(
            "${option.titleName}${option.imageDescription.let { if (it.isNullOrEmpty()) "" else "($it)" }}"
        )
        option.maskBg?.let { mBinding.maskCl.setBackgroundResource(it) }
        mBinding.galleryIv.isVisible = option.isGalleryEnable
        mBinding.cameraPv.controller?.setPinchToZoomEnabled(true)
        cameraExecutor = Executors.newSingleThreadExecutor()
        // Either location flag starts a lookup, which sets TAKING itself when it finishes. Without
        // either flag the screen enters TAKING at once.
        when {
            option.isLocationMask -> refreshLocation()
            option.isForceLocationMask -> refreshLocation()
            else -> onStateChange(ViewState.TAKING)
        }
        // Posting delays camera setup until the PreviewView is attached, because initPreview reads
        // its display rotation.
        mBinding.cameraPv.post { startCamera() }
        onFontSet()
        // The overlay title copies the top title, so saved photos carry the same text.
        mBinding.titleTv.text = mBinding.topTitleTv.text
        // The timer callback writes the current time in TIME_FORMAT into the overlay clock on each
        // tick.
        preciseTimer = PreciseTimer().apply {
            startMultiTimer(0L, 1000L) {
                mBinding.timeTv.text = SimpleDateFormat(
                    TIME_FORMAT,
                    Locale.getDefault()
                ).format(Date())
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun onSetClick() {
        mBinding.backIv.setOnClickListener { onBackPressed() }
        mBinding.galleryIv.setOnClickListener { onGallerySel() }
        mBinding.takeIb.setOnClickListener { takePhoto() }
        mBinding.cancelIb.setOnClickListener { onResetCamera() }
        // Gallery picks are handed on directly. Captured photos are first written to cache and the
        // pictures directory.
        mBinding.confirmIb.setOnClickListener {
            if (isGalleryPreview) {
                galleryFile?.let { onResultProcess(it) }
            } else {
                onSaveAndProcess(context = this, false)
            }
        }
        // Local save keeps the photo without calling the upload listener.
        mBinding.localBt.setOnClickListener { onSaveAndProcess(context = this, true) }
        // Each tap cycles the flash AUTO → ON → OFF → AUTO. ON also lights the torch, because the
        // photo comes from the preview image, and OFF switches it off again. AUTO leaves the torch
        // off and lets takePhoto light it only in dark scenes.
        mBinding.flashIb.setOnClickListener {
            when (imageCapture.flashMode) {
                ImageCapture.FLASH_MODE_AUTO -> {
                    imageCapture.flashMode = ImageCapture.FLASH_MODE_ON
                    cameraControl.enableTorch(true)
                    mBinding.flashIb.setImageResource(R.drawable.ic_flash_open)
                }
                ImageCapture.FLASH_MODE_ON -> {
                    imageCapture.flashMode = ImageCapture.FLASH_MODE_OFF
                    cameraControl.enableTorch(false)
                    mBinding.flashIb.setImageResource(R.drawable.ic_flash_close)
                }
                ImageCapture.FLASH_MODE_OFF -> {
                    imageCapture.flashMode = ImageCapture.FLASH_MODE_AUTO
                    mBinding.flashIb.setImageResource(R.drawable.ic_flash_auto)
                }
            }
        }
        // All use cases are rebuilt before binding, because bindCamera reads the fields the init
        // methods set. initPreview also creates a new ImageCapture, whose flash mode starts at
        // AUTO again.
        mBinding.changeIb.setOnClickListener {
            when (mCameraSelectorInt) {
                CameraSelector.LENS_FACING_BACK -> mCameraSelectorInt = CameraSelector.LENS_FACING_FRONT
                CameraSelector.LENS_FACING_FRONT -> mCameraSelectorInt = CameraSelector.LENS_FACING_BACK
            }
            initPreview()
            initCameraSelector()
            initImageAnalysis()
            bindCamera()
        }
    }

    /**
     * Clearing the gallery flag makes the next confirm save resultImg again rather than the old
     * gallery file.
     */
    fun onResetCamera() {
        onStateChange(ViewState.TAKING)
        isGalleryPreview = false
    }

    private fun onSaveAndProcess(context: CameraXActivity, isLocalSave: Boolean) {
        var cacheFile: File? = null
        // For example, folder "Photos" and title "Check" give "/Photos/Check", which is saved
        // under Pictures/Photos/Check.
        val pathFolder = "/${option.folderName}/${option.titleName}"
        try {
            cacheFile = getCacheFiles(context, resultImg)
            val timeStr = SimpleDateFormat(IMG_TIME_FORMAT, Locale.getDefault()).format(Date())
            val filePath = "${Environment.DIRECTORY_PICTURES}$pathFolder"
            // The top title already contains the title, so a name can read "Check_Check(Gate)_"
            // followed by the IMG_TIME_FORMAT timestamp.
            val fileName = "${option.titleName}_${mBinding.topTitleTv.text}_$timeStr"
            val savedUri = ImageUtils.createImagePathUri(this, fileName, filePath)
            // If writing to MediaStore fails after the cache file was written, a local save ends
            // at the failure toast, while confirm still hands the cache file on below.
            FileUtils.copy(FileInputStream(cacheFile), contentResolver.openOutputStream(savedUri))
        } catch (e: IOException) {
            ToastUtils.showToast(this, getString(R.string.tip_local_save_failed))
            if (isLocalSave) return
        }
        // cacheFile is still null only when getCacheFiles itself threw. In that case confirm stops
        // after the toast.
        cacheFile?.let {
            if (isLocalSave) {
                ToastUtils.showToast(this, String.format(getString(R.string.local_save_format), pathFolder))
                if (option.isContinuousCapture) {
                    onResetCamera()
                }
            } else {
                onResultProcess(it)
            }
        }
    }

    /**
     * With no listener registered, the image picker is used and the first item's path is taken.
     * With a listener, its suspend result is awaited on the main scope; if the listener is gone by
     * then, the null path ends in the decode-failed toast.
     */
    private fun onGallerySel() {
        when (EventListenerManager.instance.onGallerySelListener) {
            null -> {
                pickMedia(SelectMimeType.ofImage()) {
                    onFileSelected(it.first().path)
                }
            }
            else -> scope.launch {
                val path = EventListenerManager.instance.onGallerySelListener?.onGallerySel()
                onFileSelected(path)
            }
        }
    }

    /**
     * Content URIs are converted to a file through FileUtils, and other strings are treated as
     * file paths. A null or empty path, or a failed conversion, shows the decode-failed toast.
     */
    private fun onFileSelected(path: String?) {
        path?.takeIf { it.isNotEmpty() }?.let {
            val file = when {
                PictureMimeType.isContent(it) -> {
                    FileUtils.fileFromUri(this, Uri.parse(it))
                }
                else -> File(it)
            }
            file?.let {
                galleryFile = file
                isGalleryPreview = true
                onPreviewImage(galleryFile)
            } ?: ToastUtils.showToast(this, getString(R.string.tip_img_decode_failed))
        } ?: ToastUtils.showToast(this, getString(R.string.tip_img_decode_failed))
    }

    private fun getCacheFiles(context: AppCompatActivity, resultImg: Bitmap?): File {
        // Every save reuses the same temp.jpg, so each capture overwrites the file handed out for
        // the one before.
        val cacheFile = File(cacheDir.absolutePath, "temp.jpg")
        FileUtils.saveBitmap(resultImg, cacheFile)
        lngLat?.let {
            ImageUtils.writeExif(context, cacheFile, it.toTypedArray(), address)
        }
        return cacheFile
    }

    /**
     * Waits up to 15 s for the location listener. On success it shows the coordinates and address
     * and enters TAKING. A null listener or null result still enters TAKING, with no location
     * shown. On timeout it always toasts, but enters TAKING only when location is not forced.
     */
    private fun refreshLocation() {
        scope.launch {
            try {
                withTimeout(15000L) {
                    EventListenerManager.instance.locationListener?.onLocationFinished()
                        ?.let { data ->
                            lngLat = doubleArrayOf(data.longitude, data.latitude)
                            mBinding.lgtdLttdIv.isVisible = true
                            mBinding.lgtdLttdTv.apply {
                                // Six decimals, longitude first, for example
                                // "116.397128,39.916527".
                                text = String.format(
                                    Locale.getDefault(),
                                    "%.6f,%.6f",
                                    lngLat!![0],
                                    lngLat!![1]
                                )
                                isVisible = true
                            }
                            address = data.formatAddress
                            mBinding.addressIv.isVisible = true
                            mBinding.addressTv.apply {
                                text = address
                                isVisible = true
                            }
                        }
                    onStateChange(ViewState.TAKING)
                }
            } catch (e: TimeoutCancellationException) {
                ToastUtils.showToast(this@CameraXActivity, getString(R.string.tip_location_failed))
                if (!option.isForceLocationMask) {
                    onStateChange(ViewState.TAKING)
                }
            }
        }
    }

    private fun takePhoto() {
        // The AUTO flash mode lights the torch only when the analyzer last reported a dark frame.
        // The 1 s wait, which leaves the main thread free, gives the preview time to show the lit
        // scene before the bitmap is read.
        val isFlashAutoOpen = imageCapture.flashMode == ImageCapture.FLASH_MODE_AUTO && isEnvironmentDark
        // Starting UNDISPATCHED means that without the torch the preview frame is grabbed within
        // the click itself. The photo is the PreviewView bitmap at view resolution, not an
        // ImageCapture output.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            if (isFlashAutoOpen) {
                cameraControl.enableTorch(true)
                delay(1000L)
            }
            resultImg = ImageUtils.createWaterMaskLeftBottom(mBinding.cameraPv.bitmap, ImageUtils.bitmapFromView(mBinding.maskCl))
            onPreviewImage(resultImg)
            if (isFlashAutoOpen) {
                cameraControl.enableTorch(false)
            }
        }
    }

    private fun onPreviewImage(img: Any?) {
        // Both memory and disk caching are skipped, so each load reads the current bitmap or file.
        // The source may be either a Bitmap or a File.
        Glide.with(this)
            .load(img)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(mBinding.resultIv)
        onStateChange(ViewState.PREVIEW)
        // Gallery images cannot be saved locally again. The button is disabled and shown at half
        // opacity for them.
        mBinding.localBt.isEnabled = !isGalleryPreview
        mBinding.localBt.alpha = if (isGalleryPreview) 0.5f else 1.0f
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor, so use-case setup and binding stay on the UI
        // thread.
        cameraProviderFuture.addListener({
            cameraProvider = cameraProviderFuture.get()
            initPreview()
            initCameraSelector()
            initImageAnalysis()
            bindCamera()
        }, ContextCompat.getMainExecutor(this))
    }

    private fun initPreview() {
        val outMetrics = DisplayMetrics().also { windowManager.defaultDisplay.getRealMetrics(it) }
        // Preview and capture share one selector. Its ratio comes from the full screen size, with
        // CameraX falling back automatically when that ratio is unavailable.
        val screenAspectRatio = aspectRatio(outMetrics.widthPixels, outMetrics.heightPixels)
        val resolutionSelector = ResolutionSelector.Builder()
            .setAspectRatioStrategy(
                AspectRatioStrategy(
                    screenAspectRatio,
                    AspectRatioStrategy.FALLBACK_RULE_AUTO
                )
            )
            .build()
        val rotation = mBinding.cameraPv.display.rotation
        preview = Preview.Builder()
            .setResolutionSelector(resolutionSelector)
            .setTargetRotation(rotation)
            .build().also {
                it.setSurfaceProvider(mBinding.cameraPv.surfaceProvider)
            }
        imageCapture = ImageCapture.Builder()
            .setFlashMode(ImageCapture.FLASH_MODE_AUTO)
            .setResolutionSelector(resolutionSelector)
            .setTargetRotation(rotation)
            .build()
    }

    private fun initCameraSelector() {
        cameraSelector = CameraSelector.Builder()
            .requireLensFacing(mCameraSelectorInt)
            .build()
    }

    private fun initImageAnalysis() {
        // Only the newest frame is kept, so a slow analyzer skips frames rather than queueing
        // them. A brightness below 40.0 marks the scene as dark.
        imageAnalysis = ImageAnalysis.Builder().setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build()
        imageAnalysis.setAnalyzer(cameraExecutor, BrightnessAnalyzer { brightness ->
            isEnvironmentDark = brightness < 40.0
        })
    }

    private fun bindCamera() {
        // Unbinding first releases the previous camera and use cases, which a lens switch
        // requires.
        cameraProvider.unbindAll()
        val camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture, imageAnalysis)
        cameraInfo = camera.cameraInfo
        cameraControl = camera.cameraControl
        // The touch listener needs cameraControl and cameraInfo, which exist only after a bind,
        // and follows each rebind to the new camera.
        onSetTouchListener()
    }

    private fun onResultProcess(cacheFile: File) {
        onStateChange(ViewState.PROCESSING)
        scope.launch {
            // Only an explicit false from the listener counts as failure, and it returns to
            // PREVIEW so the user can retry. A missing listener counts as success, which leads to
            // resetting for continuous capture or finishing.
            val isDealFailed = EventListenerManager.instance.onUpLoadListener?.onProcessed(cacheFile) == false
            when {
                isDealFailed -> onStateChange(ViewState.PREVIEW)
                option.isContinuousCapture -> {
                    onResetCamera()
                }
                else -> {
                    finish()
                }
            }
        }
    }

    private fun onSetTouchListener() {
        // Replaces the PreviewView's touch listener with one built from the current camera's
        // control, metering factory and zoom state.
        mBinding.cameraPv.setOnTouchListener(
            CameraTouchManager(
                this,
                mBinding.focusView,
                cameraControl,
                mBinding.cameraPv.meteringPointFactory,
                cameraInfo.zoomState
            )
        )
    }

    private fun onFontSet() {
        // Loads the font asset and applies it to every text view in the overlay.
        val typeFace = Typeface.createFromAsset(assets, "font_fzss.ttf")
        mBinding.titleTv.typeface = typeFace
        mBinding.lgtdLttdTv.typeface = typeFace
        mBinding.addressTv.typeface = typeFace
        mBinding.timeTv.typeface = typeFace
        mBinding.weatherTv.typeface = typeFace
    }

    /**
     * 比例计算
     */
    private fun aspectRatio(width: Int, height: Int): Int {
        // Dividing the long side by the short side makes orientation irrelevant, and a tie picks
        // 4:3. For example, 1080×2400 gives 2.22, which picks 16:9 when the constants are 1.33 and
        // 1.78.
        val previewRatio = max(width, height).toDouble() / min(width, height)
        if (abs(previewRatio - RATIO_4_3_VALUE) <= abs(previewRatio - RATIO_16_9_VALUE)) {
            return AspectRatio.RATIO_4_3
        }
        return AspectRatio.RATIO_16_9
    }

    /**
     * 状态改变
     */
    fun onStateChange(viewState: ViewState) {
        // The spinner shows during LOCATING and PROCESSING. The camera and overlay show only
        // during TAKING and LOCATING. The result image stays visible under the spinner while
        // PROCESSING. Buttons use INVISIBLE instead of GONE, so the layout does not shift between
        // states.
        mBinding.loadingPb.visibility = if (viewState == ViewState.LOCATING || viewState == ViewState.PROCESSING) View.VISIBLE else View.INVISIBLE
        mBinding.takeIb.visibility = if (viewState == ViewState.TAKING) View.VISIBLE else View.INVISIBLE
        mBinding.maskCl.isVisible = viewState == ViewState.TAKING || viewState == ViewState.LOCATING
        mBinding.cameraPv.isVisible = viewState == ViewState.TAKING || viewState == ViewState.LOCATING
        mBinding.flashIb.isVisible = viewState == ViewState.TAKING
        mBinding.changeIb.isVisible = viewState == ViewState.TAKING
        mBinding.resultIv.isVisible = viewState == ViewState.PREVIEW || viewState == ViewState.PROCESSING
        mBinding.cancelIb.visibility = if (viewState == ViewState.PREVIEW) View.VISIBLE else View.INVISIBLE
        mBinding.localBt.visibility = if (viewState == ViewState.PREVIEW) View.VISIBLE else View.INVISIBLE
        mBinding.confirmIb.visibility = if (viewState == ViewState.PREVIEW) View.VISIBLE else View.INVISIBLE
    }

    override fun onDestroy() {
        // The analyzer executor, clock timer and coroutines are stopped before the activity is
        // torn down.
        cameraExecutor.shutdown()
        preciseTimer?.shutDown()
        scope.cancel()
        super.onDestroy()
    }
}
