/*
 * Fetches mood/HRV records from the server for the window between the last successful fetch and
 * now, saves them locally, and posts 87 on success. It posts 88 when there is no network or the
 * request fails. The stored fetch time advances only after a successful save, so a failed run
 * requests the same window again next time.
 */
package cn.selnorex.easyiotservice.service;

import cn.selnorex.db.mode.MoodDB;
import cn.selnorex.easyiotservice.utils.NBIotUtils;
import cn.selnorex.presenter.implement.PSP;
import cn.selnorex.presenter.interfaces.PVSPCall;
import cn.selnorex.presenter.util.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class GetHrvDataThread extends Thread {
    private static final String TAG = GetHrvDataThread.class.getSimpleName();
    private NBGlobalService mService;
    private NBSharedDataService mSharedDataService;
    private PVSPCall mSpCall = PSP.INSTANCE;


    public GetHrvDataThread(NBGlobalService service) {
        this.mService = service;
        this.mSharedDataService = NBSharedDataService.getInstance(mService);
    }

    @Override
    public void run() {

        if (!CommonUtil.checkNetWork(mService)) {
            EventBus.getDefault().post(88);
            return;
        }
        //从SharedPreference中获取上次查询时间
        long lastGetTime = mSharedDataService.getLastGetHrvTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String startTime;

        // The default of -1, which is also the reset value, means nothing has been fetched yet, so
        // a fixed start date is used.
        if(lastGetTime<=0){
            startTime = "2018-09-01 00:00:00";
        }else{
            startTime = sdf.format(lastGetTime);
        }

        // The time is taken before the request and stored only on success, which makes it the
        // start of the next window.
        long currentTime = System.currentTimeMillis();
        String endTime = sdf.format(currentTime);

        ArrayList<MoodDB> datas = new ArrayList<>();
        // The request call fills the datas list, and its return value is the status code; 0 means
        // success.
        int result = EasyIotNetRequestService.getHrvDatas(mService, startTime, endTime, datas);
        if (result == 0) {
            //保存到数据库
            NBIotUtils.saveMoodDBFromServer(datas);
            //压力查询成功后，更新时间到配置文件
            mSharedDataService.setLastGetHrvTime(currentTime);
            //发送通知
            EventBus.getDefault().post(87);
        }else{
            EventBus.getDefault().post(88);
        }

    }
}
