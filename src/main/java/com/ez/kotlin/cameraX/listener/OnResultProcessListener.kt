/*
 * Declares one suspending callback that takes a nullable File and returns a Boolean.
 */
package com.ez.kotlin.cameraX.listener

import java.io.File

/**
 * 拍照完成提交之后回调的监听事件
 */
interface OnResultProcessListener {
    suspend fun onProcessed(file: File?): Boolean
}
