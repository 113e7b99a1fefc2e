/*
 * Pulls today's data for the stored account and watch from the server and writes it into the local
 * database in a fixed order: sport, then heart rate, sleep, mood (HRV), and real-time sport with
 * GPS. Every step runs on this thread and records failure in mIsContinueRequest. After each step a
 * false flag posts 107 to EventBus and ends run, so once one step fails the later steps never
 * start. Only when all five succeed is 106 posted. Sport, heart rate, sleep and GPS share one
 * window covering the current local day, while mood uses its own window starting at the last
 * successful mood fetch.
 */
package cn.selnorex.easyiotservice.service;

import cn.selnorex.db.mode.GPSDB;
import cn.selnorex.db.mode.HeartRateDB;
import cn.selnorex.db.mode.MoodDB;
import cn.selnorex.db.mode.RealTimeSportDB;
import cn.selnorex.db.mode.SleepDB;
import cn.selnorex.easyiotservice.utils.NBIotUtils;
import cn.selnorex.presenter.implement.PDB;
import cn.selnorex.presenter.implement.PSP;
import cn.selnorex.presenter.interfaces.PVDBCall;
import cn.selnorex.presenter.interfaces.PVSPCall;
import cn.selnorex.presenter.util.CommonUtil;
import cn.selnorex.presenter.util.ModeConvertUtil;
import cn.selnorex.presenter.util.TimeUtil;
import cn.selnorex.server.ServerManager;
import cn.selnorex.server.mode.sport.GetHeartRateData;
import cn.selnorex.server.mode.sport.GetHeartRateDataNet;
import cn.selnorex.server.mode.sport.GetSleepData;
import cn.selnorex.server.mode.sport.GetSleepDataNet;
import cn.selnorex.server.mode.sport.GetSportData;
import cn.selnorex.server.mode.sport.GetSportDataNet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 根据服务器同步所有数据：心率、运动、睡眠、心情指数、实时运动与GPS轨迹
 */
public class SyncAllNBDataThread extends Thread {

    private static final String TAG = SyncAllNBDataThread.class.getSimpleName();

    /**
     * Database presenter singleton that stores the converted sport, heart rate and sleep lists.
     */
    private PVDBCall pvdbCall = PDB.INSTANCE;

    private PVSPCall mSpCall = PSP.INSTANCE;

    private NBGlobalService mService;
    private NBSharedDataService mSharedDataService;

    /**
     * Outcome flag shared by the Rx callbacks and run. It starts true, and a null response, an
     * error or a nonzero result sets it false, which stops the sequence at the next check.
     */
    private boolean mIsContinueRequest = true;

    public SyncAllNBDataThread(NBGlobalService service) {
        this.mService = service;
        this.mSharedDataService = NBSharedDataService.getInstance(mService);
    }

