// Stand-in for Fresco's ImagePipeline (Fresco's native code keeps it from running under Robolectric; see README): Android's BitmapFactory decodes.
package com.facebook.imagepipeline.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches images from files, content and app resources (res:///id, res://package/id) and the
 * network (http, https; kept in a disk cache), decodes them and keeps the bitmaps in a memory cache.
 */
public class ImagePipeline {
    /**
     * Unlike Fresco's pipeline, whose fetches return a DataSource, this one reports each result
     * through a Callback tagged with the caller's generation number, and keeps decoded bitmaps in
     * an LruCache of up to an eighth of the heap.
     */
    private static final String TAG = "ImagePipeline";

    /** Gets the drawable of a request, or null when it could not be loaded; on the main thread. */
    public interface Callback {
        void onResult(int requestGeneration, Drawable drawable);
    }

    private final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    private final ExecutorService executor = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "ImagePipeline");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile File diskCacheDir;

    /**
     * A res uri or a memory-cache hit calls back at once on the calling thread, before this
     * returns, unlike Fresco's asynchronous data sources; anything else is read and decoded on one
     * of two daemon threads and called back on the main thread.
     */
    public void fetchDecodedImage(Context context, ImageRequest request, int generation, Callback callback) {
        Uri uri = request.getSourceUri();
        if ("res".equals(uri.getScheme())) {
            callback.onResult(generation, loadResource(context, uri));
            return;
        }
        if (diskCacheDir == null) {
            diskCacheDir = new File(context.getCacheDir(), "image_pipeline");
        }
        String key = memoryKey(uri, request.getResizeOptions());
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            callback.onResult(generation, new BitmapDrawable(context.getResources(), cached));
            return;
        }
        Context appContext = context.getApplicationContext();
        executor.execute(() -> {
            Bitmap bitmap = null;
            try {
                bitmap = decode(readBytes(appContext, uri), request.getResizeOptions());
                if (bitmap != null) {
                    memoryCache.put(key, bitmap);
                }
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "can't load " + uri + ": " + e);
            }
            Drawable drawable = bitmap != null ? new BitmapDrawable(appContext.getResources(), bitmap) : null;
            mainHandler.post(() -> callback.onResult(generation, drawable));
        });
    }

    public void evictFromMemoryCache(Uri uri) {
        String prefix = uri + "#";
        for (String key : memoryCache.snapshot().keySet()) {
            if (key.startsWith(prefix)) {
                memoryCache.remove(key);
            }
        }
    }

    public void evictFromDiskCache(Uri uri) {
        // Until a fetch that is not a res uri has set the cache folder, this removes nothing,
        // whereas Fresco clears the uri from its disk cache at any time.
        if (diskCacheDir != null) {
            File file = diskCacheFile(uri);
            if (file.exists() && !file.delete()) {
                Log.w(TAG, "can't delete " + file);
            }
        }
    }

    public void evictFromCache(Uri uri) {
        evictFromMemoryCache(uri);
        evictFromDiskCache(uri);
    }

    private static String memoryKey(Uri uri, ResizeOptions resizeOptions) {
        return uri + "#" + (resizeOptions != null ? resizeOptions.width + "x" + resizeOptions.height : "");
    }

    private File diskCacheFile(Uri uri) {
        return new File(diskCacheDir, Integer.toHexString(uri.toString().hashCode()) + "_" + uri.toString().length());
    }

    private static Drawable loadResource(Context context, Uri uri) {
        try {
            return context.getResources().getDrawable(Integer.parseInt(uri.getLastPathSegment()));
        } catch (RuntimeException e) {
            Log.w(TAG, "no resource for " + uri + ": " + e);
            return null;
        }
    }

    private byte[] readBytes(Context context, Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return read(new FileInputStream(uri.getPath()));
        }
        if ("http".equals(scheme) || "https".equals(scheme)) {
            File file = diskCacheFile(uri);
            if (!file.exists()) {
                download(uri, file);
            }
            return read(new FileInputStream(file));
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("no content at " + uri);
        }
        return read(in);
    }

    private static void download(Uri uri, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("can't create " + parent);
            }
            File partial = new File(file.getPath() + ".part");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                copy(in, out);
            }
            if (!partial.renameTo(file)) {
                throw new IOException("can't write " + file);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(input, out);
            return out.toByteArray();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    /** Decodes with BitmapFactory, sampled down by powers of two while both sides stay at least the asked size. */
    private static Bitmap decode(byte[] data, ResizeOptions resizeOptions) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (resizeOptions != null && resizeOptions.width > 0 && resizeOptions.height > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= resizeOptions.width
                    && options.outHeight / (sampleSize * 2) >= resizeOptions.height) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
