/*
 * Builds the `ShowItem` rows that the settings screens render, and returns the icon, color and
 * background resource values those screens use, mostly read from `ViewUIConfig`. The device list
 * is a fixed sequence of thirteen rows whose show flags come from `DeviceConfig` and the
 * `isShowAll` mode. `updateSyncShowItem` is meant to produce the first row that
 * `updateSettingDeviceList` takes. The system list adds some rows only for certain package names,
 * account IDs or custom types. The per-setting builders pair one icon with one title and pass the
 * caller's toggle value through unchanged; the watch-face helpers decode a selected or unselected
 * bitmap into an optional `ImageView`.
 */
package cn.selnorex.common.device

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.widget.ImageView

import cn.selnorex.common.GlobalApplication
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.model.ShowItem
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.setting.SettingAdvancedSettingUI
import cn.selnorex.library.timezone.TimeZoneInfo
import cn.selnorex.library.timezone.TimeZoneOperator
import cn.selnorex.presenter.device.DiffValueFromCutomType
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.util.LogUtil

object ViewUIConfigUtil {

    /**
     * Log tag shared by every `LogUtil` call in this object.
     */
    private var TAG = "ViewUIConfigUtil"

    /**
     * 更新设置设备列表
     * @param deviceList            设备列表
     * @param syncShowItem          同步条目
     * @param isShowAll             是否全部显示
     */
    fun updateSettingDeviceList(deviceList: MutableList<ShowItem>?, syncShowItem: ShowItem, isShowAll: Boolean): List<ShowItem> {
        // When the caller passes a list, that same instance is cleared and refilled, so an adapter
        // holding it sees the new rows; a null argument gets a fresh list instead.
        val list = deviceList ?: mutableListOf()

        if (list.size > 0) {
            list.clear()
        }

        LogUtil.i(TAG, "isShowAll: $isShowAll")

        // Every `add` below runs unconditionally, so the result always has thirteen rows in this
        // order. Visibility travels in each item's flag, not in its presence, so row positions
        // stay the same whatever `DeviceConfig` says.
        list.apply {
            add(syncShowItem)
            // Uses the three-argument `ShowItem` form with no show flag. The title is `s_unpair`
            // when `ToolUtil.checkWatchBindState()` returns true, otherwise `s_connect`.
            add(ShowItem(ViewUIConfig.settingUnpairIcon, if (ToolUtil.checkWatchBindState()) R.string.s_unpair else R.string.s_connect, -1))
            val unitsIcon = if (isShowAll) {
                ViewUIConfig.settingUnitsIcon
            } else {
                ViewUIConfig.settingSOSIcon
            }
            val unitsTitle = if (isShowAll) {
                R.string.s_units
            } else {
                R.string.s_sos
            }
            // 非全部显示时该条目为SOS，始终显示；否则按单位功能项的显示状态
            val unitsCondition = !isShowAll || DeviceConfig.uiUnit
            // Example: `isShowAll=false` gives the SOS icon and title with flag true;
            // `isShowAll=true` with `DeviceConfig.uiUnit=false` gives the units icon and title
            // with flag false.
            add(ShowItem(unitsIcon, unitsTitle, -1, unitsCondition))
            // From here to the end, each flag is `isShowAll && <feature>`, so with
            // `isShowAll=false` all these rows are hidden. Only the sync, connect or unpair, and
            // SOS rows remain meaningful.
            add(ShowItem(ViewUIConfig.settingPhoneBookIcon, R.string.s_phone_book, -1, isShowAll && DeviceConfig.uiPhoneBook))
            add(ShowItem(ViewUIConfig.settingHeartRateIcon, R.string.s_heart_rate, -1, isShowAll && DeviceConfig.uiHeartRateSetting))
            add(ShowItem(R.mipmap.setting_second_timezone, R.string.s_second_time_zone, -1, isShowAll && DeviceConfig.uiSecondTimeZone))
            add(ShowItem(R.mipmap.setting_handy_time, R.string.s_auto_calbration, -1, isShowAll && DeviceConfig.uiHandyTime))

            add(ShowItem(ViewUIConfig.settingNotificationsIcon, R.string.s_notifications, -1, isShowAll && DeviceConfig.uiNotification))
            add(ShowItem(ViewUIConfig.settingGoalsIcon, R.string.s_goals, -1, isShowAll && DeviceConfig.uiGoal))
            add(ShowItem(ViewUIConfig.settingCameraIcon,R.string.s_setting_camera,-1,isShowAll && DeviceConfig.uiCamera))
            // The watch-face row depends on a non-empty `uiWatchFaceType` string rather than a
            // boolean; both null and "" hide it.
            add(ShowItem(ViewUIConfig.settingWatchFaceIcon, R.string.s_watch_face, -1, isShowAll && !TextUtils.isEmpty(DeviceConfig.uiWatchFaceType)))
            add(ShowItem(ViewUIConfig.settingAdvancedSettingsIcon, R.string.s_advanced_settings, -1, isShowAll && DeviceConfig.uiAdvancedSetting))
            add(ShowItem(ViewUIConfig.settingResetIcon, R.string.s_reset, -1, isShowAll && DeviceConfig.uiReset))
        }

        return list
    }

