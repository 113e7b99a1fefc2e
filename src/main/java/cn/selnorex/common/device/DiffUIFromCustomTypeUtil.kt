/*
 * Maps the build's custom type and the theme flags in ViewUIConfig to concrete behaviour: which
 * notification icon, receiver action, splash layout, login flow, bind screen and which colors,
 * drawables and icons a screen gets. Type-based methods switch on returnCustomType, which turns an
 * unset CustomConfig.customType into "selnorex". The theme helpers read ViewUIConfig.isAllview,
 * which setIsAllview derives from that same type, so setIsAllview has to run before those helpers
 * are relied on. Most theme helpers accept nullable or vararg views, go through the shared private
 * helpers (returnViewNotEmpty, setTextViewColor, returnColor, returnBaseResIdBitmap,
 * setImageBitmapList) and pair fixed resource arrays with the views by position. Navigation
 * methods pass a BaseUI class to UIManager.changeUI, and the OTA methods only forward to NetOTA's
 * static state.
 */
package cn.selnorex.common.device

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton

import cn.selnorex.common.GlobalApplication
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.activity.ActivityUI
import cn.selnorex.common.view.ui.custom.BatteryView
import cn.selnorex.common.view.ui.custom.CircleColorView
import cn.selnorex.common.view.ui.custom.EditTextMost
import cn.selnorex.common.view.ui.custom.ProfileWheelWordView
import cn.selnorex.common.view.ui.custom.SportDetailRingsView
import cn.selnorex.common.view.ui.custom.WordView
import cn.selnorex.common.view.ui.setting.SettingConnectOpenBluetoothTipUI
import cn.selnorex.common.view.ui.setting.SettingConnectQRCodeTipUI
import cn.selnorex.common.view.ui.setting.SettingConnectStartTipUI
import cn.selnorex.common.view.ui.setting.SettingConnectWatchTypeUI
import cn.selnorex.common.view.ui.setting.SettingConnectWristBandPairUI
import cn.selnorex.common.view.ui.setting.SettingFeedbackUI
import cn.selnorex.common.view.ui.setting.SettingSelectHandOrAutomatic
import cn.selnorex.common.view.ui.setting.SettingUI
import cn.selnorex.common.view.ui.setting.SettingWatchFacesAddChgWidgetUI
import cn.selnorex.common.view.ui.widget.AdvanceDrawerLayout
import cn.selnorex.presenter.interfaces.PVSPCall
import cn.selnorex.presenter.interfaces.PVThirdPartyLoginShare
import cn.selnorex.presenter.interfaces.PVThirdPartyLoginShareCallback
import cn.selnorex.presenter.logic.NetOTA
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.server.ServerVal

import com.cncoderx.wheelview.Wheel3DView
import com.melnykov.fab.FloatingActionButton

import java.io.File

/**
 * Des:根据定制来区分显示
 */

object DiffUIFromCustomTypeUtil {
    /**
     * Log tag, used here only by changeBindPage when it reports the chosen hand-bind flag.
     */
    private val TAG = "DiffUIFromCustomTypeUti"

    /**
     * Stop-action strings, one per custom type. Only updateReceiverAction returns them, and the
     * SELNOREX action is its fallback for unknown or unset types.
     */
    private val CUSTOM_STOP_ACTION_ALLVIEW = "STOP_ACTION_ALLVIEW"
    private val CUSTOM_STOP_ACTION_WATCH_LIFE = "STOP_ACTION_WATCH_LIFE"
    private val CUSTOM_STOP_ACTION_SELNOREX = "STOP_ACTION_SELNOREX"
    private val CUSTOM_STOP_ACTION_TIAN_WANG_INO = "STOP_ACTION_TIAN_WANG_INO"
    private val CUSTOM_STOP_ACTION_TECH_FUSION = "STOP_ACTION_TECH_FUSION"
    private val CUSTOM_STOP_ACTION_LING_DONG = "STOP_ACTION_LING_DONG"
    private val CUSTOM_STOP_TITAN_CONNECTEDX = "STOP_TITAN_CONNECTEDX"
    /**
     * Google client id handed to googleLogin. startThirdAppLogin uses it only for the "ALLVIEW"
     * type.
     */
    private val GOOGLE_CLIENT_ID_ALLVIEW = "YOUR_GOOGLE_CLIENT_ID"
    /**
     * Twitter key and secret are passed to every Twitter login, whatever the custom type.
     */
    private val TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY"
    private val TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET"

    /**
     * 返回定制类型
     */
    fun returnCustomType():String {
        // An empty or null customType falls back to "selnorex", so every switch on this result
        // treats an unset type like "selnorex".
        return if (TextUtils.isEmpty(CustomConfig.customType)) {
            "selnorex"
        } else {
            CustomConfig.customType
        }
    }

    /**
     * 重启service
     */
    fun resetNBService(context: Context, intent:Intent?, isForeClose: Boolean) {
        // The empty branches act as a whitelist. Only "TechFusion", "aigo", "titan" and "selnorex"
        // (an unset type counts as this one) reach AppUtil.resetNBService. Any other type, such as
        // "ALLVIEW", "TianWangINO" or "WatchLife", returns with no reset.
        when (returnCustomType()) {
            "TechFusion" -> {
            }
            "aigo" -> {
            }
            "titan" -> {
            }
            "selnorex" -> {
            }
            else -> return
        }
        // The intent, which may be null, and the isForeClose flag are forwarded unchanged.
        AppUtil.resetNBService(context, intent, isForeClose)
    }

    /**
     * 更新通知栏icon
     */
    fun updateNotifyIcon(): Int {
        // "TianWangINO" and "ALLVIEW" get their own launcher mipmap. Every other type, an unset
        // one included, gets the default ic_launcher.
        return when (returnCustomType()) {
            "TianWangINO" -> R.mipmap.ic_launcher_tianwang
            "ALLVIEW" -> R.mipmap.ic_launcher_allview
            else -> R.mipmap.ic_launcher
        }
    }

    /**
     * 更新广播接收者的STOP_ACTION
     */
    fun updateReceiverAction(): String {
        // The mapping is not by name: "aigo" uses the LING_DONG action and "titan" uses the
        // TITAN_CONNECTEDX one. Unknown or unset types get the SELNOREX action.
        return when (returnCustomType()) {
            "aigo" -> CUSTOM_STOP_ACTION_LING_DONG
            "TechFusion" -> CUSTOM_STOP_ACTION_TECH_FUSION
            "TianWangINO" -> CUSTOM_STOP_ACTION_TIAN_WANG_INO
            "ALLVIEW" -> CUSTOM_STOP_ACTION_ALLVIEW
            "WatchLife" -> CUSTOM_STOP_ACTION_WATCH_LIFE
            "titan" -> CUSTOM_STOP_TITAN_CONNECTEDX
            else -> CUSTOM_STOP_ACTION_SELNOREX
        }
    }

    /** -----------------------------------OTA区分-----------------------------------*/

    /**
     * 为OTA更新做准备
     */
    fun isUpdateOTAInit(pvSpCall: PVSPCall) {
        // The device type from PVSPCall is stored in NetOTA.updateType before NetOTA.init is
        // called, so the value is already in place when init runs.
        NetOTA.updateType = pvSpCall.deviceType
        NetOTA.init()
    }

    /**
     * 检查OTA是否有更新
     */
    fun isUpdateOTACheckNow() {
        // The check is keyed by DeviceConfig.dfuName, not by the updateType that isUpdateOTAInit
        // stored.
        NetOTA.checkUpdateNow(DeviceConfig.dfuName)
    }

    /**
     * 重置OTA的DFU名称为空
     */
    fun isUpdateOTAResetEmpty() {
        // Only clears updateType to an empty string. It does not call NetOTA.onDestroy;
        // isUpdateOTAOnDestory does that separately.
        NetOTA.updateType = ""
    }

    /**
     * OTA界面退出时
     */
    fun isUpdateOTAOnDestory() {
        // Forwards teardown to NetOTA. This object keeps no OTA state of its own.
        NetOTA.onDestroy()
    }

    /** -----------------------------------启动页APP名称显示区分-----------------------------------*/

    /**
     * 启动页更改APP的图标及名称加载
     */
    fun showDiffSplashUI(tangwangImageView: ImageView?, backgroundImageView: ImageView?,
                         view: TextView?) {
        // The background is set from ViewUIConfig.welcomeBackground for every type, before any
        // visibility decision.
        backgroundImageView?.setImageResource(ViewUIConfig.welcomeBackground)
        // Visibility per type: "aigo" shows both views, "selnorex" hides both, "TianWangINO" shows
        // only the image, "TechFusion" shows only the text. "ALLVIEW" hides the image and leaves
        // the text as laid out. Any other type shows the splash description text.
        when (returnCustomType()) {
            "aigo" -> {
                view?.visibility = View.VISIBLE
                tangwangImageView?.visibility = View.VISIBLE
            }
            "selnorex" -> {
                view?.visibility = View.GONE
                tangwangImageView?.visibility = View.GONE
            }
            "TianWangINO" -> {
                view?.visibility = View.GONE
                tangwangImageView?.visibility = View.VISIBLE
            }
            "TechFusion" -> {
                view?.visibility = View.VISIBLE
                tangwangImageView?.visibility = View.GONE
            }
            "ALLVIEW" -> {
                // Only the image is touched here, so the text view keeps whatever visibility the
                // layout or an earlier call gave it.
                tangwangImageView?.visibility = View.GONE
            }
            else -> {
                // Unknown types fall back to the text-only splash via showTextOrImageView.
                showTextOrImageView(tangwangImageView, view, R.string.s_splash_desc)
            }
        }
    }

