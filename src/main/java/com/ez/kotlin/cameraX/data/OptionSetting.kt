/*
 * Mutable data class of camera screen options; by default there is no title, folder or mask
 * drawable, the description is empty, all flags are off and title commands are shown.
 */
package com.ez.kotlin.cameraX.data

import androidx.annotation.DrawableRes

data class OptionSetting(
    var titleName: String? = null,
    var folderName: String? = null,
    var imageDescription: String? = "",
    var isGalleryEnable: Boolean = false,
    var isContinuousCapture:Boolean = false,
    var isLocationMask: Boolean = false,
    var isForceLocationMask: Boolean = false,
    @DrawableRes var maskBg: Int? = null,
    /**
     * 是否显示顶部操作按钮
     */
    var isShowTitleCommand: Boolean = true,
) {
}
