/*
 * Holds app-wide mutable feature flags that setConfig picks from a package name. setConfig first
 * resets five flags and then sets the customType label and some flags for the matched package. It
 * then copies uiHomeZoneWatchFaceWidget and isShowTemperatureToggle into many dependent flags,
 * re-enables a few flags for certain packages, and finally writes the content provider authority
 * into PublicVar. Each of these steps reads what the one before it wrote, so the order must stay
 * the same.
 */
package cn.selnorex.common.device

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.PublicVar

/**
 * 自定义配置
 */
object CustomConfig {

    /**
     * app 类型
     */
    var customType = "selnorex"

    /**
     * 显示温度开关
     */
    var isShowTemperatureToggle = true
    /**
     * JvmName is needed because the property's own getter already compiles to
     * isShowTemperatureToggle(), so a function of the same name would clash on the JVM. The
     * function is exposed to Java as isShowTemperatureToggleFun.
     */
    @JvmName("isShowTemperatureToggleFun") fun isShowTemperatureToggle() = isShowTemperatureToggle

    /**
     * 3方登录
     */
    var uiThirdLogin = true

    var uiSleepAwake = true
    /**
     * Renamed for the same reason: it would clash with the property getter getUiSleepAwake().
     */
    @JvmName("getUiSleepAwakeFun") fun getUiSleepAwake() = uiSleepAwake

    var uiManualTime = false

    var uiHomeZoneWatchFaceWidget = false

    /**
     * This flag is not in the reset list at the top of setConfig, but every when branch assigns
     * it, so no value carries over from an earlier call.
     */
    var isShowBgRuning = true

    var isShowSingleUseName = false
    @JvmName("isShowSingleUseNameFun") fun isShowSingleUseName() = isShowSingleUseName

    /**
     * 震动
     */
    var uiVibrateClick = false
    var uiVibrateSlide = false

    /**
     * 快速回复
     */
    var uiPresetAnswers = false

    /**
     * 话题/activity分享
     */
    var isShowShareIcon = false

    /**
     * 是否显示 在线表盘
     */
    var isShowOnlineWatchface = false

    /**
     * 日期格式
     */
    var uiDateFormat = false

    /**
     * 时区
     */
    var uiTimeZone = false

    /**
     * 夜间模式
     */
    var uiNightMode = false

    var uiNotificationTextLarge = false

    var isSupportSingleSocial = false

    var uiWallpaper = false

    var isShowSmallTextActivityDetail = false
    var isShowActivitySportTimeBottom = false


    var isShowHeartRateMaxAndMinValue = false


    var isShowProfileEmail = false

    /**
     * 显示充电
     */
    var isShowBatteryView = false
    @JvmName("isShowBatteryViewFun") fun isShowBatteryView() = isShowBatteryView

    /**
     * 双击返回应用
     */
    var uiDoubleClick2Back = false

    /**
     * 帮助提示
     */
    var uiHelp = false

    val deviceNameChangeShow = mapOf("P01A" to "Hybrid T", "W007C" to "Hybrid S", "L42B" to "Allwatch V")

    val supportTianwangDeviceList = arrayOf("P01ATW", "P01AZL", "W007GTW", "W007GT", "W007HT")
    val supportTechFusionDeviceList = arrayOf("TM_W007C")

