/*
 * Maps each setting to a fixed preferences key and a default value, reading and writing through
 * SPManager. Getters return the default when the key was never written. String getters declared
 * non-null turn a missing or null value into "", while those declared String? (country, first,
 * last and plain name) can return null. Several keys differ from the method names, and these are
 * noted at their methods. A value written under one of these keys through setSPValue is read back
 * by the matching named getter.
 */
package cn.selnorex.presenter.implement

import cn.selnorex.presenter.interfaces.PVSPCall
import cn.selnorex.sp.SPDefaultCommonValue
import cn.selnorex.sp.SPManager

/** The preferences facade: every value the screens read and write, stored through SPManager. */
object PSP : PVSPCall {
    /** For callers that write PSP.INSTANCE. */
    val INSTANCE get() = this

    /**
     * Untyped access by raw key, where type selects how SPManager reads the value. The result is
     * null-able, so callers must cast and check it.
     */
    override fun getSPValue(key: String, type: Int): Any? = SPManager.getSPValue(key, type)
    /**
     * Writes any value under any key. The named setters below all go through this same SPManager
     * call with their fixed key.
     */
    override fun setSPValue(key: String, value: Any?) = SPManager.setSPValue(key, value)
    override fun delSPValue(key: String) = SPManager.delSPValue(key)
    /**
     * Delegates to SPManager.resetStateValues; which keys that resets is decided there.
     */
    override fun initDiffDeviceValue() = SPManager.resetStateValues()

    /**
     * Never null: a missing value becomes "".
     */
    override fun getAccountID(): String = SPManager.getString("account_id", "") ?: ""
    override fun setAccountID(accountID: String?) = SPManager.setSPValue("account_id", accountID)

    /**
     * Defaults to false, like most switches here; auto sync and auto weather are the ones that
     * default to true.
     */
    override fun getAnalogModeScale(): Boolean = SPManager.getBoolean("analog_mode_scale", false)
    override fun setAnalogModeScale(analogModeScale: Boolean) = SPManager.setSPValue("analog_mode_scale", analogModeScale)

    override fun getAnalogModeType(): Int = SPManager.getInt("analog_mode_type", 0)
    override fun setAnalogModeType(analogModeType: Int) = SPManager.setSPValue("analog_mode_type", analogModeType)

    /**
     * Defaults to 1. The other shock settings (calendar, call, email, missed call, SMS, social)
     * share this default, while shock_strength defaults to 0.
     */
    override fun getAntiShock(): Int = SPManager.getInt("anti_shock", 1)
    override fun setAntiShock(antiShock: Int) = SPManager.setSPValue("anti_shock", antiShock)

    override fun getAutoLogin(): Boolean = SPManager.getBoolean("auto_login", false)
    override fun setAutoLogin(autoLogin: Boolean) = SPManager.setSPValue("auto_login", autoLogin)

    override fun getAutoSleepSwitch(): Boolean = SPManager.getBoolean("auto_sleep_switch", false)
    override fun setAutoSleepSwitch(autoSleepSwitch: Boolean) = SPManager.setSPValue("auto_sleep_switch", autoSleepSwitch)

    /**
     * Defaults to true, unlike the other switches in this object.
     */
    override fun getAutoSyncSwitch(): Boolean = SPManager.getBoolean("auto_sync_switch", true)
    override fun setAutoSyncSwitch(autoSyncSwitch: Boolean) = SPManager.setSPValue("auto_sync_switch", autoSyncSwitch)

    /**
     * Awake and bedtime hours and minutes all default to 0 until written.
     */
    override fun getAwakeTimeHour(): Int = SPManager.getInt("awake_time_hour", 0)
    override fun setAwakeTimeHour(awakeTimeHour: Int) = SPManager.setSPValue("awake_time_hour", awakeTimeHour)

    override fun getAwakeTimeMin(): Int = SPManager.getInt("awake_time_min", 0)
    override fun setAwakeTimeMin(awakeTimeMin: Int) = SPManager.setSPValue("awake_time_min", awakeTimeMin)

