/*
 * Shared UI helpers that fill the navigation drawer with the stored user profile, show toasts and
 * confirmation dialogs, style toggle buttons and load images through Glide. The drawer path is
 * updateNavigationViewFromUserInfo, which reads the user from PublicVar and stores it in a Bundle,
 * then updateNavMenuItemValue, which writes name, gender, birthday and the private weight, height
 * and country helpers into the menu titles. initBundle reads that Bundle entry back and falls back
 * to PublicVar when it is missing. The toast helpers optionally close the current DialogUtil
 * dialog first and require an Activity context. The object holds no state of its own apart from
 * its log tag.
 */
package cn.selnorex.common.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.content.ContextCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import cn.selnorex.common.GlideApp
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.PublicVar
import cn.selnorex.common.R
import cn.selnorex.common.device.CustomConfig
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.device.ViewUIConfigUtil
import cn.selnorex.common.model.UserInfo
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.shortcutSettings.ShortcutSettingsUI
import cn.selnorex.common.view.ui.widget.AdvanceDrawerLayout
import cn.selnorex.library.country.CountryOperator
import cn.selnorex.presenter.interfaces.PVSPCall
import cn.selnorex.presenter.util.LogUtil

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.facebook.drawee.view.SimpleDraweeView

object ViewUtil {

    /**
     * Reads the first-register flag from shared preferences with type code 4 and casts it to
     * Boolean, so the stored value must be a Boolean.
     */
    fun canDrawerOpen(pvSpCall: PVSPCall): Boolean {
        return pvSpCall.getSPValue(PublicConstant.SP_FIRST_REGISTER, 4) as Boolean
    }

    /**
     * Looks up the list with id rv_activity_show inside the given container and gives it a
     * vertical linear layout.
     */
    fun returnRecyclerView(context: Context, middle: ViewGroup): RecyclerView {
        var rv_setting = middle.findViewById<View>(R.id.rv_activity_show) as RecyclerView
        return setRecyclerView(context, rv_setting)
    }

    /**
     * Sets a LinearLayoutManager and declares a fixed size, then returns the same view for
     * chaining.
     */
    fun setRecyclerView(context: Context, rv_setting: RecyclerView): RecyclerView {
        rv_setting.layoutManager = LinearLayoutManager(context)
        rv_setting.setHasFixedSize(true)
        return rv_setting
    }

    /**
     * 更新nav用户资料信息
     */
    fun updateNavigationViewFromUserInfo(context: Context, bundle: Bundle?, drawer: AdvanceDrawerLayout?, iv_nav_photo: SimpleDraweeView?
                                         , pvSpCall: PVSPCall): Bundle {
        // Shadows the parameter so a null argument can be replaced by a new Bundle, which is then
        // returned for the caller to pass on.
        var bundle = bundle

        if (null == bundle) {
            bundle = Bundle()
        }
        val newUserInfo = PublicVar.getUserInfo(pvSpCall)
        // Always stores the freshly read user under USER_INFO, overwriting any older entry, so
        // initBundle later finds current data.
        bundle!!.putSerializable(PublicConstant.USER_INFO, newUserInfo)
        // The drawer's second child must be the NavigationView. If the drawer is null, the menu is
        // not updated.
        val navigationView = drawer?.getChildAt(1) as NavigationView?

        navigationView?.let { updateNavMenuItemValue(context, it, iv_nav_photo, newUserInfo, pvSpCall) }
        LogUtil.i(TAG, "User---userInfo is " + newUserInfo.toString())
        return bundle
    }

