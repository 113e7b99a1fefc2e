/*
 * Drives two multi-step device exchanges through one process-wide instance: binding (read ID,
 * firmware version and type, then bind) and data sync (time, user info, clear sport data, read
 * record counts, then sleep data and mode). Public methods store the caller's callback in a field
 * and queue commands on PBluetooth with a private internal callback. That callback reads each
 * per-command result and turns it into a single BIND_SUCCESS/BIND_FAIL or SYNC_SUCCESS/SYNC_FAIL
 * report to the stored caller. Both caller callbacks are single fields on a singleton, so a new
 * bind or sync call replaces the previous caller for any results still pending.
 */
package cn.selnorex.common

import cn.selnorex.db.mode.SportCacheDB
import cn.selnorex.presenter.implement.PBluetooth
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.mode.UIModuleCallBackInfo
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.presenter.util.TimeUtil
import org.greenrobot.eventbus.EventBus
import java.util.Calendar

/**
 * @Summary 蓝牙数据同步工具;可顺序执行多条命令
 */
class LemovtBluetooth private constructor() {
    companion object {

        private var TAG = LemovtBluetooth::class.java.simpleName
        /**
         * Created eagerly; the constructor is private, so getsInstance is the only way to reach
         * it.
         */
        private val sInstance = LemovtBluetooth()

        fun getsInstance(): LemovtBluetooth = sInstance
    }

    //region 字段;

    private var mBindCallBack: PVBluetoothCallback? = null
    /**
     * Set by syncData and read by the sync callback and sendSyncSuccess; while it is null, sync
     * results are only logged.
     */
    private var mSyncCallBack: PVBluetoothCallback? = null
    private val mSpCall = PSP.INSTANCE

    //endregion;

    private val bindCallBack =
        object : PVBluetoothCallback {
            // Intermediate steps only log the values PSP holds after each command. Only the final
            // bind step notifies the caller, with a fixed payload of arrayOf(100) and length 1.
            override fun onSuccess(
                objects: Array<Any?>,
                len: Int,
                dataType: Int,
                mac: String,
                bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType
            ) {
                when (bluetoothCommandType) {
                    PVBluetoothCallback.BluetoothCommandType.GET_WATCH_ID -> LogUtil.i(TAG, "获取设备ID成功:${mSpCall.watchID}")
                    PVBluetoothCallback.BluetoothCommandType.GET_DEVICE_VERSION -> LogUtil.i(TAG, "获取设备版本成功:${mSpCall.deviceVersion}")
                    PVBluetoothCallback.BluetoothCommandType.GET_DEVICE_TYPE -> LogUtil.i(TAG, "获取设备类型成功:${mSpCall.deviceType}")
                    PVBluetoothCallback.BluetoothCommandType.BIND_LEMOVT_DEVICE -> {
                        LogUtil.i(TAG, "绑定设备成功")
                        if (mBindCallBack != null) {
                            mBindCallBack?.onSuccess(
                                arrayOf(100),
                                1,
                                0,
                                mac,
                                PVBluetoothCallback.BluetoothCommandType.BIND_SUCCESS
                            )
                        }
                    }
                    else -> LogUtil.i(TAG, "41--其他命令")
                }
            }

            // A failed bind step drops the remaining queued commands for this mac and disconnects.
            // It then blanks the stored watch ID, version, MAC and device name, so no half-bound
            // device stays recorded, and reports BIND_FAIL.
            override fun onFail(
                mac: String,
                bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType
            ) {
                PBluetooth.INSTANCE.clearSendCommand(mac)
                PBluetooth.INSTANCE.disConnect(mac)
                PSP.INSTANCE.watchID = ""
                PSP.INSTANCE.deviceVersion = ""
                PSP.INSTANCE.setMAC("")
                PSP.INSTANCE.setDeviceName("")
                if (mBindCallBack != null) {
                    mBindCallBack?.onFail(
                        mac,
                        PVBluetoothCallback.BluetoothCommandType.BIND_FAIL
                    )
                }
            }
        }

