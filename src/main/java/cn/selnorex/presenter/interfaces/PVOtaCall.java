package cn.selnorex.presenter.interfaces;

import cn.selnorex.ota.interfaces.IUpdateProgressCallBack;

/** Firmware and watch-face image updates, as the update and watch-face screens start them. */
public interface PVOtaCall {
    /** Nordic channel: firmware (nordicPath) and the touch panel, heart rate, free scale and picture images. */
    void update(String dfuName, String touchPanelPath, String heartRatePath, String freeScalePath, String picturePath,
                String reserve, String nordicPath, IUpdateProgressCallBack progressCallBack, PVBluetoothCallback bluetoothCallback);

    /** Apollo channel: firmware (apolloPath), touch panel, heart rate and picture images. */
    void updateApollo(String dfuName, String touchPanelPath, String heartRatePath, String[] picturePathArray,
                      String reserve, String apolloPath, IUpdateProgressCallBack progressCallBack, PVBluetoothCallback bluetoothCallback);

    /** A custom watch face image to the address and under the 8-byte name the watch gave. */
    void updateImage(String dfuName, byte[] address, byte[] image, byte[] name, IUpdateProgressCallBack progressCallBack);

    void clearCallback();
}