    override fun getBackgroundStyle(): Int = SPManager.getInt("background_style", 0)
    override fun setBackgroundStyle(backgroundStyle: Int) = SPManager.setSPValue("background_style", backgroundStyle)

    /**
     * Battery power and battery show are separate keys, each defaulting to 0.
     */
    override fun getBatteryPower(): Int = SPManager.getInt("battery_power", 0)
    override fun setBatteryPower(batteryPower: Int) = SPManager.setSPValue("battery_power", batteryPower)

    override fun getBatteryShow(): Int = SPManager.getInt("battery_show", 0)
    override fun setBatteryShow(batteryShow: Int) = SPManager.setSPValue("battery_show", batteryShow)

    override fun getBedtimeHour(): Int = SPManager.getInt("bedtime_hour", 0)
    override fun setBedtimeHour(bedtimeHour: Int) = SPManager.setSPValue("bedtime_hour", bedtimeHour)

    /**
     * Stored under bedtime_min, paired with bedtime_hour, although the method spells it BedTime.
     */
    override fun getBedTimeMin(): Int = SPManager.getInt("bedtime_min", 0)
    override fun setBedTimeMin(bedTimeMin: Int) = SPManager.setSPValue("bedtime_min", bedTimeMin)

    /**
     * Birthday day, month and year take their defaults from SPDefaultCommonValue, not a literal
     * here.
     */
    override fun getBirthdayDay(): Int = SPManager.getInt("birthday_day", SPDefaultCommonValue.DEFAULT_BIRTHDAY_DAY)
    override fun setBirthdayDay(birthdayDay: Int) = SPManager.setSPValue("birthday_day", birthdayDay)

    override fun getBirthdayMonth(): Int = SPManager.getInt("birthday_month", SPDefaultCommonValue.DEFAULT_BIRTHDAY_MONTH)
    override fun setBirthdayMonth(birthdayMonth: Int) = SPManager.setSPValue("birthday_month", birthdayMonth)

    override fun getBirthdayYear(): Int = SPManager.getInt("birthday_year", SPDefaultCommonValue.DEFAULT_BIRTHDAY_YEAR)
    override fun setBirthdayYear(birthdayYear: Int) = SPManager.setSPValue("birthday_year", birthdayYear)

    /**
     * Defaults to 5, the only literal default of that size among the Int settings here.
     */
    override fun getBrightScreenTime(): Int = SPManager.getInt("bright_screen_time", 5)
    override fun setBrightScreenTime(brightScreenTime: Int) = SPManager.setSPValue("bright_screen_time", brightScreenTime)

    override fun getCalendarShock(): Int = SPManager.getInt("calendar_shock", 1)
    override fun setCalendarShock(calendarShock: Int) = SPManager.setSPValue("calendar_shock", calendarShock)

    override fun getCallShock(): Int = SPManager.getInt("call_shock", 1)
    override fun setCallShock(callShock: Int) = SPManager.setSPValue("call_shock", callShock)

    /**
     * Stored under goal_calories. All goals use the goal_ prefix (goal_distance, goal_sleep,
     * goal_sport_time, goal_step), and all default to 0.
     */
    override fun getCaloriesGoal(): Int = SPManager.getInt("goal_calories", 0)
    override fun setCaloriesGoal(caloriesGoal: Int) = SPManager.setSPValue("goal_calories", caloriesGoal)

    override fun getCaloriesType(): Boolean = SPManager.getBoolean("calories_type", false)
    override fun setCaloriesType(caloriesType: Boolean) = SPManager.setSPValue("calories_type", caloriesType)

    /**
     * Defaults to null, and the return type allows null, unlike the non-null string getters.
     */
    override fun getCountry(): String? = SPManager.getString("country", null)
    override fun setCountry(country: String?) = SPManager.setSPValue("country", country)