    /**
     * 更新同步显示条目
     * @param isShowAll                 是否全部显示
     * @param currentAutoSync           当前是否自动同步
     */
    fun updateSyncShowItem(isShowAll: Boolean, currentAutoSync: Boolean): ShowItem {
        // The title switches between auto-sync and data-sync depending on the mode.
        val id = if (isShowAll) {
            R.string.s_auto_sync
        } else {
            R.string.s_data_sync
        }
        // `-1` is the state used when not in show-all mode. Example: `isShowAll=true`,
        // `currentAutoSync=true` gives 0; `currentAutoSync=false` gives 1; `isShowAll=false` gives
        // -1 whatever `currentAutoSync` is.
        var syncState = -1
        if (isShowAll) {
            syncState = if (currentAutoSync) 0 else 1
        }
        return ShowItem(
                ViewUIConfig.settingAutoSyncIcon,
                id,
                syncState
        )
    }

    /**
     * 是否显示修改密码
     */
    private fun shouldShowModifyPassword(): Boolean {
        // Starts as true and becomes false only when the account ID ends with the literal suffix
        // "User", checked case-sensitively.
        var result = true
        val accountID = PSP.INSTANCE.accountID

        // Example: an account ID of "demoUser" makes this return false; "demouser" or "User1"
        // keeps it true.
        if (accountID.endsWith("User")) {
            result = false
        }

        return result

    }

    /**
     * 更新设备系统列表
     */
    fun updateSettingSystemList(systemList: MutableList<ShowItem>?): List<ShowItem> {
        // Same reuse rule as the device list: the caller's list is cleared and refilled in place,
        // or a new list is made when null.
        val list = systemList ?: mutableListOf<ShowItem>()
        if (list.size > 0) {
            list.clear()
        }

        // This is a double negation, so the password row is added exactly when
        // `shouldShowModifyPassword()` returns true.
        val previewPassword = !shouldShowModifyPassword()
        if (!previewPassword) {
            // The title is `s_password` only when the running package name equals
            // `PublicConstant.allViewPackageName`, otherwise `s_change_password`.
            // `GlobalApplication.context!!` throws if the context was never set. The trailing Int
            // in these items is an index from 0 to 6 that stays with its row even when earlier
            // rows are skipped.
            list.add(ShowItem(ViewUIConfig.settingPasswordIcon,
                    if (PublicConstant.allViewPackageName != GlobalApplication.context!!.packageName) R.string.s_change_password else R.string.s_password,
                    -1, 0))
        }
        // 信息肯定的有
        list.add(ShowItem(ViewUIConfig.settingInfoIcon, R.string.s_info, -1, 1))

        // The about-us row is added only when the running package matches
        // `PublicConstant.aigoPackageName`.
        if (PublicConstant.aigoPackageName == GlobalApplication.context!!.packageName) {
            list.add(ShowItem(R.mipmap.setting_aboutus, R.string.s_about_us, -1, 2))
        }

        // The help row is always in the list. Whether it shows depends on `CustomConfig.uiHelp`,
        // assigned to `showView` after construction.
        val item = ShowItem(ViewUIConfig.settingHelpIcon, R.string.s_help, -1, 3)
        item.showView = CustomConfig.uiHelp
        list.add(item)
        // The feedback row here and the delete-account row further down depend on opposite results
        // of the same comparison. At most one of them appears, provided `returnCustomType()`
        // returns the same value both times.
        if (DiffUIFromCustomTypeUtil.returnCustomType() != "TechFusion") {
       list.add(ShowItem(ViewUIConfig.settingFeedbackIcon, R.string.s_feedback, -1, 4))
        }

        // 退出肯定有
        list.add(ShowItem(ViewUIConfig.settingLogoutIcon, R.string.s_log_out, -1, 5))

        // Example: for the matching custom type, the tail reads help, log out, delete account with
        // feedback omitted; for any other type it reads help, feedback, log out.
        if (DiffUIFromCustomTypeUtil.returnCustomType() == "TechFusion") {
            // 增加删除帐号按钮
            list.add(ShowItem(R.mipmap.icon_delete, R.string.s_delete_account, -1, 6))
        }

        // Returns the same instance that was filled, or the new one when the argument was null.
        return list
    }


