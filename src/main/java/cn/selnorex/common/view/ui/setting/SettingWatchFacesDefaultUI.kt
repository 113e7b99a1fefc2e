/*
 * Lists the built-in faces in a three-column grid and labels the one at the stored index as
 * current. When the watch is connected, a tap remembers the position, shows a loading dialog and
 * sends the face setting. onBluetoothResult then closes the dialog and shows the outcome. On
 * success it stores the position as the current face, clears the current photo face and returns to
 * the faces screen.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.device.DiffNotUIFromDeviceTypeUtil
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.device.DiffUIFromDeviceTypeUtil
import cn.selnorex.common.listener.OnRecyclerItemClickListener
import cn.selnorex.common.model.ReminderItem
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.adapter.ReminderGridAdapter
import cn.selnorex.presenter.interfaces.PVBluetoothCallback

/**
 * The watch's built-in faces as a grid; a tap sets that face on the watch and, when the watch
 * takes it, makes it the current face.
 */
class SettingWatchFacesDefaultUI(context: Context) : BaseUI(context) {

    private var rv_faces: RecyclerView? = null
    /**
     * Stays -1 until a tap, so a result that arrives without a tap changes nothing stored.
     */
    private var selectPosition = -1

    override fun getID(): String = ID.SETTING_WATCH_FACES_STABLE

    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting_custom, null) as ViewGroup
        rv_faces = middle?.findViewById(R.id.rv_activity_show)
        rv_faces?.layoutManager = GridLayoutManager(context, 3)
    }

    override fun initData() {
        // The face list depends on whether the language is Chinese and on whether timeFormat is 1.
        val faceResIds = DiffUIFromDeviceTypeUtil.updateDefaultWatchFaceArray(ToolUtil.isChinese(), pvSpCall.timeFormat == 1)
        // The stored background style is turned into the grid index to mark, with the list size
        // passed along.
        val current = DiffUIFromCustomTypeUtil.changeBackgroundType(pvSpCall.backgroundStyle, faceResIds.size)
        val items = faceResIds.mapIndexed { i, res ->
            ReminderItem(res, if (i == current) R.string.s_current_watch_face else R.string.s_watch_face, i)
        }
        val adapter = ReminderGridAdapter(context, items, ReminderGridAdapter.UI_TYPE_SELECT_PAIR_WATCH)
        adapter.setOnRecyclerViewItemClickListener(object : OnRecyclerItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // With no connection, nothing is sent and no dialog opens.
                if (ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)) {
                    selectPosition = position
                    DialogUtil.showLoadingDialog(context, true)
                    DiffNotUIFromDeviceTypeUtil.updateDefaultWatchFaceSettingOrder(position, pvSpCall, pvBluetoothCall, pvBluetoothCallback!!)
                }
            }
        })
        rv_faces?.adapter = adapter
    }

    override fun onBluetoothResult(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType, isSuccess: Boolean) {
        // Results of other commands are ignored, so they don't close the dialog.
        if (bluetoothCommandType != PVBluetoothCallback.BluetoothCommandType.SET_TIME_SURFACE_SETTING) {
            return
        }
        DialogUtil.closeDialog()
        ViewUtil.showToastResult(context, isSuccess)
        // On failure the stored face stays as it was and the screen stays open.
        if (isSuccess && selectPosition >= 0) {
            pvSpCall.backgroundStyle = selectPosition
            // A built-in face replaces any photo face as the one shown.
            pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, "")
            goBack()
        }
    }

    override fun goBack() {
        UIManager.changeUI(SettingWatchFacesUI::class.java)
    }
}