    /**
     * 启动页UI区分背景及
     */
    fun showDiffSplashUIContent(tangwangImageView: ImageView?,
                                backgroundImageView: ImageView?, view: TextView?,
                                logoResId:Int, txtResId:Int, backgroundResId:Int) {
        // The background always comes from ViewUIConfig.welcomeBackground, whatever resource ids
        // the caller passes in.
        backgroundImageView?.setImageResource(ViewUIConfig.welcomeBackground)

        // Only "aigo" hides both the logo image and the text. Every other type, "selnorex"
        // included, shows the splash description text.
        when (returnCustomType()) {
            "aigo" -> {
                view?.visibility = View.GONE
                tangwangImageView?.visibility = View.GONE
            }
            else -> {
                showTextOrImageView(tangwangImageView, view, R.string.s_splash_desc)
            }
        }
    }

    /**
     * Shared splash rule: hide the image, show the text view and load resId into it. resId must be
     * a string resource because it goes to setText.
     */
    private fun showTextOrImageView(imageView: ImageView?, view: TextView?, resId: Int) {
        imageView?.visibility = View.GONE
        view?.visibility = View.VISIBLE
        view?.setText(resId)
    }

    /** -----------------------------------第三方Login区分-----------------------------------*/

    /**
     * 开启第三方的登录
     */
    fun startThirdAppLogin(context: Context, appTag:String,
                           pvThirdPartyLoginShare: PVThirdPartyLoginShare,
                           pvThirdPartyLoginShareCallback: PVThirdPartyLoginShareCallback) {
        // The temporary photo file is deleted before every login attempt, for any appTag.
        // File.delete just returns false when the file does not exist.
        File(PublicConstant.PATH_TEMP_PHOTO).delete()
        // Dispatch is by exact tag equality. A tag that matches none of the five branches does
        // nothing beyond the file delete.
        if (appTag == PublicConstant.TAG_FACEBOOK) {
            // ServerVal.facebookId is assigned before facebookLogin is called. The Facebook
            // branch, unlike the others, shows no loading dialog.
            ServerVal.facebookId = context.getString(R.string.facebook_app_id_allview)
            pvThirdPartyLoginShare.facebookLogin(context,
                    context.getString(R.string.fb_login_protocol_scheme_allview),
                    pvThirdPartyLoginShareCallback)
        } else if (appTag == PublicConstant.TAG_TWITTER) {
            // The loading dialog opens before the Twitter call. Dismissing it is left to the login
            // flow or its callback.
            DialogUtil.showLoadingDialog(context, true)
            pvThirdPartyLoginShare.twitterLogin(context, TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET, pvThirdPartyLoginShareCallback)
        } else if (appTag == PublicConstant.TAG_GOOGLE) {
            // Google login runs only for "ALLVIEW". For any other type this branch shows no dialog
            // and makes no call, so the callback is never invoked.
            when (returnCustomType()) {
                "ALLVIEW" -> {
                    DialogUtil.showLoadingDialog(context, true)
                    pvThirdPartyLoginShare.googleLogin(context, GOOGLE_CLIENT_ID_ALLVIEW,
                            pvThirdPartyLoginShareCallback)
                }
            }
        } else if (appTag == PublicConstant.TAG_WECHAT) {
            DialogUtil.showLoadingDialog(context, true)
            // WeChat and QQ run for every custom type, each showing the loading dialog first.
            pvThirdPartyLoginShare.wechatLogin(context, "YOUR_WECHAT_APP_ID", pvThirdPartyLoginShareCallback)
        } else if (appTag == PublicConstant.TAG_QQ) {
            DialogUtil.showLoadingDialog(context, true)
            pvThirdPartyLoginShare.qqLogin(context, "YOUR_QQ_APP_ID", pvThirdPartyLoginShareCallback)
        }
    }

    /**
     * 个人界面上方显示邮箱规则
     */
    fun showProfileEmail(layout: LinearLayout?, pvSpCall: PVSPCall) {
        // Visible only when both CustomConfig.isShowProfileEmail is set and ViewUtil.canDrawerOpen
        // is true for this account; otherwise the layout is GONE.
        layout?.visibility = if(CustomConfig.isShowProfileEmail && ViewUtil.canDrawerOpen(pvSpCall))
            View.VISIBLE else View.GONE
    }

    /**
     * 个人界面上方显示设置名称
     */
    fun showProfileUserName(layout: LinearLayout?) {
        // The flag is inverted: when isShowSingleUseName is true the user-name layout is hidden,
        // and when it is false the layout is shown.
        layout?.visibility = if(CustomConfig.isShowSingleUseName) View.GONE else View.VISIBLE
    }

    /** -----------------------------------启动绑定界面UI-----------------------------------*/

    /**
     * SettingUI手环启动绑定区分
     */
    fun goNextStartBindUI() {
        // Navigates to the class chosen by returnBackStartBindUI, so the per-type bind entry
        // screen is decided in one place.
        UIManager.changeUI(returnBackStartBindUI())
    }

    /**
     * 返回启动开启状态栏UI
     */
    fun returnBackStartBindUI():Class<out BaseUI> {
        // Example: "titan" and "TechFusion" both land on SettingConnectOpenBluetoothTipUI. An
        // unset type becomes "selnorex" and falls to the else branch, SettingConnectStartTipUI.
        return when (returnCustomType()) {
            "aigo" -> {
                SettingConnectWatchTypeUI::class.java
            }
            "TianWangINO" -> {
                SettingSelectHandOrAutomatic::class.java
            }
            "TechFusion" -> {
                SettingConnectOpenBluetoothTipUI::class.java
            }
            "titan" -> {
                SettingConnectOpenBluetoothTipUI::class.java
            }
            else -> {
                SettingConnectStartTipUI::class.java
            }
        }
    }

    /**
     * SettingUI手环启动绑定区分返回
     */
    fun goBackStartBindUI() {
        // The four listed types return to SettingUI only when UIManager.lastUI equals SettingUI's
        // simple name; otherwise they go to ActivityUI. The isEmpty test covers a null or empty
        // lastUI. All other types, "selnorex" included, go to SettingConnectStartTipUI.
        when (returnCustomType()) {
            "aigo" -> {
                UIManager.changeUI(if (!TextUtils.isEmpty(UIManager.lastUI) &&
                        UIManager.lastUI == SettingUI::class.java.simpleName) SettingUI::class.java else ActivityUI::class.java)
            }
            "TianWangINO" -> {
                UIManager.changeUI(if (!TextUtils.isEmpty(UIManager.lastUI) &&
                        UIManager.lastUI == SettingUI::class.java.simpleName) SettingUI::class.java else ActivityUI::class.java)
            }
            "TechFusion" -> {
                UIManager.changeUI(if (!TextUtils.isEmpty(UIManager.lastUI) &&
                        UIManager.lastUI == SettingUI::class.java.simpleName) SettingUI::class.java else ActivityUI::class.java)
            }
            "titan" -> {
                UIManager.changeUI(if (!TextUtils.isEmpty(UIManager.lastUI) &&
                        UIManager.lastUI == SettingUI::class.java.simpleName) SettingUI::class.java else ActivityUI::class.java)
            }
            else -> UIManager.changeUI(SettingConnectStartTipUI::class.java)
        }
    }

    /** -----------------------------------个人界面-----------------------------------*/
    /**
     * 获取刷新后的背景类型编号
     */
    fun changeBackgroundType(backgroundStyle: Int, length: Int): Int {
        // Clamps an out-of-range style index. With length 20, style 25 (or -1) gives 15 under
        // "TianWangINO" and 0 otherwise; with length 10 it gives 0 even under "TianWangINO". An
        // in-range style such as 3 is returned unchanged.
        return if (backgroundStyle < 0 || backgroundStyle >= length) {
            if (returnCustomType() == "TianWangINO"
                    && 15 < length)
                15 else 0
        } else backgroundStyle
    }

    /** -----------------------------------设备类型-----------------------------------*/


    /**
     * 支持的设备类型区分
     */
    fun isSupportDevice(deviceType:String):Boolean {
        // True (refused) only in the "TianWangINO" and "TechFusion" builds, when deviceType is
        // empty or missing from that build's support list. Every other build gives false.
        return when (returnCustomType()) {
            "TianWangINO" -> (
                    TextUtils.isEmpty(deviceType) ||
                    !CustomConfig.supportTianwangDeviceList.contains(
                            deviceType))
            "TechFusion" -> (
                    TextUtils.isEmpty(deviceType) ||
                    !CustomConfig.supportTechFusionDeviceList.contains(
                            deviceType))
            else -> false
        }
    }

    /**
     * Same test as the "TechFusion" branch of isSupportDevice, but it applies whatever the type:
     * it is false for any type other than "TechFusion".
     */
    fun isTechFusionSupportDevice(deviceType: String):Boolean {
        val isTechFusion = returnCustomType().equals("TechFusion")
        return (isTechFusion &&
                (TextUtils.isEmpty(deviceType) ||
                !CustomConfig.supportTechFusionDeviceList.contains(deviceType)))
    }