    /**
     * Defaults to 0, while time_format defaults to 1.
     */
    override fun getDateFormat(): Int = SPManager.getInt("date_format", 0)
    override fun setDateFormat(dateFormat: Int) = SPManager.setSPValue("date_format", dateFormat)

    override fun getDDID(): String = SPManager.getString("ddid", "") ?: ""
    override fun setDDID(ddid: String?) = SPManager.setSPValue("ddid", ddid)

    /**
     * Device calories, distance, sport time and step are separate Int keys, each 0 until written.
     */
    override fun getDeviceCalories(): Int = SPManager.getInt("device_calories", 0)
    override fun setDeviceCalories(deviceCalories: Int) = SPManager.setSPValue("device_calories", deviceCalories)

    override fun getDeviceDistance(): Int = SPManager.getInt("device_distance", 0)
    override fun setDeviceDistance(deviceDistance: Int) = SPManager.setSPValue("device_distance", deviceDistance)

    override fun getDeviceName(): String = SPManager.getString("device_name", "") ?: ""
    override fun setDeviceName(deviceName: String?) = SPManager.setSPValue("device_name", deviceName)

    override fun getDeviceSportTime(): Int = SPManager.getInt("device_sport_time", 0)
    override fun setDeviceSportTime(deviceSportTime: Int) = SPManager.setSPValue("device_sport_time", deviceSportTime)

    override fun getDeviceStep(): Int = SPManager.getInt("device_step", 0)
    override fun setDeviceStep(deviceStep: Int) = SPManager.setSPValue("device_step", deviceStep)

    /**
     * The current device type is stored apart from last_device_type, so both can be held at once.
     */
    override fun getDeviceType(): String = SPManager.getString("device_type", "") ?: ""
    override fun setDeviceType(deviceType: String?) = SPManager.setSPValue("device_type", deviceType)

    /**
     * POta reads this value when an update succeeds and sends it in OtaUpdateEvent.
     */
    override fun getDeviceVersion(): String = SPManager.getString("device_version", "") ?: ""
    override fun setDeviceVersion(deviceVersion: String?) = SPManager.setSPValue("device_version", deviceVersion)

    override fun getDistanceGoal(): Int = SPManager.getInt("goal_distance", 0)
    override fun setDistanceGoal(distanceGoal: Int) = SPManager.setSPValue("goal_distance", distanceGoal)

    override fun getDoNotDisturbSwitch(): Boolean = SPManager.getBoolean("do_not_disturb_switch", false)
    override fun setDoNotDisturbSwitch(doNotDisturbSwitch: Boolean) = SPManager.setSPValue("do_not_disturb_switch", doNotDisturbSwitch)

    override fun getEmail(): String = SPManager.getString("email", "") ?: ""
    override fun setEmail(email: String?) = SPManager.setSPValue("email", email)

    override fun getEmailShock(): Int = SPManager.getInt("email_shock", 1)
    override fun setEmailShock(emailShock: Int) = SPManager.setSPValue("email_shock", emailShock)

    /**
     * May return null, like getLastName and getName, because the default here is null.
     */
    override fun getFirstName(): String? = SPManager.getString("first_name", null)
    override fun setFirstName(firstName: String?) = SPManager.setSPValue("first_name", firstName)

    /**
     * Defaults to -1, so a gender never written reads differently from any stored 0.
     */
    override fun getGender(): Int = SPManager.getInt("gender", -1)
    override fun setGender(gender: Int) = SPManager.setSPValue("gender", gender)

    override fun getGoogleExperience(): Int = SPManager.getInt("google_experience", 0)
    override fun setGoogleExperience(googleExperience: Int) = SPManager.setSPValue("google_experience", googleExperience)

    /**
     * Heart-rate max and min both default to 0 until written.
     */
    override fun getHeartRateMax(): Int = SPManager.getInt("heart_rate_max", 0)
    override fun setHeartRateMax(heartRateMax: Int) = SPManager.setSPValue("heart_rate_max", heartRateMax)