    /**
     * 更新侧滑目录中菜单选项值
     */
    fun updateNavMenuItemValue(context: Context, navigationView: NavigationView, iv_photo: SimpleDraweeView?, userInfo: UserInfo, pvSpCall: PVSPCall) {
        if (null != iv_photo) {
            AppUtil.updateHeadPhoto(iv_photo, pvSpCall)
        }

        //所有昵称为一整个字段
        if (CustomConfig.isShowSingleUseName) {
            // The single-name setting shows userInfo.name, while the other branch joins first and
            // last name with one space.
            navigationView.menu.findItem(R.id.menu_nav_username).title = userInfo.name
        } else {
            navigationView.menu.findItem(R.id.menu_nav_username).title = userInfo.firstName + " " + userInfo.lastName
        }
        // Gender 0 shows the male label, and any other value shows the female label.
        navigationView.menu.findItem(R.id.menu_nav_gender).setTitle(if (userInfo.gender == 0) R.string.s_male else R.string.s_female)

        val menuItem = navigationView.menu.findItem(R.id.menu_nav_birthday)
        menuItem.title = FormatUtil.getFormatBirthDay(userInfo.birthdayDay, userInfo.birthdayMonth, userInfo.birthdayYear)

        // The unit-dependent and lookup-based items are filled last by the three private helpers.
        initWeightView(context, navigationView, userInfo)
        initHeightView(context, navigationView, userInfo)
        initCountryView(context, navigationView, userInfo)
    }

    private fun initWeightView(context: Context, navigationView: NavigationView, userInfo: UserInfo) {
        val log = userInfo.weight * 10f
        Log.e("test", "体重：$log")
        // Multiplying by ten, truncating to Int and dividing by ten keeps one decimal without
        // rounding, e.g. 72.46 kg becomes 724 and then 72.4.
        var unitNameValue = ((userInfo.weight * 10f).toInt() / 10.0F).toString()
        var unitDesc = " " + context.getString(R.string.s_kg)
        // Unit 1 replaces the kilogram text with pounds from ToolUtil.KgToPound.
        if (userInfo.unit == 1) {
            val poundValue = ToolUtil.KgToPound(userInfo.weight)
            // The listed custom types round pounds to one decimal, e.g. 159.76 becomes
            // round(1597.6) = 1598 and then 159.8. Every other type rounds to whole pounds, giving
            // 160.
            unitNameValue = if ("selnorex" == DiffUIFromCustomTypeUtil.returnCustomType() || "TechFusion" == DiffUIFromCustomTypeUtil.returnCustomType() || "aigo" == DiffUIFromCustomTypeUtil.returnCustomType() || "titan" == DiffUIFromCustomTypeUtil.returnCustomType()) {
                ((Math.round(poundValue * 10f)) / 10.0F).toString()
            } else {
                Math.round(poundValue).toString()
            }
            unitDesc = " " + context.getString(R.string.s_lbs)
        }
        // returnFormatNum must not return null here because of the non-null assertion. The unit
        // label is appended after a space.
        navigationView.menu.findItem(R.id.menu_nav_weight).title = ToolUtil.returnFormatNum(unitNameValue)!! + unitDesc
    }

    private fun initHeightView(context: Context, navigationView: NavigationView, userInfo: UserInfo) {
        LogUtil.i(TAG, "本地--height: " + userInfo.height)

        // In metric mode the height is rounded to whole centimetres, e.g. 175.6 becomes "176"
        // followed by the cm label.
        var unitNameValue = Math.round(userInfo.height).toString() + " " + context.getString(R.string.s_cm)
        if (userInfo.unit == 1) {
            val inchValue = ToolUtil.heightMetricToInch(userInfo.height)
            // The inch conversion is read as a dotted string. The part before the dot is shown as
            // feet and the part after it as inches, so "5.11" shows as 5'11" followed by the ft/in
            // label.
            val inchValueArray = inchValue.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            unitNameValue = inchValueArray[0] + "'" + inchValueArray[1] + "\"  " + context.getString(R.string.s_ft_in)
        }

        LogUtil.i(TAG, "112--height: $unitNameValue")
        navigationView.menu.findItem(R.id.menu_nav_height).title = unitNameValue
    }

    private fun initCountryView(context: Context, navigationView: NavigationView, userInfo: UserInfo) {
        // The stored country key is looked up in the CountryOperator map built from the
        // application context, so a key missing from the map yields a null title.
        navigationView.menu.findItem(R.id.menu_nav_country).title = CountryOperator.getCountryMap(context.applicationContext).get(userInfo.country)
    }

