/*
 * Sends a list of selected contacts to the watch over Bluetooth and shows the progress as a bar
 * and an "n/total" count. initData reads the list, checks the watch connection and creates a
 * main-looper handler once. It then resets the views and issues one setPhoneContact call per
 * contact, tagged by position. Each success callback increments transformNum and posts a message
 * so the handler updates the bar and count. After the last confirmation it waits 300 ms, shows a
 * toast and returns to SettingPhoneBookUI. A failure callback switches the views to the failed
 * state and stays on the screen.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.model.SortModel
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.util.LogUtil

/**
 * Description : 同步电话本页面
 */
class SettingPhoneBookPairUI : BaseUI {
  private var iv_setting_ota_update_ing: ImageView? = null
  private var pb_setting_ota_updating: ProgressBar? = null
  private var tv_show_contact_name: TextView? = null
  private var mSelectContactList: List<SortModel>? = null
  /**
   * Number of contacts confirmed by success callbacks, reset to 0 on every initData.
   */
  private var transformNum: Int = 0
  /**
   * Total number of contacts, used as the divisor for the progress percentage and as the target
   * that ends the transfer.
   */
  private var listSize: Int = 0
  private var tv_phone_book_update_part1: TextView? = null
  private var tv_phone_book_update_part2: TextView? = null

  constructor(context: Context) : super(context) {}

  override fun init() {
    middle = View.inflate(context, R.layout.ui_setting_phone_book_updating, null) as ViewGroup
    pb_setting_ota_updating = middle?.findViewById(R.id.pb_setting_ota_updating) as ProgressBar?
    tv_show_contact_name = middle?.findViewById(R.id.tv_show_contact_name) as TextView?
    iv_setting_ota_update_ing = middle?.findViewById(R.id.iv_setting_ota_update_ing) as ImageView?
    tv_phone_book_update_part1 = middle?.findViewById(R.id.tv_phone_book_update_part1) as TextView?
    tv_phone_book_update_part2 = middle?.findViewById(R.id.tv_phone_book_update_part2) as TextView?
    DiffUIFromCustomTypeUtil
        .updateTitleTextColor(context,
            tv_phone_book_update_part1!!,
            tv_phone_book_update_part2!!,
            tv_show_contact_name!!)
    DiffUIFromCustomTypeUtil.updatePhoneBookProgressBG(context, pb_setting_ota_updating)
  }

