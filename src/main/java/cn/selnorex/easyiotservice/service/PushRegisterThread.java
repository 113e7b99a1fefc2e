/*
 * Registers the push ID for this device's IMEI with the server and reports the outcome on the
 * default EventBus. It posts 41 when registration succeeds or was already done, 71 and then 2 for
 * result 1007, and 4 for other failures or a missing IMEI or push ID. The stored success flag lets
 * later runs return early without a request.
 */
package cn.selnorex.easyiotservice.service;

import android.text.TextUtils;
import android.util.Log;

import cn.selnorex.presenter.implement.PSP;
import cn.selnorex.presenter.interfaces.PVSPCall;
import cn.selnorex.presenter.util.LogUtil;

import org.greenrobot.eventbus.EventBus;

public class PushRegisterThread extends Thread {
    private static final String TAG = PushRegisterThread.class.getSimpleName();
    private NBGlobalService mService;
    private NBSharedDataService mSharedDataService;


    private PVSPCall mSpCall = PSP.INSTANCE;

    public PushRegisterThread(NBGlobalService service) {
        this.mService = service;
        this.mSharedDataService = NBSharedDataService.getInstance(mService);
    }

    @Override
    public void run() {
        Log.i(TAG, "PushRegisterThread start");
        //从SharedPreference中也获取注册状态
        if (mSharedDataService.isPushRegisterSuccess()) {
            LogUtil.i(TAG, "推送已经注册成功，无须注册");
            EventBus.getDefault().post(41);
            return;
        }
        String imei = mSharedDataService.getIMEI();
        String jpushId = mSharedDataService.getJpushRegisterId();
        LogUtil.i(TAG, "PushRegisterThread->imei:" + imei);
        LogUtil.i(TAG, "PushRegisterThread->registerID:" + jpushId);
        // Both the IMEI and the push ID must be non-empty before the server is called.
        if (!TextUtils.isEmpty(imei) && !TextUtils.isEmpty(jpushId)) {
            int result = EasyIotNetRequestService.registerJpush(mService, imei, jpushId);
            if (result == 0) {
                mSharedDataService.setPushRegisterSuccess(true);
                EventBus.getDefault().post(41);
            } else {
                // Result 1007 posts two events and leaves the stored flag unchanged.
                if (result == 1007) {
                    EventBus.getDefault().post(71);
                    EventBus.getDefault().post(2);
                } else {
                    // Clearing the flag makes the next run try again.
                    mSharedDataService.setPushRegisterSuccess(false);
                    EventBus.getDefault().post(4);
                }
            }

        } else {
            LogUtil.i(TAG, "imei号或者jpushId为空，无法注册");
            EventBus.getDefault().post(4);
        }
    }
}
