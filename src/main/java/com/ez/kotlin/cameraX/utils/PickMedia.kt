/*
 * Opens the PictureSelector gallery from an Activity for a single pick and passes the picked list
 * to a Kotlin callback, with Glide doing all of the picker's image loading. pickMedia builds the
 * selector in one chain: a gallery of the given MIME type, GlideEngine as the image engine, single
 * selection, and a result listener that forwards onResult and ignores onCancel. GlideEngine holds
 * no state, and each of its loads starts a new Glide request bound to the context it is passed.
 */
package com.ez.kotlin.cameraX.utils

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener

/**
 * Opens the picker for one item of [mimeType] and hands the picked list to [callback]. Nothing is
 * called when the user cancels.
 */
fun Activity.pickMedia(mimeType: Int, callback: (ArrayList<LocalMedia>) -> Unit) {
    PictureSelector.create(this)
        .openGallery(mimeType)
        .setImageEngine(GlideEngine)
        .setSelectionMode(SelectModeConfig.SINGLE)
        .forResult(object : OnResultCallbackListener<LocalMedia> {
            override fun onResult(result: ArrayList<LocalMedia>) = callback(result)

            override fun onCancel() {}
        })
}

/**
 * The picker loads its thumbnails and previews through Glide, the project's image loader.
 */
private object GlideEngine : ImageEngine {
    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    override fun loadImage(context: Context, imageView: ImageView, url: String, maxWidth: Int, maxHeight: Int) {
        // override fixes the decoded size at maxWidth by maxHeight, so a large original is not
        // decoded at full resolution for a small view.
        Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView)
    }

    /**
     * Album covers reuse the grid loader, so they are centre-cropped like the grid cells.
     */
    override fun loadAlbumCover(context: Context, url: String, imageView: ImageView) = loadGridImage(context, url, imageView)

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).centerCrop().into(imageView)
    }

    override fun pauseRequests(context: Context) {
        Glide.with(context).pauseRequests()
    }

    override fun resumeRequests(context: Context) {
        Glide.with(context).resumeRequests()
    }
}
