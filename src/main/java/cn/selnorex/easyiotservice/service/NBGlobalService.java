package cn.selnorex.easyiotservice.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.Map;

import cn.selnorex.easyiotservice.data.NBGlobalValue;
import cn.selnorex.presenter.implement.PSP;
import cn.selnorex.presenter.mode.UIModuleCallBackInfo;
import cn.selnorex.presenter.util.LogUtil;
import cn.selnorex.server.ServerManager;
import cn.selnorex.server.ServerVal;
import cn.selnorex.server.mode.account.LoginNet;

/**
 * The NB watch's (WNB11-A) background service. It polls the NB cloud every minute through
 * GetLatestDeviceInfoThread and runs the worker thread each EventBus code asks for: 5/80 register
 * the device, 6/81/2 register push, 83 update the device, 105 sync all data, 89 upload HRV,
 * 108 upload GPS, 31 and "MSG_TYPE_UPDATE_NB_WEATHER" upload the weather. 71 (the session expired)
 * logs in again with the stored account before the thread that saw it goes on.
 */
public class NBGlobalService extends Service {
    private static final String TAG = NBGlobalService.class.getSimpleName();
    static final long POLL_MILLIS = 60 * 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mIsTokenRefused = false;
    private int mActivitiesStarted = 0;

    private final Runnable mPoll = new Runnable() {
        @Override
        public void run() {
            mIsTokenRefused = false;
            new GetLatestDeviceInfoThread(NBGlobalService.this).start();
            mHandler.postDelayed(this, POLL_MILLIS);
        }
    };

    private final Application.ActivityLifecycleCallbacks mActivityCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
        @Override public void onActivityStarted(Activity activity) { NBGlobalValue.sIsActivityOn = ++mActivitiesStarted > 0; }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) {
            mActivitiesStarted = Math.max(0, mActivitiesStarted - 1);
            NBGlobalValue.sIsActivityOn = mActivitiesStarted > 0;
        }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        copyAccount();
        // The service starts from a screen, so the app may already be in front.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(process);
        mActivitiesStarted = process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ? 1 : 0;
        NBGlobalValue.sIsActivityOn = mActivitiesStarted > 0;
        getApplication().registerActivityLifecycleCallbacks(mActivityCallbacks);
        EventBus.getDefault().register(this);
        mHandler.post(mPoll);
    }

    /** The NB threads read the account and watch from NBSharedDataService. */
    private void copyAccount() {
        NBSharedDataService shared = NBSharedDataService.getInstance(this);
        shared.setAccountId(PSP.INSTANCE.getAccountID());
        shared.setServerToken(PSP.INSTANCE.getToken());
        shared.setUserInfoId(PSP.INSTANCE.getUserInfoId());
        shared.setUserName(PSP.INSTANCE.getUserName());
        shared.setWatchId(PSP.INSTANCE.getWatchID());
        shared.setIMEI(PSP.INSTANCE.getIMEI());
        if (TextUtils.isEmpty(ServerVal.getAccessToken())) ServerVal.setAccessToken(PSP.INSTANCE.getToken());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        copyAccount();
        // ToolUtil.processNBBind starts the service with is_nb_bind after a new NB watch is bound
        if (intent != null && intent.getBooleanExtra("is_nb_bind", false)) EventBus.getDefault().post(80);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mPoll);
        EventBus.getDefault().unregister(this);
        getApplication().unregisterActivityLifecycleCallbacks(mActivityCallbacks);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Runs on the posting thread, so a worker that posts 71 and then its retry code retries with the new token. */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onNBCode(Integer code) {
        if (code == null) return;
        switch (code) {
            case 71:
                refreshToken();
                break;
            case 5:
            case 80:
                if (!mIsTokenRefused) new DeviceRegisterThread(this, code == 80).start();
                break;
            case 6:
            case 81:
            case 2:
                if (!mIsTokenRefused) new PushRegisterThread(this).start();
                break;
            case 83:
                if (!mIsTokenRefused) new UpdateDeviceInfoThread(this).start();
                break;
            case 31:
                if (!mIsTokenRefused) new UploadWeatherInfoThread(this).start();
                break;
            case 105:
                new SyncAllNBDataThread(this).start();
                break;
            case 89:
                new UploadHrvDataThread(this).start();
                break;
            case 108:
                new UploadGPSDataThread(this).start();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onWeather(UIModuleCallBackInfo info) {
        if (info == null || !"MSG_TYPE_UPDATE_NB_WEATHER".equals(info.msgType)) return;
        NBGlobalValue.sWeatherCityName = info.city;
        NBGlobalValue.sWeatehrInfos = info.weatherBTList;
        new UploadWeatherInfoThread(this).start();
    }

    /** Logs in again with the stored email and password; until the next poll a refusal stops the retries. */
    private void refreshToken() {
        Map<String, Object> body = new HashMap<>();
        body.put("email", PSP.INSTANCE.getEmail());
        body.put("password", PSP.INSTANCE.getPassword());
        body.put("appId", ServerVal.getAppId());
        try {
            LoginNet net = ServerManager.INSTANCE.getUrlService().login(body).blockingFirst();
            if (net.code == ServerVal.CODE_SUCCESS) {
                ServerVal.setAccessToken(net.token);
                PSP.INSTANCE.setToken(net.token);
                PSP.INSTANCE.setTokenTime(net.tokenTime);
                NBSharedDataService.getInstance(this).setServerToken(net.token);
                mIsTokenRefused = false;
                return;
            }
            LogUtil.i(TAG, "login refused: " + net.code);
        } catch (Exception e) {
            LogUtil.e(TAG, "login: " + e.getMessage());
        }
        mIsTokenRefused = true;
    }
}
