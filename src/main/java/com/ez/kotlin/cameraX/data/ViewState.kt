/*
 * Four capture stages; their declaration order sets each ordinal.
 */
package com.ez.kotlin.cameraX.data

public enum class ViewState {
    /**
     * 拍照前的定位状态
     */
    LOCATING,

    /**
     * 取景中
     */
    PREVIEW,

    /**
     * 正在拍照中
     */
    TAKING,

    /**
     * 处理结果中
     */
    PROCESSING
}
