/*
 * Holds one lazily created, synchronized shared instance with nullable listener slots for upload
 * results, location and gallery selection.
 */
package com.ez.kotlin.cameraX.listener

import kotlin.LazyThreadSafetyMode

class EventListenerManager {

    var onUpLoadListener: OnResultProcessListener? = null

    var locationListener: OnLocationFinished? = null

    var onGallerySelListener: OnGallerySelListener? = null


    companion object {
        val instance: EventListenerManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            EventListenerManager()
        }
    }
}
