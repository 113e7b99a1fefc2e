package cn.selnorex.presenter.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/** Bitmaps for the screens and the watch faces. */
public class ImageUtil {

    public static Bitmap returnBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /** The image file, or null when it can't be read. */
    public static Bitmap getBitmapByImagePath(String path) {
        return path == null || !new File(path).isFile() ? null : BitmapFactory.decodeFile(path);
    }

    /** The image file scaled to width x height, or null when it can't be read. */
    public static Bitmap getBitmap(String path, int width, int height) {
        return getBitmap(getBitmapByImagePath(path), width, height);
    }

    public static Bitmap getBitmap(Bitmap bitmap, int width, int height) {
        return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** What the view shows, drawn into a bitmap; null before it has been laid out. */
    public static Bitmap getBitmap(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap big2Small(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return bitmap != null && saveBitmapToImage(bitmap, path, Bitmap.CompressFormat.PNG, 100);
    }

    public static boolean saveBitmapToImage(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        File parent = new File(path).getParentFile();
        if (parent != null) parent.mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(format, quality, out);
        } catch (Exception e) {
            LogUtil.e("ImageUtil", "saveBitmapToImage " + path + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * The width x height pixels as 16-bit colours for the watch: 5 bits of red and blue, greenBits
     * (5 or 6) of green, two bytes a pixel, little-endian unless bigEndian.
     */
    public static byte[] rgb888ToRGB555(Bitmap bitmap, int width, int height, boolean bigEndian, int greenBits) {
        Bitmap scaled = bitmap.getWidth() == width && bitmap.getHeight() == height ? bitmap : Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] bytes = new byte[pixels.length * 2];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int value = (((p >> 19) & 0x1F) << (5 + greenBits))
                    | (((p >> (16 - greenBits)) & ((1 << greenBits) - 1)) << 5)
                    | ((p >> 3) & 0x1F);
            bytes[2 * i] = (byte) (bigEndian ? value >> 8 : value);
            bytes[2 * i + 1] = (byte) (bigEndian ? value : value >> 8);
        }
        return bytes;
    }

    /** The big (bigWidth) then the small (smallWidth) face of the image, in RGB565; null when it can't be read. */
    public static byte[] getImageByteArrayEx(String path, int bigWidth, int smallWidth) {
        Bitmap big = getBitmap(path, bigWidth, bigWidth);
        if (big == null) return null;
        byte[] bigBytes = rgb888ToRGB555(big, bigWidth, bigWidth, false, 6);
        byte[] smallBytes = rgb888ToRGB555(big2Small(big, smallWidth * 1.0f / bigWidth), smallWidth, smallWidth, false, 6);
        byte[] both = new byte[bigBytes.length + smallBytes.length];
        System.arraycopy(bigBytes, 0, both, 0, bigBytes.length);
        System.arraycopy(smallBytes, 0, both, bigBytes.length, smallBytes.length);
        return both;
    }
}
