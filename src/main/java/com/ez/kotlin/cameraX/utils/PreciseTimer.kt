package com.ez.kotlin.cameraX.utils

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * Runs an action on the main thread after a delay and then every period. Each run is scheduled
 * from the start time, not from the previous run, so the period does not drift.
 */
class PreciseTimer {
    private val handler = Handler(Looper.getMainLooper())

    fun startMultiTimer(delay: Long, period: Long, action: () -> Unit) {
        var next = SystemClock.uptimeMillis() + delay
        handler.postAtTime(object : Runnable {
            override fun run() {
                action()
                next += period
                handler.postAtTime(this, next)
            }
        }, next)
    }

    fun shutDown() {
        handler.removeCallbacksAndMessages(null)
    }
}
