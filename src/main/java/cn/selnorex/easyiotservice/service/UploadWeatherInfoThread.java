/*
 * Sends the weather held in the static NBGlobalValue fields (city name and forecast list) to the
 * server for the stored IMEI, and records the city and send time on success. Events are posted
 * only when sIsNeedWeatherCallback is set: 32 on success, 71 then 31 on result 1007, 70 on result
 * 100223, and 33 for any other failure or missing network or data. The three globals are cleared
 * on the no-network and no-data exits, and with the flag set on every result except 1007; with the
 * flag off they keep their values after an upload.
 */
package cn.selnorex.easyiotservice.service;

import android.text.TextUtils;

import cn.selnorex.easyiotservice.data.NBGlobalValue;
import cn.selnorex.easyiotservice.utils.NBIotUtils;
import cn.selnorex.presenter.util.CommonUtil;

import org.greenrobot.eventbus.EventBus;

public class UploadWeatherInfoThread extends Thread {

    private static final String TAG = UploadWeatherInfoThread.class.getSimpleName();

    private NBGlobalService mService;
    private NBSharedDataService mSharedDataService;

    public UploadWeatherInfoThread(NBGlobalService service) {
        this.mService = service;
        this.mSharedDataService = NBSharedDataService.getInstance(mService);
    }

    @Override
    public void run() {
        boolean isConnectNet = CommonUtil.checkNetWork(mService);
        if (!isConnectNet) { // 网络不可用
            if (NBGlobalValue.sIsNeedWeatherCallback) {
                EventBus.getDefault().post(33);
            }
            resetGlobalWeatherValue();
            return;
        }

        if (TextUtils.isEmpty(NBGlobalValue.sWeatherCityName) ||
                (NBGlobalValue.sWeatehrInfos == null) ||
                (NBGlobalValue.sWeatehrInfos.size() == 0)) { // 无天气数据
            if (NBGlobalValue.sIsNeedWeatherCallback) {
                EventBus.getDefault().post(33);
            }
            resetGlobalWeatherValue();
            return;
        }

        String weatherByteString = NBIotUtils.getWeatehrByteString(NBGlobalValue.sWeatherCityName, NBGlobalValue.sWeatehrInfos);
        int updateWeatherInfoResult = EasyIotNetRequestService.uploadWeatherInfo(mService, mSharedDataService.getIMEI(), weatherByteString);

        // These are saved whatever the callback flag is, so the last city and time update even
        // when no event is posted.
        if (updateWeatherInfoResult == 0) {
            mSharedDataService.setLastWeatherCity(NBGlobalValue.sWeatherCityName);
            mSharedDataService.setLastSendWeatherTime(System.currentTimeMillis());
        }

        if (NBGlobalValue.sIsNeedWeatherCallback) {
            if (updateWeatherInfoResult == 0) {
                EventBus.getDefault().post(32);
                resetGlobalWeatherValue();
            } else if (updateWeatherInfoResult == 1007) {
                EventBus.getDefault().post(71);
                EventBus.getDefault().post(31);
            } else if (updateWeatherInfoResult == 100223) {
                EventBus.getDefault().post(70);
                resetGlobalWeatherValue();
            } else {
                EventBus.getDefault().post(33);
                resetGlobalWeatherValue();
            }
        }
    }

    /**
     * 重设天气信息相关全局变量
     */
    private void resetGlobalWeatherValue() {
        // Because the callback flag is cleared too, later runs post no event until a caller sets
        // it again.
        NBGlobalValue.sWeatherCityName = null;
        NBGlobalValue.sWeatehrInfos = null;
        NBGlobalValue.sIsNeedWeatherCallback = false;
    }
}
