package com.ez.kotlin.cameraX.listener

import com.ez.kotlin.cameraX.data.LocationData

/**
 * Suspends until the host's location lookup completes; null when no location was found.
 */
interface OnLocationFinished {

    suspend fun onLocationFinished(): LocationData?
}
