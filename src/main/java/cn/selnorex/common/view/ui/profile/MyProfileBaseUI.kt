/*
 * Shared base for the profile-setup screens: a subclass sets showProfileType and assigns its
 * views, then initData loads the UserInfo either from the bundle (registration flow) or through
 * ViewUtil.initBundle (drawer flow). goNext0rBack writes the current userInfo back into the bundle
 * and picks the next or previous screen from showProfileType; screens opened from the drawer go to
 * ActivityUI instead. Server replies arrive through onServerSuccess and onServerFail, which set
 * isShowSuccessToast and hand off to the subclass's goServerResult. That flag decides whether a
 * success toast follows navigation, and btn_next must be assigned before initData runs because
 * initData styles it.
 */
package cn.selnorex.common.view.ui.profile

import android.content.Context
import android.os.Bundle
import android.widget.Button

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.model.UserInfo
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.LoginUI
import cn.selnorex.common.view.ui.RegisterUI
import cn.selnorex.common.view.ui.activity.ActivityUI
import cn.selnorex.common.view.ui.widget.ProfileLinearLayout
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.server.mode.base.BaseResponse

import com.cncoderx.wheelview.Wheel3DView

/**
 *@description: 用来记录设置用户信息的UI的共同点。
 *1.是否在菜单抽屉设置用户信息
 */
abstract class MyProfileBaseUI(context: Context) : BaseUI(context) {
    /**
     * The JvmName renames stop the generated property accessors from clashing on the JVM with the
     * explicit getBtn_next/setBtn_next-style functions declared below.
     */
    @get:JvmName("btnNext") @set:JvmName("btnNext")
    protected lateinit var btn_next: Button//不同的设置用户信息的UI 都有底部的下一步按钮 功能相同
    @get:JvmName("pllProfileTopIcon") @set:JvmName("pllProfileTopIcon")
    protected lateinit var pll_profile_top_icon: ProfileLinearLayout//不同的设置用户信息的UI 都有用户信息进度条 功能相同
    /**
     * Stays null in the registration flow when the bundle is missing or holds no USER_INFO.
     */
    @get:JvmName("userInfoValue")
    protected var userInfo: UserInfo? = null
    @get:JvmName("isDrawerOpenValue")
    protected var isDrawerOpen: Boolean = false  // 是否从菜单抽屉弹出的设置用户信息UI
    /**
     * Subclasses set this before super.initData; it selects the branch in goNext0rBack and is the
     * floor for userInfo.selectPos.
     */
    @get:JvmName("showProfileTypeValue") @set:JvmName("showProfileTypeValue")
    protected var showProfileType: Int = 0  // 当前要显示的UI类别
    /**
     * Reset in initData, set true on server success and false on failure, then read after each
     * navigation.
     */
    @set:JvmName("showSuccessToastValue")
    protected var isShowSuccessToast: Boolean = false//是否显示更新用户信息成功的toast

    // Java-style accessors for the subclasses that call them (MyProfileNameUI)
    fun getBtn_next() = btn_next
    fun setBtn_next(button: Button) { btn_next = button }
    fun getPll_profile_top_icon() = pll_profile_top_icon
    fun setPll_profile_top_icon(layout: ProfileLinearLayout) { pll_profile_top_icon = layout }
    fun getUserInfo() = userInfo
    fun isDrawerOpen() = isDrawerOpen
    fun getShowProfileType() = showProfileType
    fun setShowProfileType(type: Int) { showProfileType = type }
    fun setShowSuccessToast(isShow: Boolean) { isShowSuccessToast = isShow }
        
    companion object {
        private var TAG = "MyProfileBaseUI"
    }

    override fun getID(): String? {
        return null
    }

    override fun init() {

    }

    override fun initData() {
        isShowSuccessToast = false
        // btn_next must already be assigned here, or the lateinit access throws.
        DiffUIFromCustomTypeUtil.updateBlueButtonDrawable(btn_next)
        // The drawer flag decides where userInfo comes from and, later, whether navigation goes to
        // ActivityUI.
        isDrawerOpen = ViewUtil.canDrawerOpen(pvSpCall)
        if (!isDrawerOpen) {//注册流程：从bundle中获取用户信息，获取不到则不继续初始化
            if (bundle == null) {
                return
            }
            userInfo = bundle?.getSerializable(PublicConstant.USER_INFO) as UserInfo?//数据从之前ui（register 、MyProfileNameUI, MyProfileGenderUI等）传送过来
            if (userInfo == null) {
                return
            }
        } else { //菜单抽屉
            userInfo = ViewUtil.initBundle(bundle, pvSpCall)
        }
        // selectPos keeps the furthest step reached: with showProfileType 2, a selectPos of 4
        // stays 4 and a selectPos of 1 becomes 2.
        userInfo?.selectPos = Math.max(showProfileType, userInfo?.selectPos ?: 0)
        LogUtil.i(TAG, "userInfo.toString: ${userInfo?.toString()},\nshowProfileType: ${showProfileType}" +
                "," + "isDrawerOpen is $isDrawerOpen")
    }

    override fun goBack() {
        // Back always walks to the previous step, and never triggers an upload.
        goNext0rBack(false)
    }

    abstract fun goServerResult(requestType: PVServerCallback.RequestType, isSuccess: Boolean)

    override fun onServerSuccess(requestType: PVServerCallback.RequestType, baseResponse: BaseResponse?) {
        // The loading dialog closes before the subclass reacts to the result.
        DialogUtil.closeDialog()
        isShowSuccessToast = true
        goServerResult(requestType, true)
    }

