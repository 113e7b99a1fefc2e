// Stand-in for BGAQRCode's QRCodeView (the served 1.1.9 lacks the Delegate member the code overrides).
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A QR code scanning view; the app scans with its own camera code and answers through this Delegate. */
public abstract class QRCodeView extends FrameLayout {

    /** What a scan reports. */
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