    /**
     * 设置配置
     */
    fun setConfig(packageName: String?) {
        // Reset before the branch so a later call for another package does not keep these five
        // from the previous one.
        uiHomeZoneWatchFaceWidget = false
        isShowTemperatureToggle = true
        uiManualTime = false
        isShowShareIcon = false
        isShowOnlineWatchface = false

        // A null packageName matches no constant and takes the else branch, giving customType
        // "selnorex".
        when (packageName) {
            PublicConstant.allViewPackageName -> {
                customType = "ALLVIEW"
                uiHomeZoneWatchFaceWidget = true
                // This copies the value just set, so uiManualTime is true for ALLVIEW.
                uiManualTime = uiHomeZoneWatchFaceWidget
                isShowTemperatureToggle = false
                isShowBgRuning = false
            }
            PublicConstant.watchLifePackageName -> {
                customType = "WatchLife"
                isShowBgRuning = false
            }
            PublicConstant.tianWangInoPackageName -> {
                customType = "TianWangINO"
                uiManualTime = true
                isShowBgRuning = true
            }
            PublicConstant.techFusionPackageName -> {
                customType = "TechFusion"
                uiManualTime = false
                isShowBgRuning = true
            }
            PublicConstant.aigoPackageName -> {
                customType = "aigo"
                isShowShareIcon = true
                isShowBgRuning = true
                isShowOnlineWatchface = true
            }
            PublicConstant.titanPackageName -> {
                customType = "titan"
                isShowShareIcon = false
                isShowBgRuning = true
                isShowOnlineWatchface = false
            }
            else -> {
                customType = "selnorex"
                isShowShareIcon = true
                isShowBgRuning = true
                isShowOnlineWatchface = true
            }
        }
        // This must run after the when block. Only the ALLVIEW branch sets
        // uiHomeZoneWatchFaceWidget to true, so every flag copied here ends up true for ALLVIEW
        // and false for any other package.
        resetAllviewTrueValue()
        // This flag follows isShowTemperatureToggle, which only the ALLVIEW branch turns off.
        resetAllviewFalseValue()

        // These overrides must come after resetAllviewTrueValue, which has just cleared
        // uiNightMode and uiThirdLogin outside ALLVIEW. For the titan package, uiThirdLogin
        // becomes false and then true again here. For watchLife, or a null packageName, it stays
        // false.
        if (packageName == PublicConstant.techFusionPackageName) {
            uiNightMode = true
        } else if (packageName == PublicConstant.basePackageName) {
            uiThirdLogin = true
        } else if (packageName == PublicConstant.aigoPackageName) {
            uiThirdLogin = true
        } else if (packageName == PublicConstant.titanPackageName) {
            uiThirdLogin = true
        }

        // A null packageName still gets an authority, built from basePackageName.
        setAuthority(packageName ?: PublicConstant.basePackageName)
    }

    /**
     * 跟随温度开关的配置（ALLVIEW 下为 false）
     */
    private fun resetAllviewFalseValue() {
        // uiSleepAwake is assigned first because isShowSingleUseName is copied from it on the next
        // line.
        uiSleepAwake = isShowTemperatureToggle
        isShowSingleUseName = uiSleepAwake
    }

    /**
     * 仅 ALLVIEW 下为 true 的配置
     */
    private fun resetAllviewTrueValue() {
        uiVibrateClick = uiHomeZoneWatchFaceWidget
        uiVibrateSlide = uiHomeZoneWatchFaceWidget

        // 快速回复
        uiPresetAnswers = uiHomeZoneWatchFaceWidget

        // 日期类型
        uiDateFormat = uiHomeZoneWatchFaceWidget

        // 时区设置
        uiTimeZone = uiHomeZoneWatchFaceWidget
        uiNightMode = uiHomeZoneWatchFaceWidget
        uiNotificationTextLarge = uiHomeZoneWatchFaceWidget
        isSupportSingleSocial = uiHomeZoneWatchFaceWidget

        uiWallpaper = uiHomeZoneWatchFaceWidget

        // 显示活动详情的 small text
        isShowSmallTextActivityDetail = uiHomeZoneWatchFaceWidget

        isShowActivitySportTimeBottom = uiHomeZoneWatchFaceWidget

        // 最小 最大心率
        isShowHeartRateMaxAndMinValue = uiHomeZoneWatchFaceWidget


        isShowProfileEmail = uiHomeZoneWatchFaceWidget

        // 显示电池
        isShowBatteryView = uiHomeZoneWatchFaceWidget

        uiHelp = uiHomeZoneWatchFaceWidget

        uiThirdLogin = uiHomeZoneWatchFaceWidget

        uiDoubleClick2Back = uiHomeZoneWatchFaceWidget
    }

    /**
     * 设置content provider权限, 权限要加"provider"后缀
     */
    fun setAuthority(packageName: String) {
        // The result is stored in shared state that other code reads later. For example, "x.y"
        // becomes "x.y.provider".
        PublicVar.authority = "$packageName.provider"
    }
}