    /**
     * 更新设置高级Inactivity Alert
     * @param toggle                    开关状态
     */
    fun updateSettingAdvanceInactivityAlert(toggle: Int): ShowItem {
        // This and the other `updateSettingAdvance*` builders store `toggle` as the item's state
        // without checking its range; the caller decides what each value means for its setting.
        return ShowItem(ViewUIConfig.settingAdvancedInactivityIcon, R.string.s_inactivity_alert, toggle)
    }

    /**
     * 更新设置高级Calories Type
     * @param toggle                    开关状态
     */
    fun updateSettingAdvanceCaloriesType(toggle: Int): ShowItem {
        return ShowItem(ViewUIConfig.settingAdvancedCaloriesIcon, R.string.s_calories_type, toggle)
    }

    /**
     * 更新设置高级Preset Sleep
     * @param toggle                    开关状态
     */
    fun updateSettingAdvancePresetSleep(toggle: Int): ShowItem {
        return ShowItem(ViewUIConfig.settingAdvancedPresetSleepIcon, R.string.s_preset_sleep, toggle)
    }

    /**
     * 更新设置高级Notifications Text Size
     * @param toggle                    开关状态
     */
    fun updateSettingAdvanceNotificationText(toggle: Int): ShowItem {
        return ShowItem(ViewUIConfig.settingAdvancedNotificationTextIcon, R.string.s_notifications_text_size, toggle)
    }

    /**
     * 更新设置高级Night Mode
     * @param toggle                    开关状态
     */
    fun updateSettingAdvanceNightMode(toggle: Int): ShowItem {
        return ShowItem(ViewUIConfig.settingAdvancedNightModeIcon, R.string.s_night_mode, toggle)
    }

    /**
     * 更新设置高级Weather
     * @param toggle                    开关状态
     */
    fun updateSettingAdvanceWeather(toggle: Int): ShowItem {
        return ShowItem(ViewUIConfig.settingAdvancedWeatherIcon, R.string.s_weather, toggle)
    }

    /**
     * 更新设置高级Left Handy Mode
     * @param toggle                    开关状态
     */
    fun updateSettingAdvanceLeftHand(toggle: Int): ShowItem {
        return ShowItem(ViewUIConfig.settingAdvancedLeftHandIcon, R.string.s_left_handy_mode, toggle)
    }

    /**
     * 更新设置高级Power Off Mode
     * @param toggle                    开关状态
     */
    fun updateSettingAdvancePower(toggle: Int): ShowItem {
        return ShowItem(ViewUIConfig.settingAdvancedPowerIcon, R.string.s_power_off_mode, toggle)
    }

    /**
     * 更新设置高级Raise to Wake
     * @param toggle                    开关状态
     */
    fun updateSettingAdvanceWristFlick(toggle: Int): ShowItem {
        return ShowItem(ViewUIConfig.settingAdvancedWristFlickIcon, R.string.s_raise_wake, toggle)
    }

    /**
     * 更新设置高级Double click to back
     * @param toggle                    开关状态
     */
    fun updateSettingAdvanceDoubleClick(toggle: Int): ShowItem {
        return ShowItem(ViewUIConfig.settingAdvancedDoubleClickIcon, R.string.s_double_click2back, toggle)
    }

    /**
     * 更新设置高级Screen Time Out
     * @param toggle                    开关状态
     */
    fun updateSettingAdvanceTimeOut(toggle: Int): ShowItem {
        return ShowItem(ViewUIConfig.settingAdvancedTimeOutIcon, R.string.s_screen_time_out, toggle)
    }

