/*
 * Declares one suspending callback that returns a String for gallery selection.
 */
package com.ez.kotlin.cameraX.listener

interface OnGallerySelListener {

    /**
     * 从图库选卡
     */
    suspend fun onGallerySel():String
}