    /**
     * Prefers the user stored in the Bundle by updateNavigationViewFromUserInfo and reads from
     * PublicVar only when the Bundle or the entry is absent.
     */
    fun initBundle(bundle: Bundle?, pvSpCall: PVSPCall): UserInfo {
        var userInfo = bundle?.getSerializable(PublicConstant.USER_INFO) as UserInfo?
        if (userInfo == null) {
            userInfo = PublicVar.getUserInfo(pvSpCall)
        }
        return userInfo
    }

    fun showToastSuccess(context: Context) {
        // Closes the current dialog by default before showing the success text.
        showToastSuccess(context, true)
    }

    /**
     * With isGoneDialog false, any open dialog stays visible and only the toast appears.
     */
    fun showToastSuccess(context: Context, isGoneDialog: Boolean) {
        if (isGoneDialog) {
            DialogUtil.closeDialog()
        }
        showToast(context, R.string.s_successful)
    }

    fun showToastFailed(context: Context) {
        showToastFailed(context, true)
    }

    fun showToastFailed(context: Context, isGoneDialog: Boolean) {
        if (isGoneDialog) {
            DialogUtil.closeDialog()
        }
        showToast(context, R.string.s_failed)
    }

    /**
     * Combines the success and failure variants: isSuccess picks the string, and the dialog is
     * closed unless false is passed.
     */
    fun showToastResult(context: Context, isSuccess: Boolean, isGoneDialog: Boolean = true) {
        if (isGoneDialog) {
            DialogUtil.closeDialog()
        }
        showToast(context, if (isSuccess) R.string.s_successful else R.string.s_failed)
    }

    /**
     * Two-argument calls resolve to this overload rather than the defaulted one below, so these
     * toasts obey the global PublicVar.isShowToast switch.
     */
    fun showToast(context: Context, descId: Int) {
        showToast(context, descId, PublicVar.isShowToast)
    }

    fun showToast(context: Context, descId: Int,
                  isShowToast: Boolean = true) {
        if (isShowToast) {
            // The context is cast to Activity, so callers must pass an Activity or the cast
            // throws.
            ToastUtil.showToast(context as Activity, descId)
        }
    }

    /**
     * Text version gated by the global switch, with the same Activity requirement as the
     * resource-id version.
     */
    fun showToast(context: Context, showDesc: String) {
        if (PublicVar.isShowToast) {
            ToastUtil.showToast(context as Activity, showDesc)
        }
    }

    /**
     * Lets the caller override the global switch explicitly.
     */
    fun showToast(context: Context, showDesc: String,
                  isShowToast: Boolean = true) {
        if (isShowToast) {
            ToastUtil.showToast(context as Activity, showDesc)
        }
    }