    /**
     * 更新设置高级Brightness
     * @param toggle                    开关状态
     */
    fun updateSettingAdvanceScreenBrightness(toggle: Int): ShowItem {
        return ShowItem(ViewUIConfig.settingAdvancedScreenBrightnessIcon, R.string.s_brightness, toggle)
    }

    /**
     * 更新设置高级Preset Answers
     * @param toggle                    开关状态
     */
    fun updateSettingAdvancePresetAnswers(toggle: Int): ShowItem {
        return ShowItem(ViewUIConfig.settingAdvancedPresetAnswersIcon, R.string.s_preset_answers, toggle)
    }

    /**
     * 更新设置高级Time Format
     * @param toggle                    开关状态
     */
    fun updateSettingAdvanceTimeFormat(toggle: Int): ShowItem {
        return ShowItem(ViewUIConfig.settingAdvancedTimeFormatIcon, R.string.s_time_format, toggle)
    }

    /**
     * 更新设置高级Date Format
     * @param toggle                    开关状态
     */
    fun updateSettingAdvanceDateFormat(toggle: Int): ShowItem {
        return ShowItem(ViewUIConfig.settingAdvancedDateFormatIcon, R.string.s_date_format, toggle)
    }

    /**
     * 更新设置高级Calibration
     * @param toggle                    开关状态
     */
    fun updateSettingAdvanceCalibration(toggle: Int): ShowItem {
        return ShowItem(ViewUIConfig.settingAdvancedCalibrationIcon, R.string.s_calibration, toggle)
    }

    /**
     * 更新设置高级Home Time Zone
     * @param countryId                 国家ID
     * @param toggle                    开关状态
     */
    fun updateSettingAdvanceHomeZone(context: Context, countryId: Int, toggle: Int): ShowItem {
        // Unlike the other advanced builders, this one also carries a display string built from
        // `countryId`, which needs a `Context` for the time-zone lookup.
        return ShowItem(ViewUIConfig.settingAdvancedHomeZoneIcon, R.string.s_home_timezone, returnCountryTimeZoneName(context, countryId), toggle)
    }

    /**
     * 根据ID返回时区名字
     */
    private fun returnCountryTimeZoneName(context: Context, countryId: Int): String {
        // A new `TimeZoneOperator` is constructed on every call; nothing is cached between calls.
        val timeZoneOperator = TimeZoneOperator(context)
        // A null lookup result exits early with an empty string, so the row then shows no zone
        // text instead of failing.
        val timeZoneInfo: TimeZoneInfo = timeZoneOperator.getCityWithId(returnCountryTimeZoneId(countryId)) ?: return ""
        // Joined with a bare comma and no space, e.g. city "Paris" and country "France" give
        // "Paris,France".
        return "${timeZoneInfo.city},${timeZoneInfo.country}"
    }


    /**
     * 国家ID无效时返回默认主时区
     */
    fun returnCountryTimeZoneId(countryId: Int): Int {
        LogUtil.i(TAG, "countryId:" + countryId)

        // Any ID of zero or below is treated as unset and replaced by the default home zone from
        // `DiffValueFromCutomType`. Example: 0 or -1 gives the default; 12 is returned as 12.
        return if (countryId > 0) countryId else DiffValueFromCutomType.diffCityCountryHomeZone()
    }

    /**
     * 更新设置高级Do Not Disturb
     * @param toggle                    开关状态
     */
    fun updateSettingAdvanceDisturb(toggle: Int): ShowItem {
        return ShowItem(ViewUIConfig.settingAdvancedDisturbIcon, R.string.s_do_not_disturb, toggle)
    }

    /**
     * 更新设置高级Do Snooze
     * @param toggle                    开关状态
     */
    fun updateSettingAdvanceSnooze(toggle: Int): ShowItem {
        // The title depends on which screen `UIManager` reports as current, so the same toggle
        // value yields a different title on the advanced-settings screen than elsewhere.
        LogUtil.e(TAG, "${UIManager.getCurrentUI() == SettingAdvancedSettingUI::class.java}")
        // 当前页面为高级设置时使用snooze标题
        return ShowItem(ViewUIConfig.settingAdvancedSnoozeIcon, if (UIManager.getCurrentUI() == SettingAdvancedSettingUI::class.java) R.string.s_snooze_title else R.string.s_snooze, toggle)
    }


