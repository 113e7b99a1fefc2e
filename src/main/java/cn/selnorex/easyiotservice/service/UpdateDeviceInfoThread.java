/*
 * Sends this watch's device record to the server through updateDevice, built from the stored IMEI,
 * watch ID and user name plus location when available. The outcome is posted to EventBus: 7 when
 * IMEI or watch ID is empty, 84 on success, 71 then 83 on result 1007, and 85 otherwise.
 */
package cn.selnorex.easyiotservice.service;

import android.text.TextUtils;

import cn.selnorex.easyiotservice.bean.LocationInfo;
import cn.selnorex.easyiotservice.bean.NBDeviceInfo;
import cn.selnorex.easyiotservice.utils.NBIotUtils;
import cn.selnorex.presenter.util.LogUtil;

import org.greenrobot.eventbus.EventBus;

public class UpdateDeviceInfoThread extends Thread {

    private static final String TAG = UpdateDeviceInfoThread.class.getSimpleName();

    private NBGlobalService mService;
    private NBSharedDataService mSharedDataService;

    public UpdateDeviceInfoThread(NBGlobalService service) {
        this.mService = service;
        this.mSharedDataService = NBSharedDataService.getInstance(mService);
    }

    @Override
    public void run() {

        String imei = mSharedDataService.getIMEI();
        String watchId = mSharedDataService.getWatchId();

        LogUtil.i(TAG, "watchID:" + watchId);

        // Both identifiers are required, and either one missing ends the run before any request.
        if (TextUtils.isEmpty(imei) || TextUtils.isEmpty(watchId)) {
            EventBus.getDefault().post(7);
            LogUtil.i(TAG, "imei号或者watchID为空");
            return;
        }

        NBDeviceInfo nbDeviceInfo = new NBDeviceInfo();
        nbDeviceInfo.setDevSerial(imei);
        // The stored user name fills both end-user fields, and the watch ID becomes the device
        // name.
        nbDeviceInfo.setEndUserInfo(mSharedDataService.getUserName());
        nbDeviceInfo.setEndUserName(mSharedDataService.getUserName());
        nbDeviceInfo.setName(watchId);

        // 如果有定位信息，带上经纬度和地址
        LocationInfo info = NBIotUtils.getLocationInfo(mService);
        // Without location info the latitude, longitude and location fields are left unset.
        if (info != null) {
            nbDeviceInfo.setLatitude(info.getLatitude());
            nbDeviceInfo.setLongitude(info.getLongtitude());
            nbDeviceInfo.setLocation(info.getAddress());
        }

        int updateResult = EasyIotNetRequestService.updateDevice(mService, nbDeviceInfo);

        if (updateResult == 0) {
            EventBus.getDefault().post(84);
        } else if (updateResult == 1007) {
            EventBus.getDefault().post(71);
            EventBus.getDefault().post(83);
        } else {
            EventBus.getDefault().post(85);
        }
    } // run
}
