/*
 * Runs a round of status checks and posts EventBus events that trigger follow-up work, without
 * doing that work itself. Nothing happens without an IMEI. Otherwise, the run refreshes the
 * communication mode while an activity is in the foreground (111), prompts registration (5), and
 * signals pending mood uploads (89). It also signals pending GPS or realtime-sport uploads (108),
 * signals pending sport, sleep or heart-rate uploads (MSG_UPLOAD_DATA), and requests a sync (105)
 * throttled by the last sync time. The checks are independent, so one run can post several events.
 */
package cn.selnorex.easyiotservice.service;

import android.text.TextUtils;

import cn.selnorex.db.mode.GPSDB;
import cn.selnorex.db.mode.HeartRateDB;
import cn.selnorex.db.mode.MoodDB;
import cn.selnorex.db.mode.RealTimeSportDB;
import cn.selnorex.db.mode.SleepDB;
import cn.selnorex.db.mode.SportCacheDB;
import cn.selnorex.easyiotservice.data.NBGlobalValue;
import cn.selnorex.presenter.implement.PDB;
import cn.selnorex.presenter.implement.PSP;
import cn.selnorex.presenter.interfaces.PVDBCall;
import cn.selnorex.presenter.interfaces.PVSPCall;
import cn.selnorex.presenter.mode.UIModuleCallBackInfo;
import cn.selnorex.presenter.util.LogUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

public class GetLatestDeviceInfoThread extends Thread {
    private static final String TAG = GetLatestDeviceInfoThread.class.getSimpleName();
    private NBGlobalService mService;
    private NBSharedDataService mSharedDataService;


    private PVSPCall mSpCall = PSP.INSTANCE;
    private PVDBCall pvdbCall = PDB.INSTANCE;



    public GetLatestDeviceInfoThread(NBGlobalService service) {
        this.mService = service;
        this.mSharedDataService = NBSharedDataService.getInstance(mService);

    }

    @Override
    public void run() {

        //如果没有IMEI号，则不请求最新信息
        String imei = mSharedDataService.getIMEI();
        if(TextUtils.isEmpty(imei)){
            LogUtil.i(TAG,"No IMEI");
            return;
        }
        //应用在前台查询
        if (NBGlobalValue.sIsActivityOn) {
            int mode = EasyIotNetRequestService.getConnectMode(mService);
            // A mode of -1 leaves the stored communication mode untouched and posts no event.
            if (mode != -1) {
                mSharedDataService.setCurrComMode(mode);
                EventBus.getDefault().post(111);
            }
        }

        //设备是否注册过
        if (!mSharedDataService.isDeviceRegisterSuccess()) {
            // This is posted on every run while the stored registration flag is false.
            EventBus.getDefault().post(5);

        }

        //压力是否有更新
        List<MoodDB> moodDBS = LitePal.where("uploadFlag = -1").find(MoodDB.class);
        if (moodDBS != null && moodDBS.size() > 0) {
            //请求通知
            EventBus.getDefault().post(89);
        }

        //是否有GPS数据待上传
        List<RealTimeSportDB> realTimes = LitePal.where("isUpdateIng = -1").find(RealTimeSportDB.class);
        List<GPSDB> gpsList = LitePal.where("uploadFlag = -1").find(GPSDB.class);
        if ((realTimes != null && realTimes.size() > 0) || (gpsList != null && gpsList.size() > 0)) {
            EventBus.getDefault().post(108);
        }

        //是否有普通数据(运动，睡眠，心率)待上传
        List<SportCacheDB> sportCacheDBS = pvdbCall.getNoUploadSportCacheList();
        List<SleepDB> sleepDBS = pvdbCall.getNoUploadSleepList();
        List<HeartRateDB> heartRateDBS = pvdbCall.getNoUploadHeartRateList();
        // && binds tighter than ||, so each list is checked for null and size on its own.
        if (sportCacheDBS != null && sportCacheDBS.size() > 0 || sleepDBS != null && sleepDBS.size() > 0 || heartRateDBS != null && heartRateDBS.size() > 0) {
            //请求通知
            EventBus.getDefault().post(new UIModuleCallBackInfo("MSG_UPLOAD_DATA"));
        }

        //是否开启了自动同步
        boolean isSync = mSpCall.getAutoSyncSwitch();
        long currentTimeMillis = System.currentTimeMillis();
        long lastSyncTimeMillis = mSharedDataService.getLastSyncTime();
        // With auto-sync on, the interval is 60 s; with it off, the interval is one hour. Because
        // the default last sync time is 0, the first check always passes. The time is stored
        // before posting, so a failed sync still waits a full interval before the next request.
        if (isSync) {
            if (currentTimeMillis - lastSyncTimeMillis > 60 * 1000) {
                mSharedDataService.setLastSyncTime(currentTimeMillis);
                EventBus.getDefault().post(105);
            }
        } else {
            if (currentTimeMillis - lastSyncTimeMillis > 60 * 60 * 1000) {
                mSharedDataService.setLastSyncTime(currentTimeMillis);
                EventBus.getDefault().post(105);
            }
        }
    }
}