    /**
     * 更新设置高级Do Snooze
     * @param toggle                    开关状态
     */
    fun updateSettingAdvanceSnoozeBySettingUI(toggle: Int): ShowItem {
        LogUtil.e(TAG, "${UIManager.getCurrentUI() == SettingAdvancedSettingUI::class.java}")
        // Always uses the `s_snooze_title` title. The logged comparison above has no effect on the
        // item built.
        return ShowItem(ViewUIConfig.settingAdvancedSnoozeIcon, R.string.s_snooze_title, toggle)
    }

    /**
     * 更新设置高级Do Vibration
     * @param toggle                    开关状态
     */
    fun updateSettingAdvanceVibration(toggle: Int): ShowItem {
        return ShowItem(ViewUIConfig.settingAdvancedVibrationIcon, R.string.s_vibration, toggle)
    }

    /**
     * 更新设置高级Vibrate Slide
     * @param toggle                    开关状态
     */
    fun updateSettingAdvanceVibrateSlide(toggle: Int): ShowItem {
        return ShowItem(ViewUIConfig.settingAdvancedVibrateSlideIcon, R.string.s_vibrate_slide, toggle)
    }

    /**
     * 更新设置高级Vibrate Click
     * @param toggle                    开关状态
     */
    fun updateSettingAdvanceVibrateClick(toggle: Int): ShowItem {
        return ShowItem(ViewUIConfig.settingAdvancedVibrateClickIcon, R.string.s_vibrate_click, toggle)
    }

    /**
     * 更新设置高级sos
     * @param toggle                    开关状态
     */
    fun updateSettingAdvanceSos(toggle: Int): ShowItem {
        // Uses the same SOS icon and title as the device-list SOS row, but with a caller-supplied
        // state instead of a show flag.
        return ShowItem(ViewUIConfig.settingSOSIcon, R.string.s_sos, toggle)
    }

    /**
     * 更新设置表盘Widget心率
     * @param flag                      是否被选中
     */
    fun updateSettingWatchFaceWidgetHeartRate(context: Context, imageView: ImageView?, flag: Boolean) {
        // A null `imageView` makes this a no-op. Otherwise the selected or unselected variant is
        // picked from `flag` and decoded to a fresh bitmap on each call. The other watch-face
        // widget updaters below follow the same pattern.
        imageView?.apply {
            setImageBitmap(returnBaseResIdBitmap(context,
                    if (flag) ViewUIConfig.settingWatchFaceWidgetHeartRateSelect
                    else ViewUIConfig.settingWatchFaceWidgetHeartRate))
        }
    }

    /**
     * 通过图片id返回bitmap
     * @param resId             图片id
     */
    private fun returnBaseResIdBitmap(context: Context, resId: Int): Bitmap {
        // `BitmapFactory.decodeResource` creates a new bitmap on every call and does no caching,
        // so repeated toggling decodes the image again each time.
        return BitmapFactory.decodeResource(context.resources, resId)
    }

    /**
     * 更新设置表盘Widget步数
     * @param context
     * @param imageView        图片
     * @param flag             是否被选中
     */
    fun updateSettingWatchFaceWidgetStep(context: Context, imageView: ImageView?, flag: Boolean) {
        imageView?.apply {
            setImageBitmap(returnBaseResIdBitmap(context,
                    if (flag) ViewUIConfig.settingWatchFaceWidgetStepSelect
                    else ViewUIConfig.settingWatchFaceWidgetStep))
        }
    }

    /**
     * 更新设置表盘Widget卡路里
     * @param flag                              是否被选中
     */
    fun updateSettingWatchFaceWidgetCalories(context: Context, imageView: ImageView?, flag: Boolean) {
        imageView?.apply {
            setImageBitmap(returnBaseResIdBitmap(context,
                    if (flag) ViewUIConfig.settingWatchFaceWidgetCaloriesSelect
                    else ViewUIConfig.settingWatchFaceWidgetCalories))
        }
    }