    override fun getHeartRateMin(): Int = SPManager.getInt("heart_rate_min", 0)
    override fun setHeartRateMin(heartRateMin: Int) = SPManager.setSPValue("heart_rate_min", heartRateMin)

    /**
     * Defaults to -1f when never written; getWeight uses the same default.
     */
    override fun getHeight(): Float = SPManager.getFloat("height", -1f)
    override fun setHeight(height: Float) = SPManager.setSPValue("height", height)

    override fun getImagePath(): String = SPManager.getString("image_path", "") ?: ""
    override fun setImagePath(imagePath: String?) = SPManager.setSPValue("image_path", imagePath)

    /**
     * Stored under device_imei, not imei.
     */
    override fun getIMEI(): String = SPManager.getString("device_imei", "") ?: ""
    override fun setIMEI(imei: String?) = SPManager.setSPValue("device_imei", imei)

    /**
     * The cycle defaults to the literal 0, while the other inactivity-alert times and the interval
     * take defaults from SPDefaultCommonValue.
     */
    override fun getInactivityAlertCycle(): Int = SPManager.getInt("inactivity_alert_cycle", 0)
    override fun setInactivityAlertCycle(inactivityAlertCycle: Int) = SPManager.setSPValue("inactivity_alert_cycle", inactivityAlertCycle)

    override fun getInactivityAlertEndHour(): Int = SPManager.getInt("inactivity_alert_end_hour", SPDefaultCommonValue.DEFAULT_INACTIVITY_ALERT_END_HOUR)
    override fun setInactivityAlertEndHour(inactivityAlertEndHour: Int) = SPManager.setSPValue("inactivity_alert_end_hour", inactivityAlertEndHour)

    override fun getInactivityAlertEndMin(): Int = SPManager.getInt("inactivity_alert_end_min", SPDefaultCommonValue.DEFAULT_INACTIVITY_ALERT_END_MIN)
    override fun setInactivityAlertEndMin(inactivityAlertEndMin: Int) = SPManager.setSPValue("inactivity_alert_end_min", inactivityAlertEndMin)

    override fun getInactivityAlertInterval(): Int = SPManager.getInt("inactivity_alert_interval", SPDefaultCommonValue.DEFAULT_INACTIVITY_ALERT_INTERVAL)
    override fun setInactivityAlertInterval(inactivityAlertInterval: Int) = SPManager.setSPValue("inactivity_alert_interval", inactivityAlertInterval)

    override fun getInactivityAlertStartHour(): Int = SPManager.getInt("inactivity_alert_start_hour", SPDefaultCommonValue.DEFAULT_INACTIVITY_ALERT_START_HOUR)
    override fun setInactivityAlertStartHour(inactivityAlertStartHour: Int) = SPManager.setSPValue("inactivity_alert_start_hour", inactivityAlertStartHour)

    override fun getInactivityAlertStartMin(): Int = SPManager.getInt("inactivity_alert_start_min", SPDefaultCommonValue.DEFAULT_INACTIVITY_ALERT_START_MIN)
    override fun setInactivityAlertStartMin(inactivityAlertStartMin: Int) = SPManager.setSPValue("inactivity_alert_start_min", inactivityAlertStartMin)

    override fun getInactivityAlertSwitch(): Boolean = SPManager.getBoolean("inactivity_alert_switch", false)
    override fun setInactivityAlertSwitch(inactivityAlertSwitch: Boolean) = SPManager.setSPValue("inactivity_alert_switch", inactivityAlertSwitch)

    override fun getIsAlreadyExperience(): Boolean = SPManager.getBoolean("is_already_experience", false)
    override fun setIsAlreadyExperience(isAlreadyExperience: Boolean) = SPManager.setSPValue("is_already_experience", isAlreadyExperience)