    override fun onServerFail(requestType: PVServerCallback.RequestType, errorCode: Int) {
        // The base handling runs first; then the toast flag is cleared so navigation shows no
        // success message.
        super.onServerFail(requestType, errorCode)
        isShowSuccessToast = false
        goServerResult(requestType, false)
    }

	/**
	 * 从菜单抽屉打开时，跳转到ActivityUI
	 * 如果是MyProfileNameUI，返回跳转到登录页面，下一步跳转到MyProfileGenderUI
	 * 如果是MyProfileGenderUI，返回跳转到MyProfileNameUI，下一步跳转到MyProfileBirthdayUI
	 * 如果是MyProfileBirthdayUI，返回跳转到MyProfileGenderUI，下一步跳转到MyProfileHeightUI
	 * 如果是MyProfileHeightUI，返回跳转到MyProfileBirthdayUI，下一步跳转到MyProfileWeightUI
	 * 如果是MyProfileWeightUI，返回跳转到MyProfileHeightUI，下一步跳转到MyProfileCountryUI
	 * 如果是MyProfileCountryUI，返回跳转到MyProfileWeightUI，下一步跳转到绑定UI
	 */
    protected fun goNext0rBack(isNext: Boolean) {
        // Must run before changeUI so the bundle handed on carries the latest userInfo.
        initBundle()
        when (showProfileType) {
            PublicConstant.TYPE_MY_PROFILE_NAME -> {//从注册页面或性别页面进入后返回时，记录首次注册并不带数据跳转到登录页面
                val isRegisterPageOrGenderPage =
                        (RegisterUI::class.java.simpleName == UIManager.lastUI || MyProfileGenderUI::class.java.simpleName == UIManager.lastUI)
                // The condition reduces to: not drawer, arrived from RegisterUI or
                // MyProfileGenderUI, and going back; only then is the first-register flag stored.
                if (!(isDrawerOpen || (!isRegisterPageOrGenderPage || isNext))) {

                    pvSpCall.setSPValue(PublicConstant.SP_FIRST_REGISTER, true)
                }
                UIManager.changeUI(
                        if (isDrawerOpen) ActivityUI::class.java else if (isNext) MyProfileGenderUI::class.java else LoginUI::class.java,
                        if (isDrawerOpen || !isRegisterPageOrGenderPage || isNext) bundle else null,
                        false)
            }
            PublicConstant.TYPE_MY_PROFILE_GENDER -> UIManager.changeUI(
                    if (isDrawerOpen) ActivityUI::class.java else if (isNext) MyProfileBirthdayUI::class.java else MyProfileNameUI::class.java,
                    bundle,
                    false)
            PublicConstant.TYPE_MY_PROFILE_BIRTHDAY -> UIManager.changeUI(
                    if (isDrawerOpen) ActivityUI::class.java else if (isNext) MyProfileHeightUI::class.java else MyProfileGenderUI::class.java,
                    bundle,
                    false)
            PublicConstant.TYPE_MY_PROFILE_HEIGHT -> {
                // Before leaving, the unit chosen on the height or weight screen is written to
                // shared preferences, or 0 when userInfo is null.
                resetSpUnit()
                UIManager.changeUI(
                        if (isDrawerOpen) ActivityUI::class.java else if (isNext) MyProfileWeightUI::class.java else MyProfileBirthdayUI::class.java,
                        bundle,
                        false)
            }
            PublicConstant.TYPE_MY_PROFILE_WEIGHT -> {
                resetSpUnit()
                UIManager.changeUI(
                        if (isDrawerOpen) ActivityUI::class.java else if (isNext) MyProfileCountryUI::class.java else MyProfileHeightUI::class.java,
                        bundle,
                        false)
            }
            PublicConstant.TYPE_MY_PROFILE_COUNTRY -> UIManager.changeUI(
                    if (isDrawerOpen) ActivityUI::class.java else if (isNext) DiffUIFromCustomTypeUtil.returnBackStartBindUI() else MyProfileWeightUI::class.java,
                    bundle,
                    false)
        }
        // The toast shows after changeUI, and only if a server save succeeded since the last
        // initData.
        if (isShowSuccessToast) {
            ViewUtil.showToastSuccess(context)
        }
    }

    fun resetSpUnit() {
        pvSpCall.setUnit(userInfo?.unit ?: 0)
    }

    /**
     * When userInfo is null, the bundle keeps whatever USER_INFO it already held.
     */
    private fun initBundle() {
        if (bundle == null) {
            bundle = Bundle()
        }

        if (userInfo != null) {
            bundle?.putSerializable(PublicConstant.USER_INFO, userInfo)
        }
    }

    /**
     * 保存用户信息到服务器和手表
     *
     * @param userInfo
     */
    fun saveUserInfoToServer(userInfo: UserInfo?) {
        // With a null userInfo nothing is sent, so goServerResult is never reached.
        if (userInfo != null) {
            ToolUtil.saveUserInfoToServer(context, userInfo, true, pvServerCall, pvServerCallback)
        }
    }

    /**
     * 重置3DView颜色
     *
     * @param type
     * @param profileWheelViews
     */
    fun resetProfileWheelColor(type: Int, vararg profileWheelViews: Wheel3DView?) {
        // Null wheel views are dropped before the rest are spread into the update call.
        DiffUIFromCustomTypeUtil.updateProfileWheelView(context, type, *profileWheelViews.filterNotNull().toTypedArray())
    }

    /**
     * update UserInfo to watch
     */
    fun updateUserInfoToWatch() {
        // The !! throws if no Bluetooth callback is set.
        AppUtil.updateUserInfoToWatch(pvBluetoothCall, pvBluetoothCallback!!, pvSpCall)
    }
}