    /**
     * 更新设置表盘Widget距离
     * @param flag                              是否被选中
     */
    fun updateSettingWatchFaceWidgetDistance(context: Context, imageView: ImageView?, flag: Boolean) {
        imageView?.apply {
            setImageBitmap(returnBaseResIdBitmap(context,
                    if (flag) ViewUIConfig.settingWatchFaceWidgetDistanceSelect
                    else ViewUIConfig.settingWatchFaceWidgetDistance))
        }
    }

    /**
     * 更新设置表盘Widget日期
     * @param flag                              是否被选中
     */
    fun updateSettingWatchFaceWidgetDate(context: Context, imageView: ImageView?, flag: Boolean) {
        imageView?.apply {
            setImageBitmap(returnBaseResIdBitmap(context,
                    if (flag) ViewUIConfig.settingWatchFaceWidgetDateSelect
                    else ViewUIConfig.settingWatchFaceWidgetDate))
        }
    }

    /**
     * 更新设置表盘Widget表盘
     * @param flag                              是否被选中
     */
    fun updateSettingWatchFaceWidgetDial(context: Context, imageView: ImageView?, flag: Boolean) {
        imageView?.apply {
            setImageBitmap(returnBaseResIdBitmap(context,
                    if (flag) ViewUIConfig.settingWatchFaceWidgetDialSelect
                    else ViewUIConfig.settingWatchFaceWidgetDial))
        }
    }

    /**
     * 更新设置表盘Widget天气
     * @param flag                              是否被选中
     */
    fun updateSettingWatchFaceWidgetWeather(context: Context, imageView: ImageView?, flag: Boolean) {
        imageView?.apply {
            setImageBitmap(returnBaseResIdBitmap(context,
                    if (flag) ViewUIConfig.settingWatchFaceWidgetWeatherSelect
                    else ViewUIConfig.settingWatchFaceWidgetWeather))
        }
    }

    /**
     * 更新设置表盘Widget秒针
     * @param flag                              是否被选中
     */
    fun updateSettingWatchFaceWidgetSecondHand(context: Context, imageView: ImageView?, flag: Boolean) {
        imageView?.apply {
            setImageBitmap(returnBaseResIdBitmap(context,
                    if (flag) ViewUIConfig.settingWatchFaceWidgetSecondHandSelect
                    else ViewUIConfig.settingWatchFaceWidgetSecondHand))
        }
    }

    /**
     * 更新设置表盘Widget电池
     * @param flag                              是否被选中
     */
    fun updateSettingWatchFaceWidgetBattery(context: Context, imageView: ImageView?, flag: Boolean) {
        imageView?.apply {
            setImageBitmap(returnBaseResIdBitmap(context,
                    if (flag) ViewUIConfig.settingWatchFaceWidgetBatterySelect
                    else ViewUIConfig.settingWatchFaceWidgetBattery))
        }
    }

    /**
     * 更新设置表盘Widget活动时间
     * @param flag                              是否被选中
     */
    fun updateSettingWatchFaceWidgetActiveTime(context: Context, imageView: ImageView?, flag: Boolean) {
        imageView?.apply {
            setImageBitmap(returnBaseResIdBitmap(context,
                    if (flag) ViewUIConfig.settingWatchFaceWidgetActiveTimeSelect
                    else ViewUIConfig.settingWatchFaceWidgetActiveTime))
        }
    }

    /**
     * 更新设置表盘Widget主时区
     * @param flag                              是否被选中
     */
    fun updateSettingWatchFaceWidgetHomeZoneTime(context: Context, imageView: ImageView?, flag: Boolean) {
        imageView?.apply {
            setImageBitmap(returnBaseResIdBitmap(context,
                    if (flag) ViewUIConfig.settingWatchFaceWidgetHomeTimeZoneSelect
                    else ViewUIConfig.settingWatchFaceWidgetHomeTimeZone))
        }
    }

    /**
     * 返回设置表盘页面主要的心率图片
     */
    fun returnSettingWatchFaceHeartRateImage(): Int {
        // These `returnSettingWatchFace*Image` getters hand back resource values for the caller to
        // load itself, unlike the `update*` methods that set an `ImageView` directly.
        return ViewUIConfig.settingWatchFaceShowHeartRate
    }

    /**
     * 返回设置表盘页面步数的图片
     */
    fun returnSettingWatchFaceStepImage(): Int {
        return ViewUIConfig.settingWatchFaceShowStep
    }