    /**
     * Builds a rotation about the view centre from 3 × animTime degrees back to 0 over animTime
     * milliseconds. For example, 500 spins from 1500° to 0° in 500 ms, a little over four turns.
     */
    fun rotateAnim(animTime: Int): Animation {
        val mAnim = RotateAnimation(3f * animTime, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        // animTime(毫秒)内 从3*animTime度旋转到0度
        mAnim.duration = animTime.toLong()

        // 匀速旋转
        mAnim.interpolator = LinearInterpolator()
        // fillBefore applies the start angle before the animation begins.
        mAnim.fillBefore = true
        // 重复旋转模式
        mAnim.repeatMode = Animation.RESTART
        return mAnim
    }

    /**
     * 弹出是否更新固件的确认框
     */
    fun showOTAUpdateDialog(context: Activity, pvSpCall: PVSPCall,
                            mDialogCancelCallBack: DialogUtil.DialogCancelCallBack) {
        //电量太低，不允许更新固件
        if (pvSpCall.batteryPower < 30) {
            // A battery level below 30 shows the low-power tip and returns without any dialog, so
            // the update cannot be confirmed.
            ToastUtil.showToast(context, R.string.s_low_power_tip)
            return
        }

        //显示是否升级固件取消框
        var okDialogStr = context.getString(R.string.s_setting_update_firmware_tip)
        // The tip string is a format pattern that receives PublicVar.serverVersion.
        okDialogStr = String.format(okDialogStr, PublicVar.serverVersion)
        // OK goes to an OTAUpdateOkCallBack built on this activity, and cancel goes to the
        // caller's callback.
        DialogUtil.showChooseGrayGoogleDialog(context, R.string.s_updates, okDialogStr, OTAUpdateOkCallBack(context), mDialogCancelCallBack)
    }

    /**
     * 替换更改PopupWindow中的一些基础属性
     */
    fun initPopupWindow(popupWindow: PopupWindow) {
        // Together with focusability, lets touches outside the popup reach it. The popup spans the
        // full width and wraps its content height.
        popupWindow.isOutsideTouchable = true
        popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.isFocusable = true
        popupWindow.animationStyle = R.style.AnimPush
        popupWindow.setBackgroundDrawable(ColorDrawable(0xffffff))
    }

    fun resetEditText4Hint(editText: EditText, hintResId: Int) {
        // The text is cleared first so the hint becomes visible again.
        editText.setText("")
        editText.setHint(hintResId)
    }

    fun resetTextView4Hint(editText: TextView, hintResId: Int) {
        editText.setText("")
        editText.setHint(hintResId)
    }

    fun showUnbindDialog(context: Activity, name: String, okCallBack: DialogUtil.DialogOkCallBack) {
        // Shows a two-choice dialog titled with the given name. Only the OK callback is supplied.
        DialogUtil.showChooseGrayGoogleDialog(context, name, R.string.s_unpair_app, okCallBack)
    }

    fun showExitApp(activity: Activity) {
        // Title -1 is passed in place of a string resource, and the exit OK and cancel callbacks
        // are built from this activity.
        DialogUtil.showKeepRunningBackDialog(activity, -1, R.string.s_keep_app_running,
                ExitAppOkCallBack(activity), ExitAppCancelCallBack())
    }

    fun Logout(context: Activity) {
        // Passes no cancel callback, so declining the logout dialog triggers nothing extra.
        DialogUtil.showKeepRunningBackDialog(context, R.string.s_log_out, R.string.s_log_out_tip, LogoutOkCallBack(context), null)
    }

    fun setDrawerLockMode(isShowDrawer: Boolean) {
        // Does nothing when no drawer is registered in PublicVar. false locks the drawer closed,
        // and true unlocks swiping.
        PublicVar.drawer?.setDrawerLockMode(if (isShowDrawer) DrawerLayout.LOCK_MODE_UNLOCKED else DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    fun showButtonSuccessOrFailed(btn_next: Button?, isSuccessBind: Boolean) {
        // A null button is ignored.
        if (btn_next == null) return
        if (isSuccessBind) {
            // Success gives the blue style and the next label. Failure gives the red style and the
            // try-again label.
            DiffUIFromCustomTypeUtil.updateBlueButtonDrawable(btn_next)
        } else {
            DiffUIFromCustomTypeUtil.updateRedButtonDrawable(btn_next)
        }
        btn_next.setText(if (isSuccessBind) R.string.s_next else R.string.s_try_again)
    }

    /**
     * Styles a pair of mutually exclusive toggles: the selected one gets white text and the blue
     * background, the other gets the light custom text colour and the empty background.
     * isDeviceType true selects btn_system_device.
     */
    fun setSwitchButtonToggleBackground(context: Context, btn_setting_system: TextView?, btn_system_device: TextView?, isDeviceType: Boolean) {
        btn_setting_system?.let {
            val btn_textColor_device_type = if (isDeviceType) context.resources.getColor(R.color.colorTextCustomLight) else Color.WHITE
            btn_setting_system?.setTextColor(btn_textColor_device_type)
        }
        btn_system_device?.let {
            val btn_textColor_system_type = if (isDeviceType) Color.WHITE else context.resources.getColor(R.color.colorTextCustomLight)
            btn_system_device?.setTextColor(btn_textColor_system_type)
        }

        // Backgrounds are chosen per custom type by ViewUIConfigUtil. Either button may be null
        // and is then skipped.
        val deviceTypeBlueButtonResourceId = if (isDeviceType) ViewUIConfigUtil.returnSettingTypeEmptyButtonBG() else ViewUIConfigUtil.returnSettingTypeBlueButtonBG()
        val systemTypeBlueButtonResourceId = if (isDeviceType) ViewUIConfigUtil.returnSettingTypeBlueButtonBG() else ViewUIConfigUtil.returnSettingTypeEmptyButtonBG()
        btn_setting_system?.let { btn_setting_system?.background = ContextCompat.getDrawable(context, deviceTypeBlueButtonResourceId) }
        btn_system_device?.let { btn_system_device?.background = ContextCompat.getDrawable(context, systemTypeBlueButtonResourceId) }
    }

    /**
     * Same selection logic as setSwitchButtonToggleBackground, but the selected button uses
     * returnSettingTypeBlueButtonBGs.
     */
    fun setSettingSwitchButtonToggleBackground(context: Context, btn_setting_system: TextView?, btn_system_device: TextView?, isDeviceType: Boolean) {
        btn_setting_system?.let {
            val btn_textColor_device_type = if (isDeviceType) context.resources.getColor(R.color.colorTextCustomLight) else Color.WHITE
            btn_setting_system?.setTextColor(btn_textColor_device_type)
        }
        btn_system_device?.let {
            val btn_textColor_system_type = if (isDeviceType) Color.WHITE else context.resources.getColor(R.color.colorTextCustomLight)
            btn_system_device?.setTextColor(btn_textColor_system_type)
        }

        val deviceTypeBlueButtonResourceId = if (isDeviceType) ViewUIConfigUtil.returnSettingTypeEmptyButtonBG() else ViewUIConfigUtil.returnSettingTypeBlueButtonBGs()
        val systemTypeBlueButtonResourceId = if (isDeviceType) ViewUIConfigUtil.returnSettingTypeBlueButtonBGs() else ViewUIConfigUtil.returnSettingTypeEmptyButtonBG()
        btn_setting_system?.let { btn_setting_system?.background = ContextCompat.getDrawable(context, deviceTypeBlueButtonResourceId) }
        btn_system_device?.let { btn_system_device?.background = ContextCompat.getDrawable(context, systemTypeBlueButtonResourceId) }
    }

    fun judgeTextIsEmpty(text: String): Boolean {
        // Trims every character up to the space code, so control characters also count as blank,
        // e.g. " \t\n" gives true.
        val trim = text.trim { it <= ' ' }
        return TextUtils.isEmpty(trim)
    }

    fun showGlideImage(context: Context, view: ImageView, bitmap: Bitmap) {
        // A recycled bitmap cannot be drawn, so the load is skipped.
        if (bitmap.isRecycled) {
            return
        }

        try {
            // Hardware bitmaps are disallowed, and any exception from Glide is printed and
            // swallowed, leaving the view unchanged.
            GlideApp.with(context).load(bitmap).disallowHardwareConfig().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(view)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun showGlideResId(context: Context, view: ImageView, id: Int) {
        try {
            // Loads a resource id with the same options and error handling as the bitmap variant.
            GlideApp.with(context).load(id).disallowHardwareConfig().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(view)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun showGlideDrawable(context: Context, view: ImageView, drawable: Drawable?) {
        // A null drawable leaves the view as it is. This variant has no try/catch.
        if (drawable != null) {
            GlideApp.with(context).load(drawable).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(view)
        }
    }

    fun showGlideImage(context: Context, view: ImageView, path: String) {
        try {
            var path = path
            if (!path.startsWith("file://")) {
                path = "file://$path"
            }
            GlideApp.with(context).load(path).into(view)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun showGlideCircleImage(context: Context, imageView: ImageView, bitmap: Bitmap) {
        try {
            // CircleCrop crops the bitmap to a circle before display. Errors are printed and
            // swallowed.
            GlideApp.with(context).load(bitmap).apply(RequestOptions.bitmapTransform(CircleCrop())).into(imageView)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun goBack2ShortcutSettings() {
        // Returns to the shortcut settings screen without arguments.
        goBack2ShortcutSettings(null)
    }

    fun goBack2ShortcutSettings(bundle: Bundle?) {
        // UIManager switches to ShortcutSettingsUI and hands over the optional Bundle.
        UIManager.changeUI(ShortcutSettingsUI::class.java, bundle)
    }

    /**
     * Tag used by the LogUtil calls in the drawer helpers.
     */
    private val TAG = "ViewUtil"
}