    /**
     * 更新首页区域表盘显示
     */
    fun updateHomeZoneWidgetShow(view: View?) {
        // Driven only by CustomConfig.uiHomeZoneWatchFaceWidget, not by the custom type.
        view?.visibility = if (CustomConfig.uiHomeZoneWatchFaceWidget) View.VISIBLE else View.GONE
    }

    /**
     * 更新首页区域选择文字
     */
    fun updateHoneZoneCityName(vararg textViews: TextView) {
        // An empty vararg returns early. Each TextView is then set with the ALLVIEW-specific or
        // default home-time-zone string.
        if (textViews.isEmpty()) {
            return
        }
        when (returnCustomType()) {
            "ALLVIEW" -> {
                for (textView in textViews) {
                    textView?.setText(R.string.s_which_home_time_zone_allview)
                }
            }
            else -> {
                for (textView in textViews) {
                    textView?.setText(R.string.s_which_home_time_zone)
                }
            }
        }
    }

    /**
     * Only "ALLVIEW" shows the pointer view, with the ALLVIEW pointer mipmap as its background.
     * Every other type hides it.
     */
    fun updatePointerWidgetShow(view: ImageView?) {
        when (returnCustomType()) {
            "ALLVIEW" -> {
                view?.visibility = View.VISIBLE
                view?.setBackgroundResource(R.mipmap.setting_watch_face_widget_pointer_allview)

            }
            else -> {
                view?.visibility = View.GONE
            }
        }
    }

    /**
     * Resource counterpart of updatePointerWidgetShow: the ALLVIEW pointer for that type, the
     * generic pointer otherwise.
     */
    fun returnPointerResId():Int {
        return if(returnCustomType().equals("ALLVIEW"))
            R.mipmap.setting_watch_face_widget_pointer_allview else
            R.mipmap.setting_watch_face_widget_pointer
    }

    /** -----------------------------------更改通用颜色及背景-----------------------------------*/

    /**
     * 设置是否为allview风格
     */
    fun setIsAllview() {
        // Stores the theme flag in ViewUIConfig.isAllview. Most helpers below read that field
        // rather than the custom type, so they follow whatever this call last stored.
        ViewUIConfig.isAllview = returnCustomType().equals("ALLVIEW")
    }

    /**
     * 设置标题头部的TextView颜色
     */
    fun updateTitleTextColor(context: Context, vararg textViews: TextView) {
        // A vararg array is never null, so this guard fails only for an empty call. Each view then
        // gets ViewUIConfig.topTextColor.
        if (returnViewNotEmpty(*textViews)) {
            for (textView in textViews) {
                setTextViewColor(context, textView, ViewUIConfig.topTextColor)
            }
        }
    }

    /**
     * 设置textView的颜色
     */
    fun updateTextColor(context: Context, textColor: Int, vararg textViews: TextView) {
        // Same loop as above, but with a caller-supplied color resource id instead of the title
        // color.
        if (returnViewNotEmpty(*textViews)) {
            for (textView in textViews) {
                setTextViewColor(context, textView, textColor)
            }
        }
    }

    /**
     * 设置标题头部的TextView颜色
     */
    fun updateTitleTextColor(context: Context, isNeedCheckAllview: Boolean, vararg textViews: TextView) {
        // Works out to: update when no ALLVIEW check is asked for, or when it is asked for and the
        // theme is ALLVIEW. With isNeedCheckAllview true in a non-ALLVIEW theme, nothing changes.
        val isCanUpdate = !isNeedCheckAllview || isNeedCheckAllview && ViewUIConfig.isAllview
        if (returnViewNotEmpty(*textViews) && isCanUpdate) {
            for (textView in textViews) {
                setTextViewColor(context, textView, ViewUIConfig.topTextColor)
            }
        }
    }

    /**
     * True when at least one argument was passed. Individual elements are not checked for null,
     * which is why callers use ?. on each view. A single nullable argument always counts as
     * non-empty, even when it is null.
     */
    private fun returnViewNotEmpty(vararg views: View?): Boolean {
        return !(views == null || views.isEmpty())
    }

    /**
     * textColor is a color resource id, not an ARGB value; returnColor resolves it before it is
     * applied.
     */
    private fun setTextViewColor(context: Context, textView: TextView?, textColor: Int) {
        textView?.setTextColor(returnColor(context, textColor))
    }

    /**
     * 返回颜色
     */
    fun returnColor(context: Context?, resId: Int): Int {
        // A null context throws NullPointerException here. Methods that accept Context?, such as
        // updateBottomRadioButtonTextColor, therefore fail at this point rather than skipping.
        if (context == null) {
            throw NullPointerException()
        }
        // ContextCompat.getColor resolves the resource id to an ARGB int, taking the theme into
        // account on newer platform versions.
        return ContextCompat.getColor(context, resId)
    }

    /**
     * 根据主题设置对话屏颜色
     */
    fun updateDialogTextColor(context: Context, vararg textViews: TextView) {
        // Dialog text uses ViewUIConfig.dialogTextColor. The overload below lets the caller choose
        // the color resource instead.
        if (returnViewNotEmpty(*textViews)) {
            for (textView in textViews) {
                setTextViewColor(context, textView, ViewUIConfig.dialogTextColor)
            }
        }
    }

    /**
     * 根据主题设置对话屏颜色
     */
    fun updateDialogTextColor(context: Context, colorRes: Int, vararg textViews: TextView) {
        if (returnViewNotEmpty(*textViews)) {
            for (textView in textViews) {
                setTextViewColor(context, textView, colorRes)
            }
        }
    }

    /**
     * Every passed view gets ViewUIConfig.blueButtonBackground as its background resource.
     */
    fun updateBlueButtonDrawable(vararg views: View) {
        if (returnViewNotEmpty(*views)) {
            for (view in views) {
                view?.setBackgroundResource(ViewUIConfig.blueButtonBackground)
            }
        }
    }

    /**
     * Single-view counterpart that applies the red button background.
     */
    fun updateRedButtonDrawable(view: View?) {
        view?.setBackgroundResource(ViewUIConfig.redButtonBackground)
    }

    /**
     * 更新wheel颜色
     */
    fun updateProfileWheelView(context: Context, tag: Int, vararg views: Wheel3DView) {
        if (!returnViewNotEmpty(*views)) {
            return
        }
        // -1 is a sentinel. Android resource ids are positive, so any of the four profile tags
        // yields a positive value, and any other tag keeps -1 and returns below without touching
        // the wheels.
        var textSelectedColor = -1
        if (tag == PublicConstant.TYPE_MY_PROFILE_BIRTHDAY) {
            textSelectedColor = ViewUIConfig.profileBirthTextSelectedColor
        } else if (tag == PublicConstant.TYPE_MY_PROFILE_WEIGHT) {
            textSelectedColor = ViewUIConfig.profileWeightTextSelectedColor
        } else if (tag == PublicConstant.TYPE_MY_PROFILE_HEIGHT) {
            textSelectedColor = ViewUIConfig.profileHeightTextSelectedColor
        }else if (tag == PublicConstant.TYPE_MY_PROFILE_COUNTRY) {
            textSelectedColor = ViewUIConfig.profileCountryTextSelectedColor
        }
        if (textSelectedColor < 0) {
            return
        }
        for (view in views) {
            // The color resource is resolved once per wheel and applied as its selected-item
            // color.
            view?.setSelectedColor(context.resources.getColor(textSelectedColor))
        }
    }

    /**
     * Both views use the country selected color, whichever profile field is being edited.
     */
    fun updateProfileWheelWordView(profileWheelView: ProfileWheelWordView?, wordView:WordView?) {
        profileWheelView?.setSelectedItemTextColor(ViewUIConfig.profileCountryTextSelectedColor)
        wordView?.setSelectedItemTextColor(ViewUIConfig.profileCountryTextSelectedColor)
    }

