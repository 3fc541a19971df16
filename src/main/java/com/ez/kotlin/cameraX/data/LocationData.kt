package com.ez.kotlin.cameraX.data

/**
 * A location for the watermark and the EXIF: degrees, and the address as the host formats it.
 */
data class LocationData(
    val longitude: Double,
    val latitude: Double,
    val formatAddress: String? = null,
)
