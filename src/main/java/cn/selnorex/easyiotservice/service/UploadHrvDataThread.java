/*
 * Uploads mood (HRV) rows whose uploadFlag is -1 and, after a successful upload, sets their flag
 * to 1 with one updateAll call. EventBus gets 90 when nothing is pending or the flags are saved.
 * It gets 91 for no network, a nonzero upload result or a failed flag update.
 */
package cn.selnorex.easyiotservice.service;

import android.content.ContentValues;

import cn.selnorex.db.mode.MoodDB;
import cn.selnorex.presenter.util.CommonUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

public class UploadHrvDataThread extends Thread {

    private static final String TAG = UploadHrvDataThread.class.getSimpleName();

    private NBGlobalService mService;

    public UploadHrvDataThread(NBGlobalService service) {
        this.mService = service;
    }

    @Override
    public void run() {

        boolean isConnectNet = CommonUtil.checkNetWork(mService);
        if (!isConnectNet) { // 网络不可用
            EventBus.getDefault().post(91);
            return;
        }

        // 从数据库读取未上传的HRV
        List<MoodDB> moodList = LitePal.where("uploadFlag = -1").find(MoodDB.class);

        if ((moodList == null) || (moodList.size() <= 0)) {
            EventBus.getDefault().post(90);
            return;
        }

        int uploadResult = EasyIotNetRequestService.uploadHrvDatas(mService, moodList);

        if (uploadResult == 0) {
            StringBuilder strBuilder = new StringBuilder();
            strBuilder.append("(");
            for (MoodDB moodDB : moodList) {
                strBuilder.append(moodDB.getId());
                strBuilder.append(",");

                moodDB.setUploadFlag(1);
            }

            // The trailing comma becomes the closing bracket, so ids 4 and 9 give the clause id in
            // (4,9).
            strBuilder.replace(strBuilder.length() - 1, strBuilder.length(), ")");

            ContentValues values = new ContentValues();
            values.put("uploadFlag", 1);

            try {
                LitePal.updateAll(MoodDB.class, values, "id in " + strBuilder.toString());
                EventBus.getDefault().post(90);
            } catch (Exception e) {
                e.printStackTrace();
                EventBus.getDefault().post(91);
            }
        } else {
            EventBus.getDefault().post(91);
        }
    } // run
}