    @Override
    public void run() {

        // Without a network no request is made, and 107 is posted, the same event that every later
        // failure path posts.
        boolean isConnectNet = CommonUtil.checkNetWork(mService);
        if (!isConnectNet) { // 网络不可用
            EventBus.getDefault().post(107);
            return;
        }

        // Its return value is not checked, so the sync goes on whatever this call does.
        EasyIotNetRequestService.handleNBFailedCallback(mService); // 先处理失败的回调

        /* 今日0点至23:59:59 */
        Calendar cal = Calendar.getInstance();
        // Hours, minutes and seconds are zeroed but milliseconds are not. Dividing by 1000 drops
        // them, so the start is midnight of the current local day in whole seconds.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        String startTimeSecond = TimeUtil.timeStampToString(cal.getTimeInMillis() / 1000, -1);    // 起始时间
        // The same Calendar is moved to 23:59:59 without changing the date, so a run at 14:30
        // gives 00:00:00 to 23:59:59 of that same day.
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        String endTimeSecond = TimeUtil.timeStampToString(cal.getTimeInMillis() / 1000, -1);    // 结束时间

        /* 同步运动数据 */
        ServerManager.INSTANCE.getUrlService().getSportData(new GetSportData(mSharedDataService.getAccountId(), mSharedDataService.getWatchId(), 8, startTimeSecond, endTimeSecond))
                .subscribeOn(Schedulers.immediate())
                .observeOn(Schedulers.immediate())
                .subscribe(new Action1<GetSportDataNet>() {
                    @Override
                    public void call(GetSportDataNet net) {

                        // A null response counts as failure, while a non-null one that converts to
                        // no rows still counts as success.
                        if (net != null) {
                            // The converter returns two lists in one array: index 0 holds sport
                            // cache rows and index 1 holds real-time sport rows. Each list is
                            // stored only when it is non-empty.
                            Object[] array = ModeConvertUtil.sportSERToSportCacheDBList(net.details);
                            List sportCacheDBList = (List) array[0];
                            List realTimeSportDataDBList = (List) array[1];

                            if ((sportCacheDBList != null) && (sportCacheDBList.size() > 0)) {
                                pvdbCall.addSportCacheList(sportCacheDBList);
                            }

                            if ((realTimeSportDataDBList != null) && (realTimeSportDataDBList.size() > 0)) {
                                pvdbCall.addRealTimeSportList(realTimeSportDataDBList);
                            }
                        } else {
                            mIsContinueRequest = false;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // The error goes no further than clearing the flag, which the check below
                        // turns into a 107 post.
                        mIsContinueRequest = false;
                    }
                });

        // The flag is read right after subscribe returns, so it reflects the request only when the
        // response is delivered on this thread. The immediate schedulers keep subscription and
        // delivery on the calling thread.
        if (!mIsContinueRequest) {
            EventBus.getDefault().post(107);
            return;
        }

        /* 同步心率数据 */
        ServerManager.INSTANCE.getUrlService().getHeartRateData(new GetHeartRateData(mSharedDataService.getAccountId(), mSharedDataService.getWatchId(), 8, startTimeSecond, endTimeSecond))
                .subscribeOn(Schedulers.immediate())
                .observeOn(Schedulers.immediate())
                .subscribe(new Action1<GetHeartRateDataNet>() {
                    @Override
                    public void call(GetHeartRateDataNet net) {

                        if (net != null) {
                            List<HeartRateDB> heartRateDBList = ModeConvertUtil.heartRateSERToHeartRateDBList(net.details);
                            if ((heartRateDBList != null) && (heartRateDBList.size() > 0)) {
                                // Heart rate rows go through an update call, while sport and sleep
                                // rows are added.
                                pvdbCall.updateHeartRateDetailList(heartRateDBList);
                            }
                        } else {
                            mIsContinueRequest = false;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        mIsContinueRequest = false;
                    }
                });

        if (!mIsContinueRequest) {
            EventBus.getDefault().post(107);
            return;
        }

        /* 同步睡眠数据 */
        ServerManager.INSTANCE.getUrlService().getSleepData(new GetSleepData(mSharedDataService.getAccountId(), mSharedDataService.getWatchId(), 8, startTimeSecond, endTimeSecond))
                .subscribeOn(Schedulers.immediate())
                .observeOn(Schedulers.immediate())
                .subscribe(new Action1<GetSleepDataNet>() {
                    @Override
                    public void call(GetSleepDataNet net) {

                        if (net != null) {
                            // Sleep records are read from net.sleeps, not net.details.
                            List<SleepDB> sleepDBList = ModeConvertUtil.sleepSERToSleepDBList(net.sleeps);
                            if ((sleepDBList != null) && (sleepDBList.size() > 0)) {
                                pvdbCall.addSleepList(sleepDBList);
                            }
                        } else {
                            mIsContinueRequest = false;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        mIsContinueRequest = false;
                    }
                });

        if (!mIsContinueRequest) {
            EventBus.getDefault().post(107);
            return;
        }

        /* 同步心情指数数据 */
        ArrayList<MoodDB> moodList = new ArrayList<>();
        // Mood data uses its own window, from the last saved fetch time up to now, rather than the
        // day window the other steps use.
        long lastGetTime = mSharedDataService.getLastGetHrvTime();
        long timeNow = System.currentTimeMillis();  // 当前时间
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String sTimeStart = lastGetTime <= 0 ? "2018-09-01 00:00:00" : timeFormat.format(lastGetTime); // 如果获取过数据，从上次获取时间开始，没获取过从2018-09-01 00:00:00开始
        String sTimeEnd = timeFormat.format(timeNow);
        // moodList starts empty and is handed to getHrvDatas, and its entries are saved
        // afterwards. Only result 0 counts as success.
        int getResult = EasyIotNetRequestService.getHrvDatas(mService, sTimeStart, sTimeEnd, moodList);

        if (getResult == 0) {
            NBIotUtils.saveMoodDBFromServer(moodList);
            // The fetch time advances only after a successful save, so a failed run retries from
            // the old start next time.
            mSharedDataService.setLastGetHrvTime(timeNow);
            mIsContinueRequest = true;
        } else {
            mIsContinueRequest = false;
        }

        if (!mIsContinueRequest) {
            EventBus.getDefault().post(107);
            return;
        }

        /* 同步实时运动与GPS数据 */
        int estimateRealTimeSportDataSize = 10; // 预计实时运动数据数量
        // These capacities are sizing hints only; the lists grow as needed.
        int estimateGPSDataSize = 100;  // 预计GPS数据数量
        ArrayList<RealTimeSportDB> realTimeSportDBList = new ArrayList<>(estimateRealTimeSportDataSize);
        ArrayList<GPSDB> gpsDBList = new ArrayList<>(estimateGPSDataSize);

        // Unlike mood, this step reuses today's window from the top of run, and both lists are
        // saved only on result 0.
        getResult = EasyIotNetRequestService.queryGPSData(mService, startTimeSecond, endTimeSecond, realTimeSportDBList, gpsDBList);

        if (getResult == 0) {
            NBIotUtils.saveRealTimeSportDBFromServer(realTimeSportDBList);
            NBIotUtils.saveGPSDBFromServer(gpsDBList);
        } else {
            mIsContinueRequest = false;
        }

        // The flag is still true here only if every step succeeded, so this is the single place
        // 106 is posted.
        if (!mIsContinueRequest) {
            EventBus.getDefault().post(107);
        } else {
            EventBus.getDefault().post(106);
        }
    } // run
}
