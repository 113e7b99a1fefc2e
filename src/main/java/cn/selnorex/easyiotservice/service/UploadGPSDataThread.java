/*
 * Uploads locally stored real-time sport and GPS rows still marked -1, then marks them as
 * uploaded. Both tables are read through LitePal and sent in one uploadGPSData request. On result
 * 0, the rows of each non-empty list are set to 1 with a single updateAll keyed on their ids.
 * EventBus receives 109 when the upload succeeds or nothing is pending, and 110 when there is no
 * network or the upload returns nonzero.
 */
package cn.selnorex.easyiotservice.service;

import android.content.ContentValues;

import cn.selnorex.db.mode.GPSDB;
import cn.selnorex.db.mode.RealTimeSportDB;
import cn.selnorex.presenter.util.CommonUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

/**
 * 上传实时运动与GPS数据线程
 */
public class UploadGPSDataThread extends Thread {

    private NBGlobalService mService;

    public UploadGPSDataThread(NBGlobalService service) {
        this.mService = service;
    }

    @Override
    public void run() {

        boolean isConnectNet = CommonUtil.checkNetWork(mService);
        if (!isConnectNet) { // 网络不可用
            EventBus.getDefault().post(110);
            return;
        }

        // 从数据库读取未上传的实时运动与GPS数据
        List<RealTimeSportDB> realTimeSportDBList = LitePal.where("isUpdateIng = -1").find(RealTimeSportDB.class);
        List<GPSDB> gpsDBList = LitePal.where("uploadFlag = -1").find(GPSDB.class);

        // One request carries both lists, so it is sent when either of them has rows.
        if (((realTimeSportDBList != null) && (realTimeSportDBList.size() > 0)) ||
                ((gpsDBList != null) && (gpsDBList.size() > 0))) {
            int uploadResult = EasyIotNetRequestService.uploadGPSData(mService, realTimeSportDBList, gpsDBList);

            if (uploadResult == 0) {

                if ((realTimeSportDBList != null) && (realTimeSportDBList.size() > 0)) {
                    StringBuilder strBuilder = new StringBuilder();
                    strBuilder.append("(");
                    for (RealTimeSportDB db : realTimeSportDBList) {
                        strBuilder.append(db.getId());
                        strBuilder.append(",");

                        // This changes only the in-memory object; the table itself is updated by
                        // updateAll below.
                        db.setIsUpdateIng(1);
                    }

                    // The loop leaves a trailing comma, which is replaced by the closing bracket,
                    // so ids 3 and 7 give (3,7). The list is non-empty here, so there is always a
                    // comma to replace.
                    strBuilder.replace(strBuilder.length() - 1, strBuilder.length(), ")");

                    ContentValues values = new ContentValues();
                    values.put("isUpdateIng", 1);

                    try {
                        // A failing update is ignored and 109 is still posted. The rows stay at -1
                        // and are selected again on the next run.
                        LitePal.updateAll(RealTimeSportDB.class, values, "id in " + strBuilder.toString());
                    } catch (Exception ignore) {
                    }
                }

                if ((gpsDBList != null) && (gpsDBList.size() > 0)) {
                    StringBuilder strBuilder = new StringBuilder();
                    strBuilder.append("(");
                    for (GPSDB db : gpsDBList) {
                        strBuilder.append(db.getId());
                        strBuilder.append(",");

                        db.setUploadFlag(1);
                    }

                    strBuilder.replace(strBuilder.length() - 1, strBuilder.length(), ")");

                    ContentValues values = new ContentValues();
                    values.put("uploadFlag", 1);

                    try {
                        LitePal.updateAll(GPSDB.class, values, "id in " + strBuilder.toString());
                    } catch (Exception ignore) {
                    }
                }

                EventBus.getDefault().post(109);
            } else {
                EventBus.getDefault().post(110);
            }
        } else {
            // Having nothing pending posts the same event as a successful upload.
            EventBus.getDefault().post(109);
        }
    } // run
}