    /**
     * 返回设置表盘页面卡路里的图片
     */
    fun returnSettingWatchFaceCaloriesImage(): Int {
        return ViewUIConfig.settingWatchFaceShowCalories
    }

    /**
     * 返回设置表盘页面距离的图片
     */
    fun returnSettingWatchFaceDistanceImage(): Int {
        return ViewUIConfig.settingWatchFaceShowDistance
    }

    /**
     * 返回设置表盘页面日期的图片
     */
    fun returnSettingWatchFaceDateImage(): Int {
        return ViewUIConfig.settingWatchFaceShowDate
    }

    /**
     * 返回设置表盘页面天气的图片
     */
    fun returnSettingWatchFaceWeatherImage(): Int {
        return ViewUIConfig.settingWatchFaceShowWeather
    }

    /**
     * 返回设置表盘页面电量的图片
     */
    fun returnSettingWatchFaceBatteryImage(): Int {
        return ViewUIConfig.settingWatchFaceShowBattery
    }

    /**
     * 返回设置表盘页面活动时间的图片
     */
    fun returnSettingWatchFaceActiveTimeImage(): Int {
        return ViewUIConfig.settingWatchFaceShowActiveTime
    }

    /**
     * 返回选择后的背景
     */
    fun returnSelectRadioBG(): Int {
        // Pairs with `returnDeleteRadioBG`: one value for the selected radio state and one for the
        // deleted state.
        return ViewUIConfig.settingSelectRadioButtonIcon
    }

    /**
     * 更新删除后的背景
     */
    fun updateDeleteRadioBG(context: Context, imageView: ImageView?) {
        // Uses `returnDeleteRadioBG()`, so this and a caller using the returned ID always show the
        // same image; a null view is ignored.
        imageView?.apply {
            setImageBitmap(returnBaseResIdBitmap(context, returnDeleteRadioBG()))
        }
    }

    /**
     * 返回删除后的背景
     */
    fun returnDeleteRadioBG(): Int {
        return ViewUIConfig.settingDeleteRadioButtonIcon
    }

    /**
     * 设置类型中将图片设置未单一类型
     */
    fun updateShowItemSingleType(context: Context, imageView: ImageView?) {
        // Sets the single-type icon into the view; a null view is ignored.
        imageView?.apply {
            setImageBitmap(returnBaseResIdBitmap(context,
                    ViewUIConfig.showItemSingleTypeIcon))
        }
    }

    /**
     * 返回单项删除的图片Id
     */
    fun returnShowItemDeleteIcon(): Int {
        return ViewUIConfig.showItemDeleteIcon
    }

    /**
     * 返回设置的左下角按钮的颜色
     */
    fun returnFloatActionButtonColor(): Int {
        // Like the other getters down to the end, this returns whatever `ViewUIConfig` currently
        // holds, with no fallback when that value was never set.
        return ViewUIConfig.floatActionButtonColor
    }

    /**
     * 返回同步图片
     */
    fun returnSyncIcon(): Int {
        return ViewUIConfig.syncIcon
    }


    /**
     * 返回保存图片
     */
    fun returnSaveIcon(): Int {
        return ViewUIConfig.saveIcon
    }


    /**
     * 返回编辑图片
     */
    fun returnEditIcon(): Int {
        return ViewUIConfig.editIcon
    }

    /**
     * 返回日期按钮图片
     */
    fun returnDateIcon(): Int {
        return ViewUIConfig.dateIcon
    }

    /**
     * 返回相机的前后切换图片
     */
    fun returnCameraReverseIcon(): Int {
        return ViewUIConfig.reverseIcon
    }

    /**
     * 返回更新的ICON
     */
    fun returnUpdateIcon(): Int {
        return ViewUIConfig.updateIcon
    }

    /**
     * 返回蓝色按钮的背景
     */
    fun returnBlueButtonBG(): Int {
        return ViewUIConfig.blueButtonBackground
    }

    /**
     * 返回蓝色设置按钮的背景
     */
    fun returnSettingTypeBlueButtonBG(): Int {
        return ViewUIConfig.settingBlueButtonBackground
    }

    /**
     * Reads `settingBlueButtonBackgrounds`, a separate field from the one
     * `returnSettingTypeBlueButtonBG` reads.
     */
    fun returnSettingTypeBlueButtonBGs(): Int {
        return ViewUIConfig.settingBlueButtonBackgrounds
    }