    /**
     * Defaults to true.
     */
    override fun getIsAutoWeather(): Boolean = SPManager.getBoolean("is_auto_weather", true)
    override fun setIsAutoWeather(isAutoWeather: Boolean) = SPManager.setSPValue("is_auto_weather", isAutoWeather)

    override fun getIsSavePassword(): Boolean = SPManager.getBoolean("is_save_password", false)
    override fun setIsSavePassword(isSavePassword: Boolean) = SPManager.setSPValue("is_save_password", isSavePassword)

    override fun getIsSupportHeartRate(): Boolean = SPManager.getBoolean("is_support_heart_rate", false)
    override fun setIsSupportHeartRate(isSupportHeartRate: Boolean) = SPManager.setSPValue("is_support_heart_rate", isSupportHeartRate)

    /**
     * Defaults to false, like the other is_ flags stored here.
     */
    override fun getIsSupportManyAccount(): Boolean = SPManager.getBoolean("is_support_many_account", false)
    override fun setIsSupportManyAccount(isSupportManyAccount: Boolean) = SPManager.setSPValue("is_support_many_account", isSupportManyAccount)

    /**
     * Read with an is- name but set with setSyncUserInfoToWatch; both use the key
     * is_sync_user_info_to_watch and default to false.
     */
    override fun isSyncUserInfoToWatch(): Boolean = SPManager.getBoolean("is_sync_user_info_to_watch", false)
    override fun setSyncUserInfoToWatch(syncUserInfoToWatch: Boolean) = SPManager.setSPValue("is_sync_user_info_to_watch", syncUserInfoToWatch)

    override fun getLastDeviceType(): String = SPManager.getString("last_device_type", "") ?: ""
    override fun setLastDeviceType(lastDeviceType: String?) = SPManager.setSPValue("last_device_type", lastDeviceType)

    /**
     * Long value that defaults to 0L, as do last_real_heart_time, last_time_sync_time and
     * token_time.
     */
    override fun getLastExperienceTime(): Long = SPManager.getLong("last_experience_time", 0L)
    override fun setLastExperienceTime(lastExperienceTime: Long) = SPManager.setSPValue("last_experience_time", lastExperienceTime)

    override fun getLastName(): String? = SPManager.getString("last_name", null)
    override fun setLastName(lastName: String?) = SPManager.setSPValue("last_name", lastName)

    override fun getLastRealHeartTime(): Long = SPManager.getLong("last_real_heart_time", 0L)
    override fun setLastRealHeartTime(lastRealHeartTime: Long) = SPManager.setSPValue("last_real_heart_time", lastRealHeartTime)

    /**
     * Stored apart from last_real_heart_time, so the value and its time are written by two
     * separate calls.
     */
    override fun getLastRealTimeHeartrate(): Int = SPManager.getInt("last_real_time_heartrate", 0)
    override fun setLastRealTimeHeartrate(lastRealTimeHeartrate: Int) = SPManager.setSPValue("last_real_time_heartrate", lastRealTimeHeartrate)

    override fun getLastSoftwareVersionCode(): Int = SPManager.getInt("last_software_version_code", 0)
    override fun setLastSoftwareVersionCode(lastSoftwareVersionCode: Int) = SPManager.setSPValue("last_software_version_code", lastSoftwareVersionCode)

    /**
     * Stored under last_time_sync_time, not last_sync_time.
     */
    override fun getLastSyncTime(): Long = SPManager.getLong("last_time_sync_time", 0L)
    override fun setLastSyncTime(lastSyncTime: Long) = SPManager.setSPValue("last_time_sync_time", lastSyncTime)

    /**
     * Held apart from watch_id, so the previous and the current watch ID can both be stored.
     */
    override fun getLastWatchID(): String = SPManager.getString("last_watch_id", "") ?: ""
    override fun setLastWatchID(lastWatchID: String?) = SPManager.setSPValue("last_watch_id", lastWatchID)

