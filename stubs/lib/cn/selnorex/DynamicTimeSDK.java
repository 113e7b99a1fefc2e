// Stand-in for the watch-hand detection SDK (cn.selnorex.DynamicTimeSDK), which no registry
// serves. The real SDK reads the watch's hands from a camera frame; this one only finds the red
// mark on the minute hand in the frame at <external storage>/src.jpg and reports its angle for
// both hands.
package cn.selnorex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import cn.selnorex.interfaces.ResultCallBack;

public final class DynamicTimeSDK {
    private static final int RESULT_NO_RED_DOT = -2;
    private static final int RESULT_SUCCESS = 2;
    private static Context context;
    private static int[] params = new int[0];

    private DynamicTimeSDK() {
    }

    public static void initDynamicTime(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public static void setParam(int[] p) {
        params = p == null ? new int[0] : p.clone();
    }

    /** Looks at the frame the caller saved and answers on callBack. */
    public static void startDynamicTime(int pointerType, ResultCallBack callBack) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/src.jpg";
        Bitmap frame = BitmapFactory.decodeFile(path);
        if (frame == null) {
            callBack.onResult(RESULT_NO_RED_DOT, null);
            return;
        }
        long sumX = 0;
        long sumY = 0;
        int count = 0;
        for (int y = 0; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                int c = frame.getPixel(x, y);
                if (Color.red(c) > 150 && Color.green(c) < 90 && Color.blue(c) < 90) {
                    sumX += x;
                    sumY += y;
                    count++;
                }
            }
        }
        if (count == 0) {
            callBack.onResult(RESULT_NO_RED_DOT, null);
            return;
        }
        double dx = (double) sumX / count - frame.getWidth() / 2.0;
        double dy = frame.getHeight() / 2.0 - (double) sumY / count;
        // clockwise from 12 o'clock
        double angle = (Math.toDegrees(Math.atan2(dx, dy)) + 360) % 360;
        callBack.onResult(RESULT_SUCCESS, new Object[]{angle, angle});
    }
}
