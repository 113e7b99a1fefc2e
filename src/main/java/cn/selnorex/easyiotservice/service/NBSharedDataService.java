/*
 * Process-wide singleton over a private SharedPreferences file named by SPManager.SP_NAME. It
 * exposes typed get/set pairs for registration flags, identifiers, tokens, communication settings,
 * the weather cache, location and timestamps. Every setter uses apply(), so the in-memory value
 * changes at once and the disk write happens asynchronously. Getters return a fixed default when a
 * key is absent, and some defaults differ from the values that resetSharedData writes.
 */
package cn.selnorex.easyiotservice.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.selnorex.easyiotservice.bean.LocationInfo;
import cn.selnorex.sp.SPManager;

import com.google.gson.Gson;

public class NBSharedDataService {
    /**
     * Holds the instance built from the first context passed to getInstance; later contexts are
     * ignored.
     */
    private static NBSharedDataService service = null;
    private SharedPreferences mPreference;

    private NBSharedDataService(Context context) {
        mPreference = context.getSharedPreferences(SPManager.SP_NAME, Context.MODE_PRIVATE);
    }

    public static NBSharedDataService getInstance(Context context) {
        if (service == null) {
            service = new NBSharedDataService(context);
        }
        return service;
    }


    /**
     * 重置为初始配置
     */
    public void resetSharedData() {
            setComFrq(3);
            setCurrComMode(1);
            setDeviceRegisterSuccess(false);
            setForceUpdateWeather(false);
            setPushRegisterSuccess(false);
            setSportMonitor(true);
            setWeatherPush(true);
            setLastWeatherCity("");
            setLastSendWeatherTime(0);
            // -1 makes GetHrvDataThread start again from its fixed start date.
            setLastGetHrvTime(-1);
    }

    /**
     * Jpush注册ID(别名)
     *
     * @param id Jpush返回的id
     */
    public void setJpushRegisterId(String id) {
        mPreference.edit().putString("jpush_register_id", id).apply();
    }

    public String getJpushRegisterId() {
        // Returns "" when no ID is stored; PushRegisterThread then skips registration.
        return mPreference.getString("jpush_register_id", "");
    }

    /**
     * 设置是否注册成功,如果成功则不再注册，
     * 否则为false，重新注册
     */
    public void setPushRegisterSuccess(boolean registerSuccess) {
        mPreference.edit().putBoolean("is_push_register_success", registerSuccess).apply();
    }

    public boolean isPushRegisterSuccess() {
        // While this is true, PushRegisterThread posts success without any request.
        return mPreference.getBoolean("is_push_register_success", false);
    }


    /**
     * 设置是否注册成功,如果成功则不再注册，
     * 否则为false，重新注册
     */
    public void setDeviceRegisterSuccess(boolean registerSuccess) {
        mPreference.edit().putBoolean("is_device_register_success", registerSuccess).apply();
    }

    public boolean isDeviceRegisterSuccess() {
        // GetLatestDeviceInfoThread posts its registration event on every run while this is false.
        return mPreference.getBoolean("is_device_register_success", false);
    }

    /**
     * 当前设备用户名
     */
    public void setUserName(String userName) {
        mPreference.edit().putString("user_name", userName).apply();
    }

    public String getUserName() {
        return mPreference.getString("user_name", "");
    }

    /**
     * watchID
     */
    public void setWatchId(String watchID) {
        mPreference.edit().putString("watch_id", watchID).apply();
    }

    public String getWatchId() {
        return mPreference.getString("watch_id", "");
    }

    /**
     * 获取设备的imei号
     */
    public String getIMEI() {
        return mPreference.getString("device_imei", "");
    }
    /**
     * 设置设备的imei号
     * @param IMEI
     */
    public void setIMEI(String IMEI) {
        mPreference.edit().putString("device_imei", IMEI).apply();
    }

    /**
     * 当前通信频率
     * 初始值为3
     */
    public int getCurrComFrq() {

        // The default of 3 matches the value written by resetSharedData.
        return mPreference.getInt("current_com_frq", 3);
    }

    public void setComFrq(int currComFrq) {
        mPreference.edit().putInt("current_com_frq", currComFrq).apply();
    }

    public int getCurrComMode() {
        // The default is 1; GetLatestDeviceInfoThread overwrites it with the server's mode when it
        // gets one.
        return mPreference.getInt("current_com_mode", 1);
    }

    public void setCurrComMode(int currComMode) {
        mPreference.edit().putInt("current_com_mode", currComMode).apply();
    }

    public boolean isSportMonitor() {
        // This reads false until resetSharedData or a setter writes true; the same holds for
        // isWeatherPush.
        return mPreference.getBoolean("is_sport_monitor", false);
    }