    private val syncCallBack = object : PVBluetoothCallback {
        override fun onSuccess(
            objects: Array<Any?>,
            len: Int,
            dataType: Int,
            mac: String,
            bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType
        ) {
            when (bluetoothCommandType) {
                // The display result carries the device's running totals; they are read back from
                // PSP and written to today's cache row.
                PVBluetoothCallback.BluetoothCommandType.GET_DEVICE_DISPLAY -> {
                    LogUtil.i(
                        TAG,
                        "总运动步数:${mSpCall.getDeviceStep()}  总卡路里:${mSpCall.deviceCalories}"
                    )
                    saveDisplaySport()
                }
                PVBluetoothCallback.BluetoothCommandType.SYNC_USER_INFO_TIME -> LogUtil.i(TAG, "同步用户信息和时间成功")
                PVBluetoothCallback.BluetoothCommandType.DELETE_SPORT_DATA -> LogUtil.i(TAG, "删除运动数据成功")
                PVBluetoothCallback.BluetoothCommandType.GET_ALL_DATA_TYPE_COUNT -> {

                    // The count command returns an IntArray in objects[0], and index 1 holds the
                    // number of sleep records; for example, a value of 3 there requests 3 sleep
                    // records.
                    val sleepCount = (objects[0] as IntArray)[1]
                    LogUtil.i(TAG, "获取睡眠条数成功:$sleepCount")
                    // With no sleep records sync ends here; otherwise it ends once they are read.
                    if (sleepCount > 0) {
                        // Passing this callback routes the sleep result back into this same
                        // when-block, so GET_SLEEP_DATA below can finish the sync.
                        PBluetooth.INSTANCE.getSleepData(this, sleepCount, 4, mac)
                    } else {
                        sendSyncSuccess(mac)
                    }
                }
                PVBluetoothCallback.BluetoothCommandType.GET_SLEEP_DATA -> {
                    LogUtil.i(TAG, "获取睡眠数据成功")
                    sendSyncSuccess(mac)
                }
                else -> LogUtil.i(TAG, "80--其他命令")
            }
        }

        // Sync failure clears commands for this mac, logs, and reports SYNC_FAIL to mSyncCallBack.
        override fun onFail(
            mac: String,
            bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType
        ) {
            LogUtil.i(TAG, "onFail->bluetoothCommandType:$bluetoothCommandType")
            PBluetooth.INSTANCE.clearSendCommand(mac)
            LogUtil.i(TAG, "同步失败")
            mSyncCallBack?.onFail(mac, PVBluetoothCallback.BluetoothCommandType.SYNC_FAIL)
        }
    }

    /**
     * Commands are issued in the order shown; a failure at any step is handled by
     * bindCallBack.onFail, which clears the rest.
     */
    fun bindDevice(callback: PVBluetoothCallback, vararg macs: String) {
        mBindCallBack = callback

        PBluetooth.INSTANCE.getWatchID(bindCallBack, 0, *macs)//第一步，先获取设备id
        PBluetooth.INSTANCE.getLemovtDeviceVersion(bindCallBack, 1, 0, *macs)//第二步，再获取设备固件版本
        PBluetooth.INSTANCE.getLemovtDeviceVersion(bindCallBack, 0, 0, *macs)//第三步，获取设备是否支持类型
        PBluetooth.INSTANCE.bindLemovtDevice(bindCallBack, 0, *macs)//最后才绑定设备
    }

    /**
     * Unlike bindDevice, the addresses go through checkMACs first. Success is reported from the
     * count or sleep step, not from the last command queued here.
     */
    fun syncData(callback: PVBluetoothCallback, vararg macs: String) {
        val addresses = PBluetooth.INSTANCE.checkMACs(*macs)
        mSyncCallBack = callback
        PBluetooth.INSTANCE.syncLemovtDeviceData(syncCallBack, true, 4, *addresses)//同步当前时间
        PBluetooth.INSTANCE.syncLemovtDeviceData(syncCallBack, false, 4, *addresses)//同步用户信息
        PBluetooth.INSTANCE.deleteSportData(syncCallBack, *addresses)//删除运动数据
        PBluetooth.INSTANCE.getAllDataTypeCount(syncCallBack, 4, *addresses)//获取数据
        PBluetooth.INSTANCE.getSportSleepMode(syncCallBack, 4, *addresses)//获取运动/睡眠模式
    }

    /**
     * The EventBus broadcast is posted even when no caller callback is set, so UI subscribers
     * learn of the finished sync either way.
     */
    private fun sendSyncSuccess(mac: String) {
        if (mSyncCallBack != null) {
            mSyncCallBack?.onSuccess(
                arrayOf(100),
                1,
                0,
                mac,
                PVBluetoothCallback.BluetoothCommandType.SYNC_SUCCESS
            )
        }

        EventBus.getDefault()
            .post(UIModuleCallBackInfo("MSG_TYPE_SYNC_ALL_SUCCESS"))

    }

    /**
     * 保存运动数据
     */
    private fun saveDisplaySport() {
        LogUtil.i(TAG, "正在保存运动数据")
        // Skips saving when both totals are zero, so an empty reading does not overwrite the day's
        // row.
        if (mSpCall.getDeviceStep() > 0 || mSpCall.deviceCalories > 0) {

            val sportCacheDB = SportCacheDB()
            sportCacheDB.sportTime = 0
            sportCacheDB.step = mSpCall.getDeviceStep()
            sportCacheDB.calories = mSpCall.deviceCalories.toLong()
            // Distance is steps times a gender-based factor times height over 100, truncated. For
            // example, 10000 steps, gender 0 and height 170 give 10000×0.415×170/100 = 7055; any
            // other gender gives 7021.
            sportCacheDB.distance = (mSpCall.getDeviceStep() * (if (mSpCall.gender == 0) 0.415 else 0.413) * mSpCall.height / 100).toInt()
            sportCacheDB.isUpdateIng = -1
            // The timestamp is the start of the current day, and saveOrUpdate matches on it, so
            // repeated syncs on one day target that day's row instead of adding new ones.
            val currentTime = TimeUtil.getDayStartTimeStampNew(Calendar.getInstance())
            sportCacheDB.timeStamp = (currentTime)
            sportCacheDB.saveOrUpdate("timeStamp=?",currentTime.toString())
        }

    }

}
