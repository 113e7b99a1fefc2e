/*
 * Holds app-wide mutable state in one object: version and login flags, UI references, the list of
 * open activities and a cached UserInfo. getUserInfo builds that UserInfo lazily from the PVSPCall
 * settings store. It reuses the cached object until the unit, user ID or third-party-login flag no
 * longer match, and fills defaults for missing or invalid values.
 */
package cn.selnorex.common

import android.app.Activity
import android.os.Build
import android.text.TextUtils
import android.util.Log
import cn.selnorex.common.device.CustomConfig
import cn.selnorex.common.model.UserInfo
import cn.selnorex.common.view.ui.widget.AdvanceDrawerLayout
import cn.selnorex.ota.mode.OTAPathVersion
import cn.selnorex.presenter.device.DiffValueFromCutomType
import cn.selnorex.presenter.implement.PDB
import cn.selnorex.presenter.interfaces.PVSPCall
import cn.selnorex.sp.SPDefaultCommonValue
import java.util.LinkedList
import java.util.Locale

object PublicVar {
    private const val TAG = "PPublicVar"

    var serverVersion = ""
    var existNewVersion = false
    /**
     * A Kotlin function named setExistNewVersion would clash with the property's generated JVM
     * setter, so JvmName exposes it to Java as putExistNewVersion; the other put functions follow
     * the same pattern.
     */
    @JvmName("putExistNewVersion") fun setExistNewVersion(value: Boolean) { existNewVersion = value }
    //最新版权限
    var authority: String? = null
    var thirdPartyLogin = false
    @JvmName("putThirdPartyLogin") fun setThirdPartyLogin(value: Boolean) { thirdPartyLogin = value }
    var otaPathVersion: OTAPathVersion? = null
    //toast是否显示
    var isShowToast = true //默认显示
    // 侧滑栏布局
    var drawer: AdvanceDrawerLayout? = null
    //APP登录对象
    var userInfo: UserInfo? = null
    /**
     * 手机设备名称
     */
    var device: String? = null
        get() = if (TextUtils.isEmpty(field)) Build.DEVICE else field

    /**
     * 所有已打开的activity
     */
    var allActivities = LinkedList<Activity>()

    /**
     * 清除所有已打开的activity
     */
    fun clearAllActivities() {
        // Removes from the tail, so activities are finished in reverse of the order they were
        // appended; the list is empty when the loop ends.
        while (!allActivities.isEmpty()) {
            val activity = allActivities.removeLast()
            activity?.finish()
        }
    }

    /**
     * True once six or more shortcut locations are stored.
     */
    val locationEditStatus: Boolean
        get() = PDB.INSTANCE.shortcutLocations.size >= 6

    /**
     * 获取系统当前语言
     */
    val language: String
        get() {
            // Read on every access, so the value follows locale changes made while the app runs.
            return Locale.getDefault().language
        }

    /**
     * 获取系统当前国家
     */
    val country: String
        get() {
            return Locale.getDefault().country
        }

    fun getUserInfo(pvSpCall: PVSPCall): UserInfo {
        // The cached object is rebuilt when it is missing or when unit, user ID or login mode
        // differ from current settings. Other changed settings, such as height, do not trigger a
        // rebuild on their own.
        if (userInfo == null
            || userInfo?.unit != pvSpCall.unit//登录用户的单位发生改变
            || userInfo?.userInfoId != pvSpCall.userInfoId//判断系统改变或非相同登录用户
            || userInfo?.isThirdPartyLogin != thirdPartyLogin
        ) {
            Log.e("test", "身高:" + pvSpCall.height)
            var height = 0f
            var weight = 0f
            // A non-positive stored height or weight is replaced by the default divided by 10; a
            // negative gender below falls back to the default gender.
            height = if (pvSpCall.height <= 0.0) SPDefaultCommonValue.DEFAULT_HEIGHT / 10 else pvSpCall.height
            weight = if (pvSpCall.weight <= 0.0) SPDefaultCommonValue.DEFAULT_WEIGHT / 10 else pvSpCall.weight
            var gender = pvSpCall.gender
            var firstName = pvSpCall.firstName
            var lastName = pvSpCall.lastName
            var country = pvSpCall.country
            var name = pvSpCall.name
            gender = if (gender < 0) SPDefaultCommonValue.DEFAULT_GENDER else gender
            // Single-name layouts use the one-name constructor and others use first and last name;
            // in both cases null names become empty strings.
            if (CustomConfig.isShowSingleUseName) {
                if (name == null) {
                    name = ""
                }
                userInfo = UserInfo(
                    name,
                    gender,
                    pvSpCall.birthdayYear,
                    pvSpCall.birthdayMonth,
                    pvSpCall.birthdayDay,
                    weight,
                    height.toString().toDouble(),
                    pvSpCall.unit,
                    country ?: DiffValueFromCutomType.getDiffCountry(),
                    if (thirdPartyLogin) "Regiser" else "unRegiser",
                    pvSpCall.userInfoId
                )
            } else {
                if (firstName == null) {
                    firstName = ""
                }
                if (lastName == null) {
                    lastName = ""
                }
                userInfo = UserInfo(
                    firstName,
                    lastName,
                    gender,
                    pvSpCall.birthdayYear,
                    pvSpCall.birthdayMonth,
                    pvSpCall.birthdayDay,
                    weight,
                    height.toString().toDouble(),
                    pvSpCall.unit,
                    country ?: DiffValueFromCutomType.getDiffCountry(),
                    if (thirdPartyLogin) "Regiser" else "unRegiser",
                    pvSpCall.userInfoId
                )
            }
            // Set after construction so the third-party comparison in the rebuild condition
            // matches on the next call.
            userInfo?.isThirdPartyLogin = thirdPartyLogin
        }
        // Non-null here because the block above assigns it whenever it was null.
        return userInfo!!
    }

    @JvmName("putUserInfo") fun setUserInfo(userInfo: UserInfo?) {
        this.userInfo = userInfo
    }
}
