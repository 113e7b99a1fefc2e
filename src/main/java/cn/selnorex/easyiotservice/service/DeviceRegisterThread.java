/*
 * Registers the device with the IoT platform on a background thread and reports the outcome as
 * integer events on the default EventBus. The IMEI, watch ID and user name are read from shared
 * preferences and packed into an NBDeviceInfo, with location added when one is available. That
 * object is passed to EasyIotNetRequestService.registerDevice. The isBind flag selects which set
 * of event codes is posted: 80, 81 and 82 for the bind flow, otherwise 5, 6 and 7.
 */
package cn.selnorex.easyiotservice.service;

import android.text.TextUtils;

import cn.selnorex.easyiotservice.bean.LocationInfo;
import cn.selnorex.easyiotservice.bean.NBDeviceInfo;
import cn.selnorex.easyiotservice.utils.NBIotUtils;
import cn.selnorex.presenter.util.LogUtil;

import org.greenrobot.eventbus.EventBus;

public class DeviceRegisterThread extends Thread {
    private static final String TAG = DeviceRegisterThread.class.getSimpleName();
    private NBGlobalService mService;
    private NBSharedDataService mSharedDataService;
    private boolean mIsBind;

    public DeviceRegisterThread(NBGlobalService service, boolean isBind) {
        this.mService = service;
        this.mIsBind = isBind;
        this.mSharedDataService = NBSharedDataService.getInstance(service);
    }

    @Override
    public void run() {
        String imei = mSharedDataService.getIMEI();
        String sn = mSharedDataService.getWatchId();
        LogUtil.i(TAG, "watchID:" + sn);
        // Both the IMEI and the watch ID must be non-empty. Otherwise the failure event is posted
        // and no request is made.
        if (!TextUtils.isEmpty(imei) && !TextUtils.isEmpty(sn)) {
            //注册设备
            NBDeviceInfo deviceInfo = new NBDeviceInfo();
            deviceInfo.setConnectPointId("ctc-nanjing-iot-137");
            deviceInfo.setDeviceType("WNB11-A");
            deviceInfo.setDevSerial(imei);
            deviceInfo.setEndUserInfo(mSharedDataService.getUserName());
            deviceInfo.setEndUserName(mSharedDataService.getUserName());
            deviceInfo.setName(sn);
            LocationInfo locationInfo = NBIotUtils.getLocationInfo(mService);
            // Latitude, longitude and address are left unset when no location can be obtained.
            if (locationInfo != null) {
                deviceInfo.setLatitude(locationInfo.getLatitude());
                deviceInfo.setLongitude(locationInfo.getLongtitude());
                deviceInfo.setLocation(locationInfo.getAddress());
            }
            int registerResult = EasyIotNetRequestService.registerDevice(mService, deviceInfo);
            // On success, the stored flag is set so that GetLatestDeviceInfoThread stops posting
            // its registration event.
            if (registerResult == 0) {
                mSharedDataService.setDeviceRegisterSuccess(true);
                EventBus.getDefault().post(mIsBind ? 81 : 6);
            } else {
                // For result 1007, event 71 is posted before the 80 or 5 code, and the stored
                // registration flag is left unchanged.
                if (registerResult == 1007) {
                    EventBus.getDefault().post(71);
                    EventBus.getDefault().post(mIsBind ? 80 : 5);
                } else {
                    // Any other non-zero result clears the flag, so registration is treated as not
                    // done.
                    mSharedDataService.setDeviceRegisterSuccess(false);
                    EventBus.getDefault().post(mIsBind ? 82 : 7);
                }

            }
        } else {
            EventBus.getDefault().post(mIsBind ? 82 : 7);
            LogUtil.i(TAG, "imei号或者watchID为空");
        }
    }
}