    /**
     * 显示或者隐藏中心线
     */
    fun updateProfileWheelCenterLine(vararg views: View) {
        if (returnViewNotEmpty(*views)) {
            for (view in views) {
                // Center-line visibility comes only from ViewUIConfig.isShowWheelCenterLine and is
                // the same for every passed view.
                view?.visibility = if (ViewUIConfig.isShowWheelCenterLine) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * 更新基本的背景
     */
    fun updateBaseBackground(view: View?): Unit? {
        // The return value is null when view is null and Unit otherwise, because of the safe call.
        return view?.setBackgroundResource(ViewUIConfig.baseThemeBackground)
    }

    /**
     * 返回个人资料公用的图标Bitmap
     */
    fun updateProfileAccountBitmap(context: Context, isFocus:Boolean):Bitmap {
        // isFocus picks the selected or plain account icon. Each call decodes a fresh Bitmap.
        return returnBaseResIdBitmap(context, if(isFocus) ViewUIConfig.profileAccountSelectedIcon
        else ViewUIConfig.profileAccountIcon)
    }

    private fun returnBaseResIdBitmap(context: Context, resId:Int):Bitmap {
        // Decodes the resource into a new Bitmap on every call; there is no caching, so repeated
        // updates allocate repeatedly.
        return BitmapFactory.decodeResource(context.resources, resId)
    }

    fun updateProfileTopIconSelectArray():IntArray {
        // Index order is account, gender, birth, height, weight, country. The two arrays below use
        // the same order, so one index addresses the same field in all three.
        return intArrayOf(ViewUIConfig.profileAccountEntityIcon,
                ViewUIConfig.profileGenderEntityIcon,
                ViewUIConfig.profileBirthEntityIcon,
                ViewUIConfig.profileHeightEntityIcon,
                ViewUIConfig.profileWeightEntityIcon,
                ViewUIConfig.profileCountryEntityIcon)
    }

    fun updateProfileTopIconSelectedArray():IntArray {
        // Same six-field order as updateProfileTopIconSelectArray, using the "Past" icon of each
        // field.
        return intArrayOf(ViewUIConfig.profileAccountEntityPastIcon,
                ViewUIConfig.profileGenderEntityPastIcon,
                ViewUIConfig.profileBirthEntityPastIcon,
                ViewUIConfig.profileHeightEntityPastIcon,
                ViewUIConfig.profileWeightEntityPastIcon,
                ViewUIConfig.profileCountryEntityPastIcon)
    }

    /**
     * 返回第一个进来个人界面顶部图标
     */
    fun updateProfileTopIconFirstArray():IntArray {
        // Only the account slot shows its entity icon; the other five fields start with their
        // empty icons.
        return intArrayOf(ViewUIConfig.profileAccountEntityIcon,
                ViewUIConfig.profileGenderEmptyIcon,
                ViewUIConfig.profileBirthEmptyIcon,
                ViewUIConfig.profileHeightEmptyIcon ,
                ViewUIConfig.profileWeightEmptyIcon ,
                ViewUIConfig.profileCountryEmptyIcon)
    }

    /**
     *  Des:修改个人资料中邮箱、登录时邮箱、密码输入框下划线
     */
    fun updateEditTextEmailPasswordBG(context: Context,
                                      iv_sign_email: ImageView?, iv_sign_password: ImageView?, vararg results:Boolean) {
        // results[0] drives the email icon and results[1] the password icon, so at least two
        // booleans must be passed. Example: (true, false) shows the selected email icon and the
        // plain password icon.
        iv_sign_email?.setImageBitmap(returnBaseResIdBitmap(context, if(results[0])ViewUIConfig.emailSelectedIcon
        else ViewUIConfig.emailIcon))
        iv_sign_password?.setImageBitmap(returnBaseResIdBitmap(context, if(results[1])ViewUIConfig.passwordSelectedIcon
        else ViewUIConfig.passwordIcon))
    }

    /**
     *  Des:设置修改个人资料中邮箱、登录时邮箱、密码输入框下划线
     */
    fun updateEditTextEmailPasswordResource(context: Context,
                                      iv_sign_email: ImageView?, iv_sign_password: ImageView?, isMyProfile:Boolean) {
        // When isMyProfile is true, both image views get profileAccountIcon; otherwise they get
        // the email and password icons.
        iv_sign_email?.setImageBitmap(returnBaseResIdBitmap(context, if(isMyProfile)ViewUIConfig.profileAccountIcon
        else ViewUIConfig.emailIcon))
        iv_sign_password?.setImageBitmap(returnBaseResIdBitmap(context, if(isMyProfile)ViewUIConfig.profileAccountIcon
        else ViewUIConfig.passwordIcon))
    }

    /**
     *  Des:更新返回图标
     */
    fun updateImageView(context: Context, imageView:ImageView?) {
        // Loads ViewUIConfig.backIcon as a decoded bitmap into the image view.
        imageView?.setImageBitmap(returnBaseResIdBitmap(context, ViewUIConfig.backIcon))
    }

    /**
     *  Des:更新分割线颜色
     */
    fun updatePXLineBG(context: Context, vararg views:View) {
        if (returnViewNotEmpty(*views)) {
            for (view in views) {
                // The line color resource is resolved once per view inside the loop.
                view?.setBackgroundColor(returnColor(context, ViewUIConfig.lineColor))
            }

        }
    }

    fun updateOpenBluetoothTipImage(context: Context, imageView: ImageView?) {
        // Phone image for the start-pairing tip; the next method does the same for the scan-watch
        // tip.
        imageView?.setImageBitmap(
                returnBaseResIdBitmap(context, ViewUIConfig.pairStartPhoneImage))
    }

    fun updateConnectQRCodeTipeImage(context: Context, imageView: ImageView?) {
        imageView?.setImageBitmap(
                returnBaseResIdBitmap(context, ViewUIConfig.pairStartScanWatchImage))
    }

    fun updatePairResultUIBG(context: Context, imageView: ImageView?, isSuccess:Boolean) {
        // isSuccess picks between the pair-success and pair-failed result images.
        imageView?.setImageBitmap(
                returnBaseResIdBitmap(context, if (isSuccess) ViewUIConfig.pairSuccessResultImage
        else ViewUIConfig.pairFailedResultImage))
    }

    fun updatePairUIBG(context: Context, imageView: ImageView?, isUnBind: Boolean) {
        // isUnBind picks the unbind start image; otherwise the pair-end success image is used.
        imageView?.setImageBitmap(
                returnBaseResIdBitmap(context, if (isUnBind) ViewUIConfig.unBindStartImage
        else ViewUIConfig.pairEndSuccessResultImage))
    }

    fun updateBatteryViewTextColor(context:Context, bv_title_battery:BatteryView?) {
        // The battery view's text color follows the title text color.
        bv_title_battery?.setTextColor(returnColor(context, ViewUIConfig.topTextColor))
    }

    fun updateWheelDialogBG(view:LinearLayout?) {
        // Background for the wheel dialog container, taken from
        // ViewUIConfig.wheelDialogBackground.
        view?.setBackgroundResource(ViewUIConfig.wheelDialogBackground)
    }

    fun updateCalibrationResultTextColor(context: Context, textView: TextView?, isSuccess: Int) {
        // Three-way state: a negative value gives the neutral title color, 0 gives the success
        // color and a positive value gives the fail color. Example: -1 gives topTextColor, 0 gives
        // success, 1 gives fail.
        setTextViewColor(context, textView, when {
            isSuccess < 0 -> ViewUIConfig.topTextColor
            isSuccess == 0 -> ViewUIConfig.automaticTimeSuccessTextColor
            else -> ViewUIConfig.automaticTimeFailTextColor
        })
    }

    /**
     * Each bottom activity item label gets ViewUIConfig.bottomActivityItemTextColor.
     */
    fun updateBottomActivityItemTextColor(context: Context, vararg views:TextView) {
        if (returnViewNotEmpty(*views)) {
            for (view in views) {
                setTextViewColor(context, view, ViewUIConfig.bottomActivityItemTextColor)
            }
        }
    }

    fun updateTitleGreenTextColor(context: Context, textView: TextView?) {
        // Applies ViewUIConfig.firstNameTextColorNotWhite to the single view.
        setTextViewColor(context, textView, ViewUIConfig.firstNameTextColorNotWhite)
    }

    fun updateSportDetailRingTextColor(context: Context, ringsView:SportDetailRingsView?) {
        ringsView?.setTextColor(returnColor(context, ViewUIConfig.bottomActivityItemTextColor))
        ringsView?.setTextColor(returnColor(context, ViewUIConfig.topTextColor))
    }

    fun updateActivityNextIcons():IntArray {
        // Six icons in the order steps, heart rate, distance, calories, sport time, sleep. ALLVIEW
        // gets its own set, and the "pre" and button-background arrays below keep the same order.
        return if (ViewUIConfig.isAllview) intArrayOf(R.mipmap.activity_detail_next_steps_allview,
                R.mipmap.activity_detail_next_heart_rate_allview,
                R.mipmap.activity_detail_next_distance_allview,
                R.mipmap.activity_detail_next_calories_allview,
                R.mipmap.activity_detail_next_sport_time_allview,
                R.mipmap.activity_detail_next_sleep_allview)
        else intArrayOf(R.mipmap.activity_detail_next_steps,
                R.mipmap.activity_detail_next_heart_rate,
                R.mipmap.activity_detail_next_distance,
                R.mipmap.activity_detail_next_calories,
                R.mipmap.activity_detail_next_sport_time,
                R.mipmap.activity_detail_next_sleep)
    }

    fun updateActivityProIcons():IntArray {
        // "Previous" arrows in the same six-category order as updateActivityNextIcons.
        return if (ViewUIConfig.isAllview) intArrayOf(R.mipmap.activity_detail_pre_steps_allview,
                R.mipmap.activity_detail_pre_heart_rate_allview,
                R.mipmap.activity_detail_pre_distance_allview,
                R.mipmap.activity_detail_pre_calories_allview,
                R.mipmap.activity_detail_pre_sport_time_allview,
                R.mipmap.activity_detail_pre_sleep_allview)
        else intArrayOf(R.mipmap.activity_detail_pre_steps,
                R.mipmap.activity_detail_pre_heart_rate,
                R.mipmap.activity_detail_pre_distance,
                R.mipmap.activity_detail_pre_calories,
                R.mipmap.activity_detail_pre_sport_time,
                R.mipmap.activity_detail_pre_sleep)
    }

    fun updateActivityDateSelectBtnBG():IntArray {
        // Selected date-button backgrounds in the same six-category order.
        return if (ViewUIConfig.isAllview) intArrayOf(R.drawable.bar_activity_btn_bg_steps_allview,
                R.drawable.bar_activity_btn_bg_heart_rate_allview,
                R.drawable.bar_activity_btn_bg_distance_allview,
                R.drawable.bar_activity_btn_bg_calories_allview,
                R.drawable.bar_activity_btn_bg_sport_time_allview,
                R.drawable.bar_activity_btn_bg_sleep_allview)
        else intArrayOf(R.drawable.bar_activity_btn_bg_steps,
                R.drawable.bar_activity_btn_bg_heart_rate,
                R.drawable.bar_activity_btn_bg_distance,
                R.drawable.bar_activity_btn_bg_calories,
                R.drawable.bar_activity_btn_bg_sport_time,
                R.drawable.bar_activity_btn_bg_sleep)
    }

    fun updateActivityDateUnSelectBtnBG():IntArray {
        // Three backgrounds, in left, center, right order, for the unselected date buttons.
        return if (ViewUIConfig.isAllview) intArrayOf(R.drawable.bar_activity_left_bg_allview,
                R.drawable.bar_activity_center_bg_allview,
                R.drawable.bar_activity_right_bg_allview)
        else intArrayOf(R.drawable.bar_activity_left_bg,
                R.drawable.bar_activity_center_bg,
                R.drawable.bar_activity_right_bg)
    }

    fun updateShareBackGround(shareView: View?) {
        // Nothing happens unless CustomConfig.isShowShareIcon is set. Types outside the listed
        // four leave the share view's background as it is.
        if (!CustomConfig.isShowShareIcon) return
        // Reads CustomConfig.customType directly rather than returnCustomType. An unset type
        // therefore does not match "selnorex" here.
        when (CustomConfig.customType) {
            "aigo", "titan", "TechFusion",
            "selnorex" -> shareView?.setBackgroundColor(ContextCompat.getColor(shareView.context, R.color.boxing_white))
        }
    }

    /**
     * 是allview主题则隐藏view
     */
    fun updateGoneView4Allview(view:View?) {
        // Shown in every theme except ALLVIEW, where the view is removed from layout (GONE).
        view?.visibility = if(!ViewUIConfig.isAllview) View.VISIBLE else View.GONE
    }

    fun updateExerciseColor():Int {
        // Returns the raw ViewUIConfig value without resolving it through returnColor.
        return ViewUIConfig.exerciseTextColorNotWhite
    }

    fun updateActivityDeatilTimeColor(context: Context):Int {
        // Unlike updateExerciseColor, this resolves the resource to an ARGB int.
        return returnColor(context, ViewUIConfig.activityDetailTextColor)
    }

    fun updateActivityDetailAllPointsBG():IntArray {
        // Point icons in the same six-category order as the activity arrays above.
        return intArrayOf(ViewUIConfig.activityDetailStepPointIcon,
                ViewUIConfig.activityDetailHeartRatePointIcon,
                ViewUIConfig.activityDetailDistancePointIcon,
                ViewUIConfig.activityDetailCaloriesPointIcon,
                ViewUIConfig.activityDetailActiveTimePointIcon,
                ViewUIConfig.activityDetailSleepPointIcon)
    }

    fun updateBottomRadioButtomDrawables(activity: Activity, vararg buttons:RadioButton) {
        // Applies only in the ALLVIEW theme and only when buttons were passed.
        if (!isAllviewAndViewNotEmpty(*buttons)) {
            return
        }
        // Five selectors, in the order activity, payments, leaderboard, reminders, settings,
        // matched to the buttons by position.
        val bottomButtonsSelector = intArrayOf(R.drawable.bar_bottom_activity_selector_allview,
                R.drawable.bar_bottom_payments_selector,
                R.drawable.bar_bottom_leaderboard_selector_allview,
                R.drawable.bar_bottom_reminders_selector_allview,
                R.drawable.bar_bottom_settings_selector_allview
        )
        // The icons are applied only when exactly five buttons are passed; any other count changes
        // nothing. Each drawable is placed as the top compound drawable.
        if (bottomButtonsSelector.size == buttons.size) {
            for ((i, radioButton) in buttons.withIndex()) {
                radioButton?.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                        ContextCompat.getDrawable(activity, bottomButtonsSelector[i]),
                        null, null)
            }
        }
    }

    private fun isAllviewAndViewNotEmpty(vararg views:View?):Boolean {
        // Combined guard used by the ALLVIEW-only helpers: the theme flag must be set and at least
        // one view must be passed.
        return ViewUIConfig.isAllview && returnViewNotEmpty(*views)
    }

    fun updateBottomRadioButtonTextColor(context: Context?, tag:Int, vararg unSelectButton:RadioButton) {
        if (!returnViewNotEmpty(*unSelectButton)) {
            return
        }
        // Six selected colors, in the order activity, payment, leaderboard, shortcut settings,
        // reminder, settings.
        val textSelectColors = intArrayOf(
                ViewUIConfig.bottomActivityTextSelectColor,
                ViewUIConfig.bottomPaymentTextSelectColor,
                ViewUIConfig.bottomLeaderBoardTextSelectColor,
                ViewUIConfig.bottomShortcutSettingsTextSelectColor,
                ViewUIConfig.bottomReminderTextSelectColor,
                ViewUIConfig.bottomSettingsTextSelectColor)
        // Runs only with exactly six buttons. The button at index tag gets that tab's selected
        // color, and the rest get bottomTextUnSelectColor. Example: tag 2 gives the third button
        // the leaderboard color. A tag outside 0..5 leaves every button unselected.
        if (textSelectColors.size == unSelectButton.size) {
            for ((i, radioButton) in unSelectButton.withIndex()) {
                radioButton?.setTextColor(returnColor(context, if(i == tag) textSelectColors[tag]
                else ViewUIConfig.bottomTextUnSelectColor))
            }
        }
    }

    fun updateSleepTypeCircleColors(context: Context, vararg views:CircleColorView) {
        if (!isAllviewAndViewNotEmpty(*views)) {
            return
        }
        // Three colors, in the order awake, light, deep. They are applied only when exactly three
        // views are passed and the theme is ALLVIEW.
        val sleepTypesColor = intArrayOf(
                ViewUIConfig.sleepAwakeColor,
                ViewUIConfig.sleepLightColor,
                ViewUIConfig.sleepDeepColor)
        if (sleepTypesColor.size == views.size) {
            for ((i, circleColorView) in views.withIndex()) {
                circleColorView?.setOnlyInnerColor(returnColor(context, sleepTypesColor[i]))
            }
        }
    }

    fun updateSleepRingGrounds(context:Context):IntArray {
        // Unlike the other arrays, this one holds resolved ARGB colors, not resource ids. The
        // order is nothing-start, nothing-end, awake, light, deep.
        return if (ViewUIConfig.isAllview) intArrayOf(
                returnColor(context, R.color.colorSleepNothingSAllview),
                returnColor(context, R.color.colorSleepNothingEAllview),
                returnColor(context, R.color.colorSleepAwakeAllview),
                returnColor(context, R.color.colorSleepLightAllview),
                returnColor(context, R.color.colorSleepDeepAllview))
        else intArrayOf(
                returnColor(context, R.color.colorSleepNothingS),
                returnColor(context, R.color.colorSleepNothingE),
                returnColor(context, R.color.colorSleepAwake),
                returnColor(context, R.color.colorSleepLight),
                returnColor(context, R.color.colorSleepDeep))
    }

    fun updateExerciseImageAndIcon(context: Context, imageView:ImageView?, vararg imageViews:ImageView) {
        // The whole method is ALLVIEW-only, and it also needs at least one icon view before the
        // center image is set.
        if (ViewUIConfig.isAllview) {
            if (!returnViewNotEmpty(*imageViews)) {
                return
            }
            imageView?.setImageBitmap(returnBaseResIdBitmap(context, ViewUIConfig.exerciseNoDataCenterImage))
            // Two icons, previous and next. setImageBitmapList indexes them by view position, so
            // at most two icon views may be passed.
            val exerciseIcons = intArrayOf(ViewUIConfig.exercisePreIcon,
                    ViewUIConfig.exerciseNextIcon)

            setImageBitmapList(context, exerciseIcons, *imageViews)

        }
    }

    /**
     * Pairs view i with icons[i]. icons must have at least as many entries as there are views;
     * extra icons are ignored.
     */
    private fun setImageBitmapList(context: Context, icons:IntArray, vararg imageViews:ImageView) {
        for ((i, imageView) in imageViews.withIndex()) {
            imageView?.setImageBitmap(returnBaseResIdBitmap(context, icons[i]))
        }
    }

    fun updateExerciseTimeTextColor(context: Context, textView: TextView?) {
        // ALLVIEW-only; a null textView still passes the single-argument check, and the safe call
        // then skips it.
        if (!isAllviewAndViewNotEmpty(textView)) {
            return
        }
        setTextViewColor(context, textView, ViewUIConfig.exerciseTimeTextColor)
    }

    fun updateExerciseItemCircleBG(context: Context, realPosition: Int,
                                   circleColorView: CircleColorView?, vararg views:TextView) {
        // The item at position 0 gets the first-circle color; every later position shares the
        // other color.
        val viewColor = if (realPosition == 0) ViewUIConfig.exerciseFirstCircleColor
        else ViewUIConfig.exerciseOtherCircleColor
        // The circle is colored before the text-view guard, so it updates even when no text views
        // are passed.
        circleColorView?.setOnlyInnerColor(returnColor(context,
                viewColor))
        if (!returnViewNotEmpty(*views)) {
            return
        }
        for (textView in views) {
            setTextViewColor(context, textView, viewColor)
        }
    }

    fun updateExerciseTypeShowBgAndTextColor(view:LinearLayout?) {
        // Returns early for the ALLVIEW theme; the other themes get the reminder item edit
        // background.
        if (ViewUIConfig.isAllview) {
            return
        }
        view?.setBackgroundResource(R.mipmap.reminder_recycler_item_edit_bg)
    }

    fun updateExerciseTypeIcon(context: Context, vararg views:ImageView) {
        if (! isAllviewAndViewNotEmpty(*views)) {
            return
        }
        // Six icons, in the order step, heart rate, distance, calories, active time, exercise,
        // matched to the views by position.
        setImageBitmapList(context, intArrayOf(ViewUIConfig.stepIcon,
                ViewUIConfig.heartRateIcon,
                ViewUIConfig.distanceIcon,
                ViewUIConfig.caloriesIcon,
                ViewUIConfig.activeTimeIcon,
                ViewUIConfig.exerciseIcon), *views)
    }

    fun updateExerciseTypeTextColor(context: Context, vararg views:TextView) {
        if (!isAllviewAndViewNotEmpty(*views)) {
            return
        }
        // Colors come from ViewUIConfigUtil.returnActivityDetailAllColors and are indexed by view
        // position, so the view count must not exceed that array's length.
        val activityDetailAllColors = ViewUIConfigUtil.returnActivityDetailAllColors()
        val length = views.size
        for (i in 0 until length) {
            setTextViewColor(context, views[i], activityDetailAllColors[i])
        }
    }

    fun updateSelectDateTitleTextColor(context: Context, view: TextView?, type:Int) {
        val activityDetailAllColors = ViewUIConfigUtil.returnActivityDetailAllColors()
        // Out-of-range types are ignored, so a bad type leaves the title color unchanged.
        if (type >= 0 && type < activityDetailAllColors.size) {
            setTextViewColor(context, view, activityDetailAllColors[type])
        }
    }

    fun updateLeaderBoardSearchBG(context: Context, editText: EditText?) {
        if (!isAllviewAndViewNotEmpty(editText)) {
            return
        }
        // In ALLVIEW the search box gets its own background, and both its hint and its text use
        // the title color.
        editText?.setBackgroundResource(ViewUIConfig.leaderboardSearchBG)
        editText?.setHintTextColor(returnColor(context, ViewUIConfig.topTextColor))
        editText?.setTextColor(returnColor(context, ViewUIConfig.topTextColor))
    }

    fun updateLeaderBoardTodayTextColor(context: Context, tag: Int, vararg views:TextView) {
        if (!isAllviewAndViewNotEmpty(*views)) {
            return
        }
        // Order is steps, calories, distance, so tag must be 0..2. Every passed view gets the same
        // color, themeAllColors[tag].
        val themeAllColors = intArrayOf(
                ViewUIConfigUtil.returnStepColor(),
                ViewUIConfigUtil.returnCaloriesColor(),
                ViewUIConfigUtil.returnDistanceColor())
        for (view in views) {
            setTextViewColor(context, view, themeAllColors[tag])
        }
    }

    fun updateLeaderBoardTabTextColor(context: Context, currTab: Int, textViewsLine:Array<TextView>,
                                      vararg views: TextView) {
        if (!returnViewNotEmpty(*views)) {
            return
        }
        // Tab 0 uses the "today" selected color; any other tab uses the medals selected color.
        val selectColor = if (currTab == 0) ViewUIConfig.leaderboardTabTodaySelectColor
        else ViewUIConfig.leaderboardTabMedalsSelectColor
        val length = views.size
        // textViewsLine is read in parallel with views, so it needs at least as many entries. The
        // tab at currTab gets the selected color and every other tab gets the unselected one.
        for (i in 0 until length) {
            setTextViewColor(context, views[i], if (i != currTab) ViewUIConfig.leaderboardTabUnSelectColor
            else selectColor)
            val textView = textViewsLine[i]
            textView?.setBackgroundResource(if (i != currTab)
                ViewUIConfig.leaderboardTabUnSelectColor else selectColor)
        }
    }

    fun updateLeaderBoardOrangeTextColor(context: Context, textView: TextView?) {
        // Applies ViewUIConfig.leaderboardUnderMedalsTabTextColor to the single view.
        setTextViewColor(context, textView,
                ViewUIConfig.leaderboardUnderMedalsTabTextColor)
    }

    fun updateLeaderBoardMedalsIcon(context: Context, vararg views:ImageView) {
        if (!isAllviewAndViewNotEmpty(*views)) {
            return
        }
        // Four medal icons, in the order diamond, gold, silver, bronze, matched to the views by
        // position.
        val idArray = intArrayOf(ViewUIConfig.leaderboardDiamondIcon,
                ViewUIConfig.leaderboardGoldIcon,
                ViewUIConfig.leaderboardSilverIcon,
                ViewUIConfig.leaderboardBronzeIcon)
        setImageBitmapList(context, idArray, *views)
    }

    fun updateLeaderBoardMedalsItemTitleSpanColor(context: Context, textViewNums: Array<TextView>,
                                                  vararg views: TextView) {
        // Runs only in the ALLVIEW theme, and only when both the title views and the number views
        // were passed.
        if (!ViewUIConfig.isAllview) return
        if (!returnViewNotEmpty(*textViewNums)) {
            return
        }
        if (!returnViewNotEmpty(*views)) {
            return
        }
        // Medal colors in the same diamond, gold, silver, bronze order, indexed by view position,
        // so at most four views are used and textViewNums needs as many entries.
        val leaderboardMedalsColor = intArrayOf(
                ViewUIConfig.leaderboardDiamondColor,
                ViewUIConfig.leaderboardGoldColor,
                ViewUIConfig.leaderboardSilverColor,
                ViewUIConfig.leaderboardBronzeColor)
        val length = views.size
        for (i in 0 until length) {
            val textView = views[i]
            // For a null view, text.toString() yields the string "null", and that string is what
            // gets styled and assigned.
            val text = textView?.text.toString()
            // 以"("分隔,前半部分使用奖牌颜色
            val s = text.split("\\(".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val textColor = returnColor(context, leaderboardMedalsColor[i])
            val builder = SpannableStringBuilder(text)
            val colorSpan = ForegroundColorSpan(textColor)
            // Example: "Gold (12)" splits so s[0] is "Gold " (length 5). Characters 0..5 take the
            // medal color and 5..9 take the title color. For "(3)", s[0] is empty, so the whole
            // text takes the title color.
            builder.setSpan(colorSpan, 0, s[0].length,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            builder.setSpan(ForegroundColorSpan(returnColor(context,
                    ViewUIConfig.topTextColor)), s[0].length, text.length,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            views[i]?.text = builder
            // The matching number view takes the same medal color as the title prefix.
            textViewNums[i]?.setTextColor(textColor)
        }
    }

    fun updateLeaderBoardFollowAndUnFollowBG(isFollow:Boolean, textViews: TextView?) {
        // A follow state shows the blue button background; otherwise the red one.
        textViews?.setBackgroundResource(if(isFollow)
            ViewUIConfig.blueButtonBackground else ViewUIConfig.redButtonBackground)
    }
    fun updateLeaderBoardFollowAndUnFollowBGNew(isFollow:Boolean, textViews:TextView?) {
        // Same choice as the method above, but with the dedicated follow and unfollow backgrounds.
        textViews?.setBackgroundResource(if(isFollow)
            ViewUIConfig.followBlueButtonBackground else ViewUIConfig.unFollowButtonBackground)
    }

    fun returnLeaderBoardProgressDrawables():IntArray {
        // Order is steps, calories, distance, the same order as the colors in
        // updateLeaderBoardTodayTextColor.
        return intArrayOf(ViewUIConfig.leaderboardProgressStepsBG,
                ViewUIConfig.leaderboardProgressCaloriesBG,
                ViewUIConfig.leaderboardProgressDistanceBG)
    }

    fun updateReminderBG(recyclerView: RecyclerView?) {
        // These reminder helpers and the automatic-time and bottom helpers below set a background
        // only outside the ALLVIEW theme; in ALLVIEW the layout's own background stays.
        if (ViewUIConfig.isAllview) {
            return
        } else {
            recyclerView?.setBackgroundResource(R.mipmap.reminder_grid_parent_bg)
        }
    }

    fun updateReminderItemBG(linearLayout: LinearLayout?) {
        if (ViewUIConfig.isAllview) {
            return
        } else {
            linearLayout?.setBackgroundResource(R.mipmap.reminder_recycler_item_edit_bg)
        }

    }

    fun updateReminderToggleBG(vararg buttons: ToggleButton) {
        // ALLVIEW-only: each toggle gets the week toggle background.
        if (!isAllviewAndViewNotEmpty(*buttons)) {
            return
        }
        for (toggleButton in buttons) {
            toggleButton?.setBackgroundResource(ViewUIConfig.reminderWeekToggleBG)
        }
    }

    fun updateReminderSecondaryTitleTextColor(context: Context, vararg views:TextView) {
        // ALLVIEW-only: every passed view gets the reminder secondary title color.
        if (!isAllviewAndViewNotEmpty(*views)) {
            return
        }
        for (view in views) {
            setTextViewColor(context, view, ViewUIConfig.reminderSecondaryTitleColor)
        }
    }

    fun updateReminderTimeContent(context: Context, editTextMost: EditTextMost?,
                                  vararg views: TextView) {
        // The guard looks only at the text views. With none passed, the EditTextMost is left
        // unchanged too.
        if (!isAllviewAndViewNotEmpty(*views)) {
            return
        }
        editTextMost?.setTextColor(returnColor(context,
                ViewUIConfig.reminderTimeContentColor))
        for (view in views) {
            setTextViewColor(context, view, ViewUIConfig.reminderTimeContentColor)
        }
    }

    fun updateAutomaticTimeTitleBG(relativeLayout: RelativeLayout?) {
        if (ViewUIConfig.isAllview) {
            return
        } else {
            relativeLayout?.setBackgroundColor(Color.WHITE)
        }
    }

    fun updateBottomBG(linearLayout: LinearLayout?) {
        if (ViewUIConfig.isAllview) {
            return
        } else {
            linearLayout?.setBackgroundColor(Color.WHITE)
        }
    }

    fun updateToggleStyle(vararg buttons: ToggleButton) {
        // ALLVIEW-only: each toggle's button drawable is replaced with ViewUIConfig.toggleStyle.
        if (!isAllviewAndViewNotEmpty(*buttons)) {
            return
        }
        for (toggleButton in buttons) {
            toggleButton?.setButtonDrawable(ViewUIConfig.toggleStyle)
        }
    }

    fun updateDialogBG(view: View?) {
        // Touched only in ALLVIEW; in other themes the dialog keeps its layout background.
        if (ViewUIConfig.isAllview && view != null) {
            view.setBackgroundResource(ViewUIConfig.selectDialogBackground)
        }
    }

    fun updateDialogLeftAndRightTextBG(context: Context, vararg views: View) {
        if (!isAllviewAndViewNotEmpty(*views)) {
            return
        }
        val resIdArray = intArrayOf(
                ViewUIConfig.leftTextBackground,
                ViewUIConfig.rightTextBackground)
        // i walks the two-entry left and right background array, so at most two views may be
        // passed, in left-then-right order.
        var i = 0
        for (view in views) {
            view?.background = ContextCompat.getDrawable(context, resIdArray[i])
            i++
        }
    }

    fun updateDialogBothTextBG(view: View?) {
        // ALLVIEW-only, like updateDialogBG, with the single both-button background.
        if (ViewUIConfig.isAllview && view != null) {
            view.setBackgroundResource(ViewUIConfig.bothTextBackground)
        }
    }

    fun updateSettingFeedbackDeleteIcon(context: Context, vararg views: ImageView) {
        if (!isAllviewAndViewNotEmpty(*views)) {
            return
        }
        for (view in views) {
            // The same delete icon is decoded again for each view.
            view?.setImageBitmap(returnBaseResIdBitmap(context, ViewUIConfig.settingFeedbackDeleteIcon))
        }
    }

    fun updateSettingCameraBottomLayoutBG(view: View?) {

        // The same ViewUIConfig field is applied as a color int outside ALLVIEW and as a drawable
        // resource id in ALLVIEW. Its meaning therefore depends on which theme filled
        // ViewUIConfig. The top-layout method below follows the same rule.
        if (!ViewUIConfig.isAllview) {
            view?.setBackgroundColor(ViewUIConfig.settingCameraBottomLayoutBG)
        } else if (view != null) {
            view.setBackgroundResource(ViewUIConfig.settingCameraBottomLayoutBG)
        }
    }

    fun updateSettingCameraTopLayoutBG(view : View?) {
        if (!ViewUIConfig.isAllview) {
            view?.setBackgroundColor(ViewUIConfig.settingCameraTopLayoutBG)
        } else if (view != null) {
            view.setBackgroundResource(ViewUIConfig.settingCameraTopLayoutBG)
        }
    }

    fun updateSettingCameraBottomTakePhotoIcon(imageButton: ImageButton?) {
        // ALLVIEW-only: the take-photo button's background comes from
        // ViewUIConfig.settingCameraTakePhotoIcon.
        if (!isAllviewAndViewNotEmpty(imageButton)) {
            return
        }
        imageButton?.setBackgroundResource(ViewUIConfig.settingCameraTakePhotoIcon)
    }

    fun updateWatchFaceAddChgIcons(context: Context, vararg views: ImageView) {
        if (! isAllviewAndViewNotEmpty(*views)) {
            return
        }

        // Two icons, photo then widget, matched to the first two views.
        var array = intArrayOf(ViewUIConfig.watchFaceSelectPhotoIcon,
                ViewUIConfig.watchFaceSelectWidgetIcon)

        setImageBitmapList(context, array, *views)
    }

    fun updateWatchFaceAddPhotoIcons(context: Context, vararg views: ImageView) {
        if (! isAllviewAndViewNotEmpty(*views)) {
            return
        }

        // Two icons, take-photo then album, matched to the first two views.
        var array = intArrayOf(ViewUIConfig.watchFaceSelectTakePhotoIcon,
                ViewUIConfig.watchFaceSelectAlbumIcon)

        setImageBitmapList(context, array, *views)
    }

    fun updateNavigationViewMenu(context: Context, drawerLayout: AdvanceDrawerLayout?,
                                 navView: NavigationView?) {
        // The menu layout is themed, so its inflation comes first and the color settings below
        // apply to the items it creates.
        navView?.inflateMenu(ViewUIConfig.navigationViewMenuLayout)
        // The first state set matches unchecked items and the second matches checked ones. Both
        // get the same color, so checking an item does not change its text color.
        val states = arrayOfNulls<IntArray>(2)
        states[0] = intArrayOf(-android.R.attr.state_checked)
        states[1] = intArrayOf(android.R.attr.state_checked)
        val themeColor = returnColor(context, ViewUIConfig.navigationViewMenuTextColor)
        val colors = intArrayOf(themeColor, themeColor)
        navView?.setItemTextColor(ColorStateList(states, colors))
        // Setting the icon tint list to null makes NavigationView draw the menu icons in their own
        // colors.
        navView?.itemIconTintList = null
        // Only ALLVIEW replaces the drawer and navigation view backgrounds.
        if (ViewUIConfig.isAllview) {
            drawerLayout?.setBackgroundResource(ViewUIConfig.navigationViewBG)
            navView?.setBackgroundResource(ViewUIConfig.navigationViewBG)
        }
    }

    fun returnSelectDateColors(): IntArray {
        // Calendar backgrounds in the same six-category order as the activity arrays.
        return if (ViewUIConfig.isAllview)
            intArrayOf(
                    R.drawable.bar_calendar_steps_bg_allview,
                    R.drawable.bar_calendar_heart_rate_bg_allview,
                    R.drawable.bar_calendar_distance_bg_allview,
                    R.drawable.bar_calendar_calories_bg_allview,
                    R.drawable.bar_calendar_sport_time_bg_allview,
                    R.drawable.bar_calendar_sleep_bg_allview)
        else
            intArrayOf(
                    R.drawable.bar_calendar_steps_bg,
                    R.drawable.bar_calendar_heart_rate_bg,
                    R.drawable.bar_calendar_distance_bg,
                    R.drawable.bar_calendar_calories_bg,
                    R.drawable.bar_calendar_sport_time_bg,
                    R.drawable.bar_calendar_sleep_bg)
    }

    fun updateSettingUpdateBG(layout: LinearLayout?) {
        // ALLVIEW-only: the layout gets ViewUIConfig.settingUpdateBackground.
        if (!isAllviewAndViewNotEmpty(layout)) {
            return
        }
        layout?.setBackgroundResource(ViewUIConfig.settingUpdateBackground)
    }

    fun updateDialogEditText(context: Context, view: EditText?) {
        // With one argument this guard always passes, even for null; the safe call below is what
        // skips a null view.
        if (!returnViewNotEmpty(view)) {
            return
        }

        view?.setTextColor(returnColor(context, ViewUIConfig.dialogTextColor))
    }

    fun updateFloatButtonBG(button: FloatingActionButton?) {
        // ALLVIEW-only: the floating button gets ViewUIConfig.floatActionButtonBG as its
        // background.
        if (!isAllviewAndViewNotEmpty(button)) {
            return
        }
        button?.setBackgroundResource(ViewUIConfig.floatActionButtonBG)
    }

    fun updateOTAProgressBG(context: Context, progressBar: ProgressBar?) {
        if (!returnViewNotEmpty(progressBar)) {
            return
        }

        // The progress drawable is replaced with the themed OTA progress background in every
        // theme.
        progressBar?.progressDrawable = ContextCompat.getDrawable(context, ViewUIConfig.otaProgressBG)

    }

    fun updateOTAStartBG(context: Context, imageView: ImageView?) {
        if (!returnViewNotEmpty(imageView)) {
            return
        }
        // Loads the themed OTA start image into the view.
        imageView?.setImageBitmap(returnBaseResIdBitmap(context, ViewUIConfig.otaStartBG))
    }

    fun updatePhoneBookSearchBG(view: View?) {
        // Returns early when the theme is ALLVIEW and a view is passed. A single argument always
        // counts as passed, so only non-ALLVIEW themes get the gray background.
        if (isAllviewAndViewNotEmpty(view)) {
            return
        }
        view?.setBackgroundResource(R.color.colorPhoneGray)
    }

    fun updateOnlineWatchfaceVisiblity(view:View?) {
        // Driven only by CustomConfig.isShowOnlineWatchface.
        view?.visibility = if(CustomConfig.isShowOnlineWatchface) View.VISIBLE else View.GONE
    }

    fun updatePhoneBookCheckBoxBG(checkBox: CheckBox?) {
        // ALLVIEW-only: the checkbox gets the phone-book checkbox background.
        if (!isAllviewAndViewNotEmpty(checkBox)) {
            return
        }
        checkBox?.setBackgroundResource(ViewUIConfig.settingPhoneBookCheckBoxBG)
    }

    fun updatePhoneBookProgressBG(context: Context, progressBar: ProgressBar?) {
        if (!returnViewNotEmpty(progressBar)) {
            return
        }

        // The phone-book progress drawable is themed in every theme.
        progressBar?.progressDrawable = ContextCompat.getDrawable(context, ViewUIConfig.settingPhoneBookProgressBG)
    }

    fun updatePhoneBookTextResultColor(context: Context, isFailed:Boolean, vararg views: TextView) {
        if (!isAllviewAndViewNotEmpty(*views)) {
            return
        }
        for (view in views) {
            // A failed result uses the heart-rate text color; success uses the title color.
            setTextViewColor(context, view, if(isFailed) ViewUIConfig.heartRateTextColorNotWhite
            else ViewUIConfig.topTextColor)
        }
    }

    fun updateThirdLoginDrawable(context: Context, vararg views:ImageView) {
        if (!isAllviewAndViewNotEmpty(*views)) {
            return
        }
        if (ViewUIConfig.isAllview) {
            // Icons in the order Facebook, Twitter, Google, matched to the views by position.
            val idArray = intArrayOf(ViewUIConfig.facebookIcon,
                    ViewUIConfig.twitterIcon,
                    ViewUIConfig.googleIcon)
            setImageBitmapList(context, idArray, *views)
            return
        }
        val idArray = intArrayOf(ViewUIConfig.facebookIcon,
                ViewUIConfig.twitterIcon,
                ViewUIConfig.googleIcon,
                ViewUIConfig.wechatIcon)
        setImageBitmapList(context, idArray, *views)
    }

    /**
     * 更新注册协议网站
     */
    fun updateRegisterPolicyWebsite(context: Context) {
        // The checks run in priority order: the ALLVIEW theme first, then the app's package name
        // against the known packages. GlobalApplication.context must be set, or the !! throws. The
        // aigo URL also carries the localized app name and a fixed language parameter.
        val website = if (ViewUIConfig.isAllview) {
            PublicConstant.registerPolicyAllview
        } else if (PublicConstant.aigoPackageName == GlobalApplication.context!!.packageName) {
            PublicConstant.aigoPolicy + "&name=" + context.resources.getString(R.string.app_name) + "&language=200"
        } else if (PublicConstant.techFusionPackageName == GlobalApplication.context!!.packageName) {
            PublicConstant.techfusionPolicy
        } else if (PublicConstant.titanPackageName == GlobalApplication.context!!.packageName) {
            PublicConstant.titanPolicy
        } else {
            PublicConstant.registerPolicy
        }
        // The chosen address is opened through ToolUtil.goToWebsite.
        ToolUtil.goToWebsite(context, website)
    }

    /**
     * 更新设置界面的温度单位
     */
    fun updateTemperature(view: TextView) {
        // view is non-null here, so the guard fails only outside ALLVIEW; in ALLVIEW the Celsius
        // label is set.
        if (!isAllviewAndViewNotEmpty(view)) {
            return
        }
        view.setText(R.string.s_temperature_celsius)
    }

    /**
     * 更改设置的反馈界面跳转
     */
    fun updateChangeFeedBackUI(context: Context, pvSpCall:PVSPCall) {
        // In ALLVIEW, feedback goes out by email: the account email, the watch id and a version
        // string formatted by DiffUIFromDeviceTypeUtil are passed to ToolUtil.goEmail. Other
        // themes open SettingFeedbackUI instead.
        if (ViewUIConfig.isAllview) {
            val feedbackEmail = PublicConstant.SERVER_EMAIL_ALLVIEW
            val email = pvSpCall.email
            val deviceSN = pvSpCall.watchID
            val deviceVersion = pvSpCall.deviceVersion
            val bleVersion = DiffUIFromDeviceTypeUtil.updateSettingInfoDeviceVersion(
                    deviceVersion, ViewUIConfig.isAllview)
            ToolUtil.goEmail(context, feedbackEmail, email, deviceSN, bleVersion)
        } else {
            UIManager.changeUI(SettingFeedbackUI::class.java)
        }
    }

    /**
     * 更改开始绑定界面按钮
     */
    fun updateStartUIPairDevice(context: Context, pvSpCall: PVSPCall) {
        // The Intent, despite its name, carries is_login=true into resetNBService. That call acts
        // only for the whitelisted types, while startSetDeviceType runs for every type.
        val bundle = Intent()
        bundle.putExtra("is_login", true)
        resetNBService(context, bundle, false)
        ToolUtil.startSetDeviceType(pvSpCall)
    }

    /**
     * 更新OTA结束界面背景
     */
    fun updateOTAResultUIBG(context: Context, imageView: ImageView?, dfuResult: Boolean) {
        if (!returnViewNotEmpty(imageView)) {
            return
        }
        // ALLVIEW chooses its own success or failure image; other themes delegate to
        // DiffUIFromDeviceTypeUtil.
        if (ViewUIConfig.isAllview) {
            imageView?.setImageBitmap(returnBaseResIdBitmap(context, if(dfuResult)
                ViewUIConfig.otaSuccessBG else ViewUIConfig.otaFailedBG))
        } else {
            DiffUIFromDeviceTypeUtil.updateOTAResultUIBG(context, imageView!!, dfuResult)
        }

    }

    /**
     * 更新进入表盘添加UI地址
     */
    fun getWatchFacesAddChgWidgetUI():Class<out BaseUI> {
        // Returns the same screen class for every custom type.
        return SettingWatchFacesAddChgWidgetUI::class.java
    }

    fun updateThridAppVisiblity(view:View?) {
        // Shown only when CustomConfig.uiThirdLogin is set.
        view?.visibility = if(CustomConfig.uiThirdLogin) View.VISIBLE else View.GONE
    }

    /**
     * The JvmName annotation renames this property's getter to cityNameValue. Without it, the
     * getter's JVM signature would clash with getCityName below.
     */
    val cityName: Int @JvmName("cityNameValue") get() = getCityName()

    fun getCityName():Int {
        // Returns a string resource id for the default weather city: one for each of the three
        // listed types, and the generic one for everything else.
        when (DiffUIFromCustomTypeUtil.returnCustomType()) {
            "TechFusion" -> {
                return R.string.s_weather_default_city_techfusion
            }
            "ALLVIEW" -> {
                return R.string.s_weather_default_city_allview
            }
            "titan" -> {
                return R.string.s_weather_default_city_titan
            }
            else -> {
                return R.string.s_weather_default_city
            }
        }
    }

    fun changeBindPage(bundle:Bundle?) {
        // The hand-bind flag starts from DeviceConfig.isHandyBind. For "TianWangINO", "TechFusion"
        // and "titan" the bundle flag replaces it, so a null bundle or a missing key means false,
        // and the QR-code tip screen is shown.
        var isHandBind = DeviceConfig.isHandyBind
        val isTianwang = DiffUIFromCustomTypeUtil.returnCustomType().equals("TianWangINO")
        val isTechFusion = DiffUIFromCustomTypeUtil.returnCustomType().equals("TechFusion")
        val isTitan = DiffUIFromCustomTypeUtil.returnCustomType().equals("titan")
        if (isTianwang || isTechFusion || isTitan) {
            isHandBind = bundle?.getBoolean(PublicConstant.BUNDLE_IS_HAND_BINDING) == true
        }
        LogUtil.i(TAG, "isHandBind: $isHandBind")
        // Hand binding first fixes the device type config for those three types, then opens the
        // wristband pair screen. Other types keep their current device type.
        val clazz: Class<out BaseUI> = if (isHandBind) {
            if (isTianwang) {
                ToolUtil.setDeviceTypeConfig("P01ATW")
            }
            if (isTechFusion) {
                ToolUtil.setDeviceTypeConfig("TM_W007C")
            }
            if (isTitan) {
                ToolUtil.setDeviceTypeConfig("P01B")
            }
            SettingConnectWristBandPairUI::class.java
        } else {
            SettingConnectQRCodeTipUI::class.java
        }
        UIManager.changeUI(clazz)
    }

    fun updateAutomaticIncreaseAndReduce(context: Context, vararg views: ImageView) {
        // Icons are set only when it is not the case that the theme is ALLVIEW and views were
        // passed. The two icons, increase then reduce, are matched to at most two views.
        if (isAllviewAndViewNotEmpty(*views)) {
            return
        }
        val resIDs = intArrayOf(ViewUIConfig.automaticTimeIncreaseIcon,
                ViewUIConfig.automaticTimeReduceIcon)
        for ((i, view) in views.withIndex()) {
            view!!.setImageBitmap(returnBaseResIdBitmap(context, resIDs[i]))
        }
    }

    fun updateSleepAwake(awake:Int):Int {
        // When CustomConfig.uiSleepAwake is set, the awake value is replaced by 0 (awake 5 gives
        // 0); otherwise it passes through unchanged.
        return if (CustomConfig.uiSleepAwake) 0 else awake
    }
}