    /**
     * 返回通讯录蓝色按钮背景
     */
    fun returnPhoneBookBlueButtonBG(): Int {
        return ViewUIConfig.phoneBookBlueButtonBG
    }

    /**
     * 返回设置中的空按钮的背景
     */
    fun returnSettingTypeEmptyButtonBG(): Int {
        return ViewUIConfig.settingEmptyButtonBackground
    }


    /**
     * The six color getters from here to `returnSleepColor` feed the arrays built below in a fixed
     * order.
     */
    fun returnStepColor(): Int {
        return ViewUIConfig.stepTextColorNotWhite
    }


    fun returnHeartRateColor(): Int {
        return ViewUIConfig.heartRateTextColorNotWhite
    }

    fun returnDistanceColor(): Int {
        return ViewUIConfig.distanceTextColorNotWhite
    }

    fun returnCaloriesColor(): Int {
        return ViewUIConfig.caloriesTextColorNotWhite
    }

    fun returnActiveTimeColor(): Int {
        return ViewUIConfig.activeTimeTextColorNotWhite
    }


    fun returnSleepColor(): Int {
        return ViewUIConfig.sleepTextColorNotWhite
    }

    /**
     * Index order is steps, heart rate, distance, calories, active time, sleep; callers index into
     * the result by that position.
     */
    fun returnActivityDetailAllColors(): IntArray {
        return intArrayOf(returnStepColor(), returnHeartRateColor(), returnDistanceColor(), returnCaloriesColor(), returnActiveTimeColor(), returnSleepColor())
    }

    /**
     * Both branches keep the same six-entry order, so index 2 is distance in either case; only
     * where the values come from changes.
     */
    fun returnActivityDetailAllDiffColors(): IntArray {
        // When `isAllview` is set, the values come from `ViewUIConfig` through the getters above,
        // giving the same result as `returnActivityDetailAllColors()`.
        return if (ViewUIConfig.isAllview) {
            intArrayOf(returnStepColor(), returnHeartRateColor(), returnDistanceColor(), returnCaloriesColor(), returnActiveTimeColor(), returnSleepColor())
        } else {
            // Otherwise these are `R.color` resource IDs rather than whatever the getters return,
            // so a caller may need to resolve them through the resources before use.
            intArrayOf(R.color.colorActivityDetailSteps, R.color.colorActivityDetailHeartRate, R.color.colorActivityDetailDistance, R.color.colorActivityDetailCalories,
                    R.color.colorActivityDetailSportTime, R.color.colorActivityDetailSleep)
        }
    }

    /**
     * The goal icons for steps, distance, calories, active time and sleep follow the same metric
     * set as the color arrays above.
     */
    fun returnSettingGoalStepIcon(): Int {
        return ViewUIConfig.settingGoalStepIcon
    }


    fun returnSettingGoalDistanceIcon(): Int {
        return ViewUIConfig.settingGoalDistanceIcon
    }


    fun returnSettingGoalCaloriesIcon(): Int {
        return ViewUIConfig.settingGoalCaloriesIcon
    }


    fun returnSettingGoalActiveTimeIcon(): Int {
        return ViewUIConfig.settingGoalActiveTimeIcon
    }

    fun returnSettingGoalSleepIcon(): Int {
        return ViewUIConfig.settingGoalSleepIcon
    }

    /**
     * The increase and reduce icons, together with the minute, hour and complete backgrounds
     * below, are read straight from the `automaticTime*` fields of `ViewUIConfig`.
     */
    fun returnSettingAutomaticIncreaseIcon(): Int {
        return ViewUIConfig.automaticTimeIncreaseIcon
    }

    fun returnSettingAutomaticReduceIcon(): Int {
        return ViewUIConfig.automaticTimeReduceIcon
    }

    fun returnSettingAutomaticMinuteBG(): Int {
        return ViewUIConfig.automaticTimeMinuteBG
    }

    fun returnSettingAutomaticHourBG(): Int {
        return ViewUIConfig.automaticTimeHourBG
    }

    fun returnSettingAutomaticCompleteBG(): Int {
        return ViewUIConfig.automaticTimeCompleteBG
    }
}
