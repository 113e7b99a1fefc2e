package cn.selnorex.common.view.ui

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.device.ViewUIConfig
import cn.selnorex.common.listener.OnShareClickListener
import cn.selnorex.common.listener.OnViewSaveListener
import cn.selnorex.common.model.ShareAllInfo
import cn.selnorex.common.share.ShareManager
import cn.selnorex.common.utils.ActivityUtil
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.activity.ActivityUI
import cn.selnorex.common.view.ui.widget.ShareItemView
import cn.selnorex.common.view.ui.widget.SharePopupWindow

/**
 * Today's summary as a card (steps, distance, active minutes, heart rate, calories). Share (title
 * bar) opens the platform grid; the card is saved as a picture and handed to the chosen platform.
 */
class ShareUI(context: Context) : BaseUI(context), OnShareClickListener {

    private var layout_share: LinearLayout? = null
    private var popupWindow: SharePopupWindow? = null

    override fun getID(): String = ID.SHARE

    override fun init() {
        middle = View.inflate(context, R.layout.ui_share, null) as ViewGroup
        layout_share = middle?.findViewById(R.id.layout_share)
        setOnClickListener(middle?.findViewById(R.id.img_share))
    }

    override fun initData() {
        val info = bundle?.getSerializable(PublicConstant.SHARE_ALL_INFOS) as ShareAllInfo? ?: return
        val items = layout_share?.findViewById<LinearLayout>(R.id.ll_share_items) ?: return
        items.removeAllViews()
        items.addView(ShareItemView(context, ViewUIConfig.stepIcon, info.step.toString(), context.getString(R.string.s_steps_capital)))
        items.addView(ShareItemView(context, ViewUIConfig.distanceIcon, ActivityUtil.returnDistanceValue(info.distance, pvSpCall).toString(),
                context.getString(ActivityUtil.returnKmOrMile(pvSpCall))))
        items.addView(ShareItemView(context, ViewUIConfig.activeTimeIcon, info.sportTime.toString(), context.getString(R.string.s_active_min_capital)))
        items.addView(ShareItemView(context, ViewUIConfig.heartRateIcon, info.heart.toString(), context.getString(R.string.s_heart_rate_capital)))
        items.addView(ShareItemView(context, ViewUIConfig.caloriesIcon, (info.calories / 1000).toString(), context.getString(R.string.s_calories_capital)))
    }

    override fun onClick(v: View) {
        if (v.id == R.id.img_share) {
            goShare()
        }
    }

    override fun goShare() {
        if (popupWindow == null) {
            popupWindow = SharePopupWindow(context, this)
        }
        popupWindow?.showAtLocation(middle, Gravity.BOTTOM, 0, 0)
    }

    override fun onShareClick(popupWindow: PopupWindow?, position: Int) {
        popupWindow?.dismiss()
        AppUtil.saveViewToPhotoFile(context as Activity, layout_share!!, object : OnViewSaveListener {
            override fun onSaveSuccess(path: String?, uri: Uri?) {
                ShareManager.get().showShare(context, ShareManager.get().getPlatform(position), path)
            }

            override fun onSaveFailed() {
                ViewUtil.showToastFailed(context)
            }
        })
    }

    override fun goBack() {
        popupWindow?.dismiss()
        UIManager.changeUI(ActivityUI::class.java, null, false)
    }
}