  override fun initData() {
    if (bundle == null) { return }
    // Returns before the handler or the list is touched when the watch connection check fails.
    if (!ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)) { return }
    transformNum = 0
    mSelectContactList = bundle?.getParcelableArrayList(PublicConstant.BUNDLE_SELECT_CONTACT_LIST)
    LogUtil.i(TAG, "size: " + mSelectContactList?.size)
    // The handler is created only once and reused on later initData calls, so its messages keep
    // reaching the same views.
    if (handler == null) {
      handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
          if (msg.what == HANDLER_EMPTY_MESSAGE_SUCCESS) {
            // Integer percentage, for example 2 confirmed out of 3 gives 2*100/3 = 66.
            pb_setting_ota_updating?.progress = transformNum * 100 / listSize
            updateTextShowContactNum()
            // On the last confirmation the exit is delayed 300 ms, so the full bar and the final
            // count stay visible briefly.
            if (transformNum == listSize) {
              handler?.sendEmptyMessageDelayed(HANDLER_EMPTY_MESSAGE_DELAY, 300)
            }
          } else if (msg.what == HANDLER_EMPTY_MESSAGE_FAILED) {
            // The bar and count are hidden on failure, and the screen stays until the user leaves
            // it.
            updateView(true)
          } else if (msg.what == HANDLER_EMPTY_MESSAGE_DELAY) {
            ViewUtil.showToastSuccess(context, false)
            goBack()
          }
        }
      }
    }
    // listSize is set before the first count update, so the text starts as "0/total".
    listSize = mSelectContactList!!.size
    pb_setting_ota_updating?.progress = 0
    updateView(false)
    updateTextShowContactNum()
    // With several contacts the first is tagged 160, the last 162 and all others 161; for example
    // 3 contacts get 160, 161, 162 and 2 contacts get 160, 162.
    if (mSelectContactList?.size ?: 0 > 1) {
      for (i in mSelectContactList?.indices!!) {
        val sortModel = mSelectContactList!![i]
        sortModel.attr = if (i == 0) 160 else if (i == mSelectContactList!!.size - 1) 162 else 161
        // Requests are issued back to back in this loop, and the progress comes from the success
        // callbacks, not from the loop.
        pvBluetoothCall.setPhoneContact(pvBluetoothCallback,
            sortModel.attr,
            11,
            sortModel.number,
            sortModel.name)
      }
    } else if (mSelectContactList!!.size == 1) {
      //一个人
      val sortModel = mSelectContactList!![0]
      // A single contact gets its own tag 163 instead of a positional one, and an empty list sends
      // nothing.
      pvBluetoothCall.setPhoneContact(pvBluetoothCallback,
          163,
          11,
          sortModel.number,
          sortModel.name)
    }
  }
  private fun updateTextShowContactNum() {
    // Shows confirmed over total, for example "2/5".
    tv_show_contact_name?.text = transformNum.toString() + "/" + listSize
  }

  /**
   * Toggles the image, texts, visibility and text colour between the syncing and failed
   * appearance.
   */
  private fun updateView(isFailed: Boolean) {
    iv_setting_ota_update_ing
        ?.setImageBitmap(BitmapFactory
            .decodeResource(context.resources,
                if (isFailed) R.mipmap.phone_book_faild else R.mipmap.phone_book_syncing))
    tv_phone_book_update_part1?.setText(if (isFailed) R.string.s_failed_point else R.string.s_in_syncing)
    tv_phone_book_update_part2
        ?.setText(if (isFailed) R.string.s_phone_book_failed else R.string.s_phone_book_syncing)
    pb_setting_ota_updating?.visibility = if (isFailed) View.GONE else View.VISIBLE
    tv_show_contact_name?.visibility = if (isFailed) View.GONE else View.VISIBLE
    DiffUIFromCustomTypeUtil.updatePhoneBookTextResultColor(context,
        isFailed,
        tv_phone_book_update_part1!!,
        tv_phone_book_update_part2!!)
  }

  /**
   * Used both after a completed transfer and on back, always returning to SettingPhoneBookUI.
   */
  override fun goBack() {
    UIManager.changeUI(SettingPhoneBookUI::class.java)
  }

  override fun onBluetoothSuccess(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
    when (bluetoothCommandType) {
      PVBluetoothCallback.BluetoothCommandType.SET_PHONE_BOOK_CONTACT -> {
        // The counter changes here, but the view update is posted to the main-looper handler.
        transformNum++
        handler?.sendEmptyMessage(HANDLER_EMPTY_MESSAGE_SUCCESS)
        LogUtil.i(TAG, "传输数据完成--transformNum: $transformNum")
      }
      else -> {}
    }
  }

  override fun onBluetoothFail(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
    when (bluetoothCommandType) {
      PVBluetoothCallback.BluetoothCommandType.SET_PHONE_BOOK_CONTACT -> {
        LogUtil.i(TAG, "传输数据失败--transformNum: $transformNum")
        // Only contact-transfer failures matter here, and other command types are ignored.
        handler?.sendEmptyMessage(HANDLER_EMPTY_MESSAGE_FAILED)
      }
      else -> {}
    }
  }

  override fun getID(): String? = ID.SETTING_PHONE_BOOK_PAIR

  companion object {
    private var TAG = "SettingPhoneBookPairUI"
    /**
     * Message codes that handleMessage uses to tell progress, failure and the delayed exit apart.
     */
    private var HANDLER_EMPTY_MESSAGE_SUCCESS = 1000
    private var HANDLER_EMPTY_MESSAGE_FAILED = 1001
    private var HANDLER_EMPTY_MESSAGE_DELAY = 1002
  }
}
