// Stand-in for EToast2's EToastUtils (EToast2 is not served by any registry here): Android's own Toast shows.
package com.mic.etoast2;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** App-wide toasts: init keeps the application, show puts a short toast on screen from any thread. */
public class EToastUtils {
    private static Application application;

    private EToastUtils() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static void show(CharSequence text) {
        if (application == null) {
            throw new IllegalStateException("EToastUtils.init(Application) was not called");
        }
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(application, text, Toast.LENGTH_SHORT).show());
    }
}
