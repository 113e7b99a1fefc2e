/*
 * Starts watch updates through OtaManager for the MAC held in PSP, passing each part's file path
 * keyed by its OtaApolloCommand kind. Each call wraps the caller's progress callback so that a
 * successful result first posts OtaUpdateEvent on the EventBus. The boolean reply to entering
 * update mode becomes onSuccess or onFail on the Bluetooth callback, tagged ENTER_UPDATE_MODE.
 */
package cn.selnorex.presenter.implement

import cn.selnorex.ota.OtaApolloCommand
import cn.selnorex.ota.OtaManager
import cn.selnorex.ota.implement.MOta
import cn.selnorex.ota.interfaces.IUpdateProgressCallBack
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.interfaces.PVBluetoothCallback.BluetoothCommandType
import cn.selnorex.presenter.interfaces.PVOtaCall
import cn.selnorex.presenter.event.OtaUpdateEvent
import org.greenrobot.eventbus.EventBus

/** Updates of the bound watch (PSP.mac); entering update mode answers as ENTER_UPDATE_MODE. */
object POta : PVOtaCall {

    /** Hands progress on and, after a successful firmware update, posts OtaUpdateEvent. */
    private fun posting(cb: IUpdateProgressCallBack?) = object : IUpdateProgressCallBack {
        override fun curUpdateProgress(curPackage: Int) { cb?.curUpdateProgress(curPackage) }
        override fun curUpdateMax(totalPackage: Int) { cb?.curUpdateMax(totalPackage) }
        // The event carries PSP.deviceVersion as it is stored when the result arrives, and it is
        // posted before the caller hears the result.
        override fun updateResult(result: Boolean) {
            if (result) EventBus.getDefault().post(OtaUpdateEvent(PSP.deviceVersion))
            cb?.updateResult(result)
        }
    }

    /**
     * Success passes the array [1], then 1 and 0; both outcomes name PSP.mac and
     * ENTER_UPDATE_MODE, and a null callback silently drops the reply.
     */
    private fun entered(cb: PVBluetoothCallback?): (Boolean) -> Unit = { ok ->
        if (ok) cb?.onSuccess(arrayOf(1), 1, 0, PSP.mac, BluetoothCommandType.ENTER_UPDATE_MODE)
        else cb?.onFail(PSP.mac, BluetoothCommandType.ENTER_UPDATE_MODE)
    }

    /**
     * Paths may be null and are passed on as they are, in this order: nordic, touch panel, heart
     * rate, free scale, picture.
     */
    override fun update(dfuName: String?, touchPanelPath: String?, heartRatePath: String?, freeScalePath: String?, picturePath: String?,
                        reserve: String?, nordicPath: String?, progressCallBack: IUpdateProgressCallBack?, bluetoothCallback: PVBluetoothCallback?) =
        OtaManager.update(PSP.mac, dfuName, listOf(OtaApolloCommand.KIND_NORDIC to nordicPath, OtaApolloCommand.KIND_TOUCH_PANEL to touchPanelPath,
                OtaApolloCommand.KIND_HEART_RATE to heartRatePath, OtaApolloCommand.KIND_FREE_SCALE to freeScalePath,
                OtaApolloCommand.KIND_PICTURE to picturePath), posting(progressCallBack), entered(bluetoothCallback))

    /**
     * Apollo, touch panel and heart rate come first, then one picture entry per element of
     * picturePathArray; a null array adds no picture entries.
     */
    override fun updateApollo(dfuName: String?, touchPanelPath: String?, heartRatePath: String?, picturePathArray: Array<out String?>?,
                              reserve: String?, apolloPath: String?, progressCallBack: IUpdateProgressCallBack?, bluetoothCallback: PVBluetoothCallback?) =
        OtaManager.update(PSP.mac, dfuName, listOf(OtaApolloCommand.KIND_APOLLO to apolloPath, OtaApolloCommand.KIND_TOUCH_PANEL to touchPanelPath,
                OtaApolloCommand.KIND_HEART_RATE to heartRatePath) + (picturePathArray ?: emptyArray()).map { OtaApolloCommand.KIND_PICTURE to it },
                posting(progressCallBack), entered(bluetoothCallback))

    /**
     * Progress goes straight to the caller without the posting wrapper, so an image update never
     * posts OtaUpdateEvent.
     */
    override fun updateImage(dfuName: String?, address: ByteArray, image: ByteArray, name: ByteArray, progressCallBack: IUpdateProgressCallBack?) =
        OtaManager.updateImage(PSP.mac, dfuName, address, image, name, progressCallBack)

    override fun clearCallback() = MOta.clearCallback()
}
