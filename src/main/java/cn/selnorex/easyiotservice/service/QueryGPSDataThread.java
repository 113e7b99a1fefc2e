/*
 * Downloads the realtime-sport and GPS records for the current calendar month and stores them
 * locally. It posts 100 on success, and 101 when there is no network or the request fails. The
 * request call fills both lists, and both are saved only when it returns 0.
 */
package cn.selnorex.easyiotservice.service;

import cn.selnorex.db.mode.GPSDB;
import cn.selnorex.db.mode.RealTimeSportDB;
import cn.selnorex.easyiotservice.utils.NBIotUtils;
import cn.selnorex.presenter.util.CommonUtil;
import cn.selnorex.presenter.util.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class QueryGPSDataThread extends Thread {
    private static final String TAG = QueryGPSDataThread.class.getSimpleName();
    private NBGlobalService mService;
    private NBSharedDataService mSharedDataService;

    public QueryGPSDataThread(NBGlobalService service) {
        this.mService = service;
        this.mSharedDataService = NBSharedDataService.getInstance(mService);
    }

    @Override
    public void run() {

        if (!CommonUtil.checkNetWork(mService)) {
            EventBus.getDefault().post(101);
            return;
        }

        Calendar calendar = Calendar.getInstance();

        // The start is 00:00:00.000 on the first day of this month, in the device's default time
        // zone, and is passed to TimeUtil in seconds.
        calendar.set(Calendar.DATE,1);//设置当月第一天
        calendar.set(Calendar.HOUR_OF_DAY,0);//设置时
        calendar.set(Calendar.MINUTE,0);//设置分
        calendar.set(Calendar.SECOND,0);//设置秒
        calendar.set(Calendar.MILLISECOND,0);//设置毫秒
        String startUTCTime = TimeUtil.timeStampToString(calendar.getTimeInMillis()/1000,-1);

        // getActualMaximum gives the month's length, for example 29 for February in a leap year.
        // The milliseconds are still 0 from above, so the end is 23:59:59.000 on the last day.
        calendar.set(Calendar.DATE,calendar.getActualMaximum(Calendar.DATE));//设置当月最后一天
        calendar.set(Calendar.HOUR_OF_DAY,23);//设置时
        calendar.set(Calendar.MINUTE,59);//设置分
        calendar.set(Calendar.SECOND,59);//设置秒
        String endUTCTime = TimeUtil.timeStampToString(calendar.getTimeInMillis() / 1000,-1);

        // The initial capacities are only sizing hints; the request may add any number of rows.
        ArrayList<RealTimeSportDB> realTimeSportDBS = new ArrayList<>(20);
        ArrayList<GPSDB> gpsdbs = new ArrayList<>(100);
        int result = EasyIotNetRequestService.queryGPSData(mService,startUTCTime,endUTCTime,realTimeSportDBS,gpsdbs);
        if (result == 0) {
            //保存到数据库
            NBIotUtils.saveRealTimeSportDBFromServer(realTimeSportDBS);
            NBIotUtils.saveGPSDBFromServer(gpsdbs);
            EventBus.getDefault().post(100);

        }else{
            EventBus.getDefault().post(101);
        }
    }
}