    public void setSportMonitor(boolean sportMonitor) {
        mPreference.edit().putBoolean("is_sport_monitor", sportMonitor).apply();
    }


    public boolean isWeatherPush() {
        return mPreference.getBoolean("is_weather_push", false);
    }

    public void setWeatherPush(boolean weatherPush) {
        mPreference.edit().putBoolean("is_weather_push", weatherPush).apply();

    }

    public boolean isForceUpdateWeather() {
        return mPreference.getBoolean("is_force_update_weather", false);
    }

    public void setForceUpdateWeather(boolean isForceUpdateWeather) {
        mPreference.edit().putBoolean("is_force_update_weather", isForceUpdateWeather).apply();
    }

    public void setUserInfoId(int id) {
        mPreference.edit().putInt("user_info_id", id).apply();
    }

    public int getUserInfoId() {
        // -1 means no ID has been stored.
        return mPreference.getInt("user_info_id", -1);
    }

    public void setLastSendWeatherTime(long mills) {
        mPreference.edit().putLong("last_send_weather_time", mills).apply();
    }

    public long getLastSendWeatherTime() {
        return mPreference.getLong("last_send_weather_time", 0);
    }

    public void setLastWeatherCity(String cityName) {
        mPreference.edit().putString("last_weather_city_name", cityName).apply();
    }

    public String getLastWeatherCity() {
        return mPreference.getString("last_weather_city_name", "");
    }

    public String getLastWeatherInfos() {
        return mPreference.getString("last_weather_infos", "");
    }

    public void setLastWeatherInfos(String weatherInfos) {
        mPreference.edit().putString("last_weather_infos", weatherInfos).apply();
    }

    public void setLocationInfo(LocationInfo locationInfo) {
        // The object is stored as a Gson JSON string and read back by getLocationInfo.
        mPreference.edit().putString("location_info", new Gson().toJson(locationInfo)).apply();
    }

    public LocationInfo getLocationInfo() {
        String locationInfoStr = mPreference.getString("location_info", "");
        LocationInfo info = null;
        // An empty value or malformed JSON both yield null, so callers must handle null.
        if (!TextUtils.isEmpty(locationInfoStr)) {
            try {
                info = new Gson().fromJson(locationInfoStr, LocationInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
                info = null;
            }
        }
        return info;
    }


    public void setNBToken(String token) {
        mPreference.edit().putString("nb_token", token).apply();
    }

    public String getNBToken() {
        return mPreference.getString("nb_token", "");
    }

    public void setAccountId(String accountId) {
        mPreference.edit().putString("account_id", accountId).apply();
    }

    public String getAccountId() {
        return mPreference.getString("account_id", "");
    }

    public void setServerToken(String token) {
        mPreference.edit().putString("server_token", token).apply();
    }

    public String getServerToken() {
        return mPreference.getString("server_token", "");
    }


    /**
     * 获取上次查询压力的时间
     */
    public long getLastGetHrvTime() {
        // -1 means nothing has been fetched yet, and matches the reset value.
        return mPreference.getLong("last_get_hrv_time", -1);
    }

    /**
     * 记录上次查询压力的时间
     * @param lastGetHrvTime
     */
    public void setLastGetHrvTime(long lastGetHrvTime) {
        mPreference.edit().putLong("last_get_hrv_time", lastGetHrvTime).apply();
    }

    /**
     * 设置发送SOS时的时间
     * @param sosTime
     */
    public void setSosTime(long sosTime) {
        mPreference.edit().putLong("sos_time", sosTime).apply();
    }

    public long getSosTime() {
        // -1 means no SOS time has been recorded.
        return mPreference.getLong("sos_time", -1);
    }

    /**
     * 设置上次强制蓝牙通信的时间
     * @param time
     */
    public void setForceBluetoothModeTime(long time) {
        mPreference.edit().putLong("force_bluetooth_mode_time", time).apply();
    }

    public long getForceBluetoothModeTime() {
        // 0 is returned until a time is stored.
        return mPreference.getLong("force_bluetooth_mode_time",0);
    }


    /**
     * 设置客户代码
     * @param customerCode
     */
    public void setCustomerCode(String customerCode) {
        mPreference.edit().putString("customer_code", customerCode).apply();
    }

    public String getCustomerCode() {
        // A fixed default code is returned when none has been set.
        return mPreference.getString("customer_code", "selnorex");
    }
    /**
     * 记录上次自动同步的时间
     * @param time
     */
    public void setLastSyncTime(long time) {
        mPreference.edit().putLong("last_sync_time", time).apply();
    }
    /**
     * 获取上次自动同步的时间
     */
    public long getLastSyncTime() {
        // The default of 0 makes the first interval check in GetLatestDeviceInfoThread always
        // pass.
        return mPreference.getLong("last_sync_time", 0);
    }


}
