package com.ez.kotlin.cameraX

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible

/**
 * The focus indicator on the preview: shown centred on the tapped point while focusing, then as
 * success or failure for a short time before it hides.
 */
class FocusImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    private val hide = Runnable { isVisible = false }

    fun startFocus(point: Point) {
        removeCallbacks(hide)
        x = point.x - width / 2f
        y = point.y - height / 2f
        setImageResource(R.drawable.ic_focus_focusing)
        isVisible = true
    }

    fun onFocusSuccess() = onFocusEnd(R.drawable.ic_focus_success)

    fun onFocusFailed() = onFocusEnd(R.drawable.ic_focus_failed)

    private fun onFocusEnd(resId: Int) {
        setImageResource(resId)
        removeCallbacks(hide)
        postDelayed(hide, HIDE_DELAY_MS)
    }

    companion object {
        private const val HIDE_DELAY_MS = 1000L
    }
}
