/*
 * Extension functions that launch CameraXActivity. Each one stores the caller's listeners in the
 * shared EventListenerManager singleton and adjusts flags on the OptionSetting. It then serializes
 * the setting to JSON with Gson as an intent extra keyed by OptionSetting's simple class name.
 * Listeners are stored before startActivity, and each call overwrites the ones stored by earlier
 * calls.
 */
package com.ez.kotlin.cameraX.utils

import android.app.Activity
import android.content.Intent
import com.ez.kotlin.cameraX.CameraXActivity
import com.ez.kotlin.cameraX.data.OptionSetting
import com.ez.kotlin.cameraX.listener.EventListenerManager
import com.ez.kotlin.cameraX.listener.OnGallerySelListener
import com.ez.kotlin.cameraX.listener.OnLocationFinished
import com.ez.kotlin.cameraX.listener.OnResultProcessListener
import com.google.gson.Gson

/**
 * 宽高比 4:3 与 16:9 的数值
 */
const val RATIO_4_3_VALUE = 4.0 / 3.0
const val RATIO_16_9_VALUE = 16.0 / 9.0
const val TIME_FORMAT = "yyyy-MM-dd HH:mm:ss"
/**
 * Unlike TIME_FORMAT, this pattern contains no spaces or colons.
 */
const val IMG_TIME_FORMAT = "yyyyMMdd_HHmmss"

/**
 * 打开相机，需要配置 [OptionSetting] 其他参数默认/
 * [cameraEvent] 配置参数
 * [isForceLocation] 定位是否不成功，则不进行拍摄
 * [onGallerySelListener] 单击图册选取 返回
 * [locationListener] 定位 返回数据
 * [onResultProcessListener] 拍摄图片后 返回数据
 */
fun Activity.openCamera(
    cameraEvent: OptionSetting?,
    isForceLocation: Boolean = false,
    onGallerySelListener: OnGallerySelListener? = null,
    locationListener: OnLocationFinished? = null,
    onResultProcessListener: OnResultProcessListener? = null
) {
    EventListenerManager.instance.locationListener = locationListener
    EventListenerManager.instance.onUpLoadListener = onResultProcessListener
    EventListenerManager.instance.onGallerySelListener = onGallerySelListener

    // This only ever switches the gallery on; without a gallery listener, the existing value is
    // kept.
    onGallerySelListener?.let { cameraEvent?.isGalleryEnable = true }
    // Forced location needs a location listener, so passing true with a null listener still yields
    // false.
    cameraEvent?.isForceLocationMask =
        isForceLocation && null != locationListener
    ///判断是否能定位
    cameraEvent?.isLocationMask = null != locationListener

    val intent = Intent(this, CameraXActivity::class.java)
    // A null cameraEvent is serialized by Gson as the string "null".
    intent.putExtra(OptionSetting::class.simpleName, Gson().toJson(cameraEvent))
    startActivity(intent)

}
/**
 * 打开相机，不设置图册选取监听
 */
fun Activity.openCamera(optionSetting: OptionSetting?, locationListener: OnLocationFinished? = null,onResultProcessListener: OnResultProcessListener? = null) {
    // The gallery listener already held by the manager is left untouched, so one from an earlier
    // call stays in place.
    EventListenerManager.instance.locationListener = locationListener
    EventListenerManager.instance.onUpLoadListener = onResultProcessListener
    ///判断是否能定位
    optionSetting?.isLocationMask = null != locationListener

    val intent = Intent(this, CameraXActivity::class.java)
    intent.putExtra(OptionSetting::class.simpleName, Gson().toJson(optionSetting))
    startActivity(intent)

}
fun Activity.openCamera(optionSetting: OptionSetting?, onResultProcessListener: OnResultProcessListener? = null) {
    // This passes a null location listener, which sets isLocationMask to false.
    openCamera(optionSetting,null,onResultProcessListener)
}