    override fun getLunarFormat(): Int = SPManager.getInt("lunar_format", 0)
    override fun setLunarFormat(lunarFormat: Int) = SPManager.setSPValue("lunar_format", lunarFormat)

    /**
     * Stored under mac, and defaults to "". POta sends every update to this address.
     */
    override fun getMAC(): String = SPManager.getString("mac", "") ?: ""
    override fun setMAC(mac: String?) = SPManager.setSPValue("mac", mac)

    override fun getMissCallShock(): Int = SPManager.getInt("miss_call_shock", 1)
    override fun setMissCallShock(missCallShock: Int) = SPManager.setSPValue("miss_call_shock", missCallShock)

    override fun getName(): String? = SPManager.getString("name", null)
    override fun setName(name: String?) = SPManager.setSPValue("name", name)

    override fun getNickName(): String = SPManager.getString("nick_name", "") ?: ""
    override fun setNickName(nickName: String?) = SPManager.setSPValue("nick_name", nickName)

    /**
     * Stored under package_name; the method name is spelled Packge.
     */
    override fun getPackgeName(): String = SPManager.getString("package_name", "") ?: ""
    override fun setPackgeName(packgeName: String?) = SPManager.setSPValue("package_name", packgeName)

    /**
     * Returns "" when nothing is stored.
     */
    override fun getPassword(): String = SPManager.getString("password", "") ?: ""
    override fun setPassword(password: String?) = SPManager.setSPValue("password", password)

    override fun getPowerOffMode(): Int = SPManager.getInt("power_off_mode", 0)
    override fun setPowerOffMode(powerOffMode: Int) = SPManager.setSPValue("power_off_mode", powerOffMode)

    override fun getRaiseWakeSwitch(): Boolean = SPManager.getBoolean("raise_wake_switch", false)
    override fun setRaiseWakeSwitch(raiseWakeSwitch: Boolean) = SPManager.setSPValue("raise_wake_switch", raiseWakeSwitch)

    override fun getScreenBrightness(): Int = SPManager.getInt("screen_brightness", 0)
    override fun setScreenBrightness(screenBrightness: Int) = SPManager.setSPValue("screen_brightness", screenBrightness)

    override fun getScreenFormat(): Int = SPManager.getInt("screen_format", 0)
    override fun setScreenFormat(screenFormat: Int) = SPManager.setSPValue("screen_format", screenFormat)

    /**
     * The selected weather city and its ID use select_ keys, apart from weather_city and
     * weather_city_id.
     */
    override fun getSelectWeatherCity(): String = SPManager.getString("select_weather_city", "") ?: ""
    override fun setSelectWeatherCity(selectWeatherCity: String?) = SPManager.setSPValue("select_weather_city", selectWeatherCity)

    override fun getSelectWeatherCityId(): String = SPManager.getString("select_weather_city_id", "") ?: ""
    override fun setSelectWeatherCityId(selectWeatherCityId: String?) = SPManager.setSPValue("select_weather_city_id", selectWeatherCityId)

    override fun getShockStrength(): Int = SPManager.getInt("shock_strength", 0)
    override fun setShockStrength(shockStrength: Int) = SPManager.setSPValue("shock_strength", shockStrength)

    override fun getSleepGoal(): Int = SPManager.getInt("goal_sleep", 0)
    override fun setSleepGoal(sleepGoal: Int) = SPManager.setSPValue("goal_sleep", sleepGoal)

    override fun getSMSShock(): Int = SPManager.getInt("sms_shock", 1)
    override fun setSMSShock(smsShock: Int) = SPManager.setSPValue("sms_shock", smsShock)

    /**
     * Defaults to 1.
     */
    override fun getSnoozeTime(): Int = SPManager.getInt("snooze_time", 1)
    override fun setSnoozeTime(snoozeTime: Int) = SPManager.setSPValue("snooze_time", snoozeTime)

    override fun getSocialShock(): Int = SPManager.getInt("social_shock", 1)
    override fun setSocialShock(socialShock: Int) = SPManager.setSPValue("social_shock", socialShock)

