/*
 * Turns touches on a preview into camera control. A pinch multiplies the current zoom ratio. A
 * single tap starts a three-second autofocus at that point and drives the focus view from the
 * result. A double tap toggles linear zoom between 0 and 0.5. The scale detector sees every event
 * first, and the gesture detector gets events only while no pinch is in progress. A long press is
 * caught but does nothing.
 */
package com.ez.kotlin.cameraX.listener

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.camera.core.CameraControl
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.MeteringPointFactory
import androidx.camera.core.ZoomState
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import com.ez.kotlin.cameraX.FocusImageView
import java.util.concurrent.TimeUnit

class CameraTouchManager(
    val context: Context,
    val focusView: FocusImageView,
    val cameraControl: CameraControl,
    val factory: MeteringPointFactory,
    val zoomState: LiveData<ZoomState>
) : View.OnTouchListener {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        mScaleGestureDetector.onTouchEvent(event)
        // Holding back the tap detector during a pinch keeps two-finger gestures from also firing
        // taps or double taps.
        if (!mScaleGestureDetector.isInProgress) {
            mGestureDetector.onTouchEvent(event)
        }
        // Returning true claims the whole touch sequence, so later move and up events keep
        // arriving.
        return true
    }

    var onScaleGestureListener: ScaleGestureDetector.OnScaleGestureListener = object :
        ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            zoom(detector.scaleFactor)
            return true
        }
    }

    var onGestureListener: GestureDetector.SimpleOnGestureListener =
        object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(
                e1: MotionEvent?,
                e2: MotionEvent,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                // Flings are consumed with no effect.
                return true
            }

            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                //单击
                click(e.x, e.y)
                return true
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                //双击
                doubleClick(e.x, e.y)
                return true
            }

            override fun onLongPress(e: MotionEvent) {
                longClick(e.x, e.y)
            }
        }

    /**
     * These must stay below the listener properties: initializers run in declaration order, so
     * moving them up would pass null listeners.
     */
    private val mGestureDetector = GestureDetector(context, onGestureListener)
    private val mScaleGestureDetector = ScaleGestureDetector(context, onScaleGestureListener)

    /**
     * 缩放
     * @param delta 比例
     */
    fun zoom(delta: Float) {
        // With no zoom state yet the pinch is ignored; scaleFactor is the change since the last
        // event, so ratio 2.0 times factor 1.1 requests 2.2.
        zoomState.value?.let {
            cameraControl.setZoomRatio(it.zoomRatio * delta)
        }
    }


    /**
     * 单击
     * @param x 坐标
     * @param y 坐标
     */
    fun click(x: Float, y: Float) {
        // The factory maps view coordinates to a metering point, and FLAG_AF limits the action to
        // autofocus.
        val point = factory.createPoint(x, y)
        val action = FocusMeteringAction.Builder(point, FocusMeteringAction.FLAG_AF)
            .setAutoCancelDuration(3, TimeUnit.SECONDS)  // 3秒后自动恢复对焦
            .build()
        focusView.startFocus(Point(x.toInt(), y.toInt()))
        val future = cameraControl.startFocusAndMetering(action)
        // The result is handled on the main thread so the focus view can be updated; a failed or
        // cancelled request shows as a failed focus.
        future.addListener({
            try {
                val result = future.get()
                if (result.isFocusSuccessful) {
                    focusView.onFocusSuccess()
                } else {
                    focusView.onFocusFailed()
                }
            } catch (e: Exception) {
                focusView.onFocusFailed()
            }
        }, ContextCompat.getMainExecutor(context))
    }

    /**
     * 双击事件
     * @param x 坐标
     * @param y 坐标
     */
    fun doubleClick(x: Float, y: Float) {
        zoomState.value?.run {
            // Any zoom above the minimum resets to linear 0; at the minimum it jumps to linear
            // 0.5, the middle of the range.
            if (zoomRatio > minZoomRatio) {
                cameraControl.setLinearZoom(0f)
            } else {
                cameraControl.setLinearZoom(.5f)
            }
        }
    }

    /**
     * 长按事件
     * @param x 坐标
     * @param y 坐标
     */
    fun longClick(x: Float, y: Float) {
    }

}
