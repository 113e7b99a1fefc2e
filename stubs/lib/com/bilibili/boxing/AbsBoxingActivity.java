// Stand-in for Boxing's picker activity (Boxing is not served by any registry here): Android's own album picker picks.
package com.bilibili.boxing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The picker that Boxing starts: it asks Android's album picker for one image, copies the picked
 * image into the app's cache, shows it through BoxingMediaLoader and returns it as an ImageMedia,
 * which Boxing.getResult reads. A cancel returns RESULT_CANCELED.
 */
public abstract class AbsBoxingActivity extends Activity {
    private static final String TAG = "Boxing";
    private static final int REQUEST_PICK = 1;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BoxingConfig config = (BoxingConfig) getIntent().getSerializableExtra(Boxing.EXTRA_CONFIG);
        imageView = new ImageView(this);
        if (config != null && config.getMediaPlaceHolderRes() != 0) {
            imageView.setImageResource(config.getMediaPlaceHolderRes());
        }
        setContentView(imageView);
        if (savedInstanceState == null) {
            pick();
        }
    }

    private void pick() {
        try {
            startActivityForResult(new Intent(Intent.ACTION_PICK)
                    .setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            try {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                        .addCategory(Intent.CATEGORY_OPENABLE), REQUEST_PICK);
            } catch (ActivityNotFoundException none) {
                Log.w(TAG, "no app picks images");
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        String path = resultCode == RESULT_OK && data != null && data.getData() != null ? toFile(data.getData()) : null;
        if (path == null) {
            setResult(RESULT_CANCELED);
        } else {
            BoxingMediaLoader.getInstance().displayThumbnail(imageView, path, imageView.getWidth(), imageView.getHeight());
            ArrayList<BaseMedia> result = new ArrayList<>();
            result.add(new ImageMedia(path));
            setResult(RESULT_OK, new Intent().putExtra(Boxing.EXTRA_RESULT, result));
        }
        finish();
    }

    /** The path of a picked file uri, or of a copy of a picked content uri; null if it can't be read. */
    private String toFile(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File dir = new File(getCacheDir(), "boxing");
        File file = new File(dir, "pick_" + System.currentTimeMillis());
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            if (in == null || (!dir.isDirectory() && !dir.mkdirs())) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            return file.getPath();
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "can't read " + uri + ": " + e);
            return null;
        }
    }
}
