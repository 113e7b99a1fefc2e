/*
 * Lets the user pick a vibration ("shock") mode for one notification category or for one app's
 * notifications. initData reads the category from the bundle, loads the current mode from stored
 * preferences or the passed app info, converts it to a row index and fills the adapter. A click on
 * a different row updates selectPos and calls returnShockMode, which rebuilds the rows and either
 * sends the mode to the watch over Bluetooth or saves it per package. Bluetooth results come back
 * through onBluetoothResult, and goBack cancels the pending toast timer before switching screens.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.device.DiffUIFromDeviceTypeUtil
import cn.selnorex.common.listener.OnMemberItemClickListener
import cn.selnorex.common.model.ShowItem
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.adapter.SettingTypeRecyclerAdapter
import cn.selnorex.messagepush.mode.ApplicationInfo
import cn.selnorex.messagepush.util.SPUtil
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.util.CommonUtil
import cn.selnorex.presenter.util.LogUtil

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class SettingNotificationShockUI(context: Context) : BaseUI(context) {

  private var rv_setting: RecyclerView? = null
  private var adapter: SettingTypeRecyclerAdapter? = null
  private var showItems: MutableList<ShowItem> = mutableListOf()
  /**
   * Category read from the bundle; it stays 0 until initData runs and is matched against the
   * PublicConstant notification constants.
   */
  private var notificationsType: Int = 0

  private var appInfo: ApplicationInfo? = null
  private var shockMode: Int = 0
  /**
   * Index of the chosen row in showItems, also passed to the item builder so the list can mark it.
   */
  private var selectPos: Int = 0
  private var disposable: Disposable? = null

  override fun init() {
    initShowItemList()
    initView()
  }

  private fun initShowItemList() {
    showItems = DiffUIFromDeviceTypeUtil.updateNotificationShockShowItems(context, showItems, notificationsType, selectPos)
  }

  private fun initView() {
    val view = View.inflate(context, R.layout.ui_setting_custom, null)
    middle = view as ViewGroup
    rv_setting = ViewUtil.returnRecyclerView(context, middle!!)
    adapter = SettingTypeRecyclerAdapter()
    rv_setting?.adapter = adapter
    adapter?.setOnItemClickListener(object : OnMemberItemClickListener {
      override fun onItemClick(v: View, position: Int) {
        // Clicking the row that is already selected does nothing. A different row is accepted only
        // if the watch connection check returns true or the category value is 5 or more; otherwise
        // selectPos is left unchanged.
        if (selectPos != position) {
          if (ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall) || notificationsType >= 5) {
            selectPos = position
            returnShockMode()
          }
        }
      }

      override fun onToggleClick(v: View, position: Int) {}
    })
  }

  private fun updateShowItemList() {
    initShowItemList()
    adapter?.addDatas(showItems)
  }

  fun returnShockMode() {
    // The rows are rebuilt first so that showItems reflects the new selectPos before the tag is
    // read from it.
    updateShowItemList()
    DialogUtil.showProgressDialog(context, context.getString(R.string.s_loading), true)

    if (selectPos >= 0 && selectPos < showItems.size) {
      shockMode = showItems[selectPos].tag
      LogUtil.i(TAG,  "6F 0A shockMode:$shockMode,selectPos: $selectPos,notificationsType: $notificationsType")
      // For category 0, row 1 sends mode 7 whatever that row's tag is.
      if (notificationsType == 0 && selectPos == 1) {
        shockMode = 7
        LogUtil.e(TAG,  "new shockMode:$shockMode")
      }

      // Each fixed category passes its own code as the first argument, for example SMS sends 4 and
      // the disconnect reminder sends 0.
      when (notificationsType) {
        PublicConstant.NOTIFICATIONS_CALL -> pvBluetoothCall.setShockMode(pvBluetoothCallback, 2, shockMode)
        PublicConstant.NOTIFICATIONS_MISS_CALL -> pvBluetoothCall.setShockMode(pvBluetoothCallback, 3, shockMode)
        PublicConstant.NOTIFICATIONS_SMS -> pvBluetoothCall.setShockMode(pvBluetoothCallback, 4, shockMode)
        PublicConstant.NOTIFICATIONS_SOCIAL -> pvBluetoothCall.setShockMode(pvBluetoothCallback, 5, shockMode)
        PublicConstant.NOTIFICATIONS_EMAIL -> pvBluetoothCall.setShockMode(pvBluetoothCallback, 6, shockMode)
        PublicConstant.NOTIFICATIONS_CALENDAR -> pvBluetoothCall.setShockMode(pvBluetoothCallback, 7, shockMode)
        PublicConstant.NOTIFICATIONS_BLE_DIS_REMINDER -> pvBluetoothCall.setShockMode(pvBluetoothCallback, 0, shockMode)
        else -> if (appInfo?.shockRingType != shockMode) {
          appInfo?.shockRingType = shockMode
          // shock mode 0 is stored as 14
          SPUtil.setAppShockRingType(appInfo?.pkgName, if (shockMode == 0) 14 else shockMode)
          LogUtil.i(TAG,  "shockType已修改,appInfo.appName:${appInfo?.appName},appInfo.ringType:$shockMode")
          disposable()
          // Emits one value after a 2 second delay and then completes, so the success toast
          // appears about two seconds later on the main thread. The earlier timer is disposed
          // first, so quick reselections do not stack toasts.
          disposable = Flowable.intervalRange(0, 1, 2, 1, TimeUnit.SECONDS)
                  .observeOn(AndroidSchedulers.mainThread())
                  .doOnComplete {
                    ViewUtil.showToastSuccess(context)
                  }
                  .subscribe()
        }
      }
    }
  }

  private fun disposable() {
    // Whatever CommonUtil.dispose returns is stored back into the field.
    disposable = CommonUtil.dispose(disposable)
  }

  override fun initData() {
    bundle?.let {
      notificationsType = it.getInt(PublicConstant.NOTIFICATIONS_TYPE)
      when (notificationsType) {
        PublicConstant.NOTIFICATIONS_CALL -> shockMode = pvSpCall.callShock
        PublicConstant.NOTIFICATIONS_MISS_CALL ->  shockMode = pvSpCall.missCallShock
        PublicConstant.NOTIFICATIONS_SMS ->    shockMode = pvSpCall.smsShock
        PublicConstant.NOTIFICATIONS_SOCIAL -> shockMode = pvSpCall.socialShock
        PublicConstant.NOTIFICATIONS_EMAIL -> shockMode = pvSpCall.emailShock
        PublicConstant.NOTIFICATIONS_CALENDAR -> shockMode = pvSpCall.calendarShock
        PublicConstant.NOTIFICATIONS_BLE_DIS_REMINDER -> shockMode = pvSpCall.antiShock
        else -> {
          // The per-app path needs an "app_info" entry in the bundle; without it the !! on the
          // next line throws.
          appInfo = it.getSerializable("app_info") as ApplicationInfo?
          shockMode = appInfo!!.shockRingType
        }
      }
      selectPos = DiffUIFromDeviceTypeUtil.updateNotificationShockPosition(shockMode)
      LogUtil.i(TAG,  "shockMode: $shockMode,selectPos: $selectPos")
      updateShowItemList()
    }
  }

  /**
   * The timer is disposed and the dialog closed before leaving, so neither outlives this screen.
   */
  override fun goBack() {
    disposable()
    DialogUtil.closeDialog()
    UIManager.changeUI(SettingNotificationUI::class.java)
  }

  override fun onBluetoothResult(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType, isSuccess: Boolean) {
    when (bluetoothCommandType) {
      // Only shock-mode results produce a toast; results of any other command are ignored here.
      PVBluetoothCallback.BluetoothCommandType.SET_SHOCK_MODE -> ViewUtil.showToastResult(context, isSuccess)
      else ->{}
    }
  }

  override fun getID(): String {
    return ID.SETTING_NOTIFICATIONS_SHOCK
  }

  companion object {

    private var TAG = "SettingNotificationShockUI"
  }
}
