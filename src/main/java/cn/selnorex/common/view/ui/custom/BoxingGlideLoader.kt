package cn.selnorex.common.view.ui.custom

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bilibili.boxing.loader.IBoxingCallback
import com.bilibili.boxing.loader.IBoxingMediaLoader
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import java.io.File

/**
 * Loads the album picker's pictures with Glide: thumbnails center-cropped to the cell, the raw
 * picture fitted to the given size, with the result reported to Boxing's callback.
 */
class BoxingGlideLoader : IBoxingMediaLoader {

    override fun displayThumbnail(img: ImageView, absPath: String, width: Int, height: Int) {
        Glide.with(img.context).load(File(absPath))
                .apply(RequestOptions().centerCrop().override(width, height))
                .into(img)
    }

    override fun displayRaw(img: ImageView, absPath: String, width: Int, height: Int, callback: IBoxingCallback?) {
        var request = Glide.with(img.context).load(File(absPath))
        if (width > 0 && height > 0) {
            request = request.apply(RequestOptions().override(width, height))
        }
        request.listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                callback?.onFail(e ?: Exception(absPath))
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?,
                                         dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                callback?.onSuccess()
                return false
            }
        }).into(img)
    }
}