    override fun getSportDataShow(): Int = SPManager.getInt("sport_data_show", 0)
    override fun setSportDataShow(sportDataShow: Int) = SPManager.setSPValue("sport_data_show", sportDataShow)

    override fun getSportTimeGoal(): Int = SPManager.getInt("goal_sport_time", 0)
    override fun setSportTimeGoal(sportTimeGoal: Int) = SPManager.setSPValue("goal_sport_time", sportTimeGoal)

    override fun getStepGoal(): Int = SPManager.getInt("goal_step", 0)
    override fun setStepGoal(stepGoal: Int) = SPManager.setSPValue("goal_step", stepGoal)

    /**
     * Stored as a Boolean, defaulting to false, as calories_type is.
     */
    override fun getTemperatureUnit(): Boolean = SPManager.getBoolean("temperature_unit", false)
    override fun setTemperatureUnit(temperatureUnit: Boolean) = SPManager.setSPValue("temperature_unit", temperatureUnit)

    override fun getThirdPartLogin(): Boolean = SPManager.getBoolean("third_part_login", false)
    override fun setThirdPartLogin(thirdPartLogin: Boolean) = SPManager.setSPValue("third_part_login", thirdPartLogin)

    /**
     * Defaults to 1, unlike most Int settings here.
     */
    override fun getTimeFormat(): Int = SPManager.getInt("time_format", 1)
    override fun setTimeFormat(timeFormat: Int) = SPManager.setSPValue("time_format", timeFormat)

    override fun getToken(): String = SPManager.getString("token", "") ?: ""
    override fun setToken(token: String?) = SPManager.setSPValue("token", token)

    /**
     * Long value that defaults to 0L, kept apart from the token string.
     */
    override fun getTokenTime(): Long = SPManager.getLong("token_time", 0L)
    override fun setTokenTime(tokenTime: Long) = SPManager.setSPValue("token_time", tokenTime)

    override fun getUnit(): Int = SPManager.getInt("unit", 0)
    override fun setUnit(unit: Int) = SPManager.setSPValue("unit", unit)

    /**
     * Int value that defaults to 0.
     */
    override fun getUserInfoId(): Int = SPManager.getInt("user_info_id", 0)
    override fun setUserInfoId(userInfoId: Int) = SPManager.setSPValue("user_info_id", userInfoId)

    /**
     * Stored under account_user_name, not user_name, and kept apart from name and nick_name.
     */
    override fun getUserName(): String = SPManager.getString("account_user_name", "") ?: ""
    override fun setUserName(userName: String?) = SPManager.setSPValue("account_user_name", userName)

    override fun getUsernameFormat(): Int = SPManager.getInt("username_format", 0)
    override fun setUsernameFormat(usernameFormat: Int) = SPManager.setSPValue("username_format", usernameFormat)

    /**
     * The current watch ID, which defaults to "", kept apart from last_watch_id.
     */
    override fun getWatchID(): String = SPManager.getString("watch_id", "") ?: ""
    override fun setWatchID(watchID: String?) = SPManager.setSPValue("watch_id", watchID)

    /**
     * Kept apart from the select_weather_city value.
     */
    override fun getWeatherCity(): String = SPManager.getString("weather_city", "") ?: ""
    override fun setWeatherCity(weatherCity: String?) = SPManager.setSPValue("weather_city", weatherCity)

    /**
     * Defaults to "", like the other city IDs.
     */
    override fun getWeatherCityId(): String = SPManager.getString("weather_city_id", "") ?: ""
    override fun setWeatherCityId(weatherCityId: String?) = SPManager.setSPValue("weather_city_id", weatherCityId)

    /**
     * Defaults to -1f when never written, like the height.
     */
    override fun getWeight(): Float = SPManager.getFloat("weight", -1f)
    override fun setWeight(weight: Float) = SPManager.setSPValue("weight", weight)
}
