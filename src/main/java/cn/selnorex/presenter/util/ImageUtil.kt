package cn.selnorex.presenter.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.view.View
import java.io.File
import java.io.FileOutputStream

/** Bitmaps for the screens and the watch faces. */
object ImageUtil {
    @JvmStatic
    fun returnBitmap(context: Context, resId: Int): Bitmap = BitmapFactory.decodeResource(context.resources, resId)

    @JvmStatic
    fun getBitmapByImagePath(path: String?): Bitmap? = if (path == null || !File(path).isFile) null else BitmapFactory.decodeFile(path)

    /** The image file scaled to width x height, or null when it can't be read. */
    @JvmStatic
    fun getBitmap(path: String, width: Int, height: Int): Bitmap? = getBitmap(getBitmapByImagePath(path), width, height)

    @JvmStatic
    fun getBitmap(bitmap: Bitmap?, width: Int, height: Int): Bitmap? =
            if (bitmap == null) null else Bitmap.createScaledBitmap(bitmap, width, height, true)

    /** What the view shows, drawn into a bitmap; null before it has been laid out. */
    @JvmStatic
    fun getBitmap(view: View): Bitmap? {
        if (view.width <= 0 || view.height <= 0) return null
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    @JvmStatic
    fun big2Small(bitmap: Bitmap, scale: Float): Bitmap {
        val matrix = Matrix()
        matrix.postScale(scale, scale)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    @JvmStatic
    fun saveBitmap(bitmap: Bitmap?, path: String) = bitmap != null && saveBitmapToImage(bitmap, path, Bitmap.CompressFormat.PNG, 100)

    @JvmStatic
    fun saveBitmapToImage(bitmap: Bitmap, path: String, format: Bitmap.CompressFormat, quality: Int): Boolean {
        File(path).parentFile?.mkdirs()
        return try {
            FileOutputStream(path).use { bitmap.compress(format, quality, it) }
        } catch (e: Exception) {
            LogUtil.e("ImageUtil", "saveBitmapToImage $path: ${e.message}")
            false
        }
    }

    /**
     * The width x height pixels as 16-bit colours for the watch: 5 bits of red and blue, greenBits
     * (5 or 6) of green, two bytes a pixel, little-endian unless bigEndian.
     */
    @JvmStatic
    fun rgb888ToRGB555(bitmap: Bitmap, width: Int, height: Int, bigEndian: Boolean, greenBits: Int): ByteArray {
        val scaled = if (bitmap.width == width && bitmap.height == height) bitmap else Bitmap.createScaledBitmap(bitmap, width, height, true)
        val pixels = IntArray(width * height)
        scaled.getPixels(pixels, 0, width, 0, 0, width, height)
        val bytes = ByteArray(pixels.size * 2)
        for (i in pixels.indices) {
            val p = pixels[i]
            val value = (((p shr 19) and 0x1F) shl (5 + greenBits)) or
                    (((p shr (16 - greenBits)) and ((1 shl greenBits) - 1)) shl 5) or ((p shr 3) and 0x1F)
            bytes[2 * i] = (if (bigEndian) value shr 8 else value).toByte()
            bytes[2 * i + 1] = (if (bigEndian) value else value shr 8).toByte()
        }
        return bytes
    }

    /** The big (bigWidth) then the small (smallWidth) face of the image, in RGB565; null when it can't be read. */
    @JvmStatic
    fun getImageByteArrayEx(path: String, bigWidth: Int, smallWidth: Int): ByteArray? {
        val big = getBitmap(path, bigWidth, bigWidth) ?: return null
        return rgb888ToRGB555(big, bigWidth, bigWidth, false, 6) +
                rgb888ToRGB555(big2Small(big, smallWidth * 1.0f / bigWidth), smallWidth, smallWidth, false, 6)
    }
}
