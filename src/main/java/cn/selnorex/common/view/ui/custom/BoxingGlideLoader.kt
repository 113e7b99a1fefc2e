package cn.selnorex.common.view.ui.custom

import android.widget.ImageView
import com.bilibili.boxing.loader.IBoxingMediaLoader
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.io.File

/** Loads the album picker's thumbnails with Glide, center-cropped to the cell. */
class BoxingGlideLoader : IBoxingMediaLoader {

    override fun displayThumbnail(img: ImageView, absPath: String, width: Int, height: Int) {
        Glide.with(img.context).load(File(absPath))
                .apply(RequestOptions().centerCrop().override(width, height))
                .into(img)
    }
}
