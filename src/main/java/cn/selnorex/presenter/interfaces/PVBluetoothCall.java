/*
 * Declares the requests a screen can send to a watch over Bluetooth, in three groups: link
 * control, settings read and write, and data, records and setup. The link methods take no
 * callback. Each other method takes a PVBluetoothCallback as its first argument and returns void,
 * so its outcome can only arrive later on that callback. Two sets of single-bit constants let one
 * int choose several sub-steps of syncBluetoothData or bindDevice at once.
 */
package cn.selnorex.presenter.interfaces;

import cn.selnorex.bluetooth.BluetoothVar;
import cn.selnorex.bluetooth.mode.CustomizeWatchFaceBT;
import cn.selnorex.bluetooth.mode.ReminderBT;
import cn.selnorex.bluetooth.mode.WeatherBT;

import java.util.List;

/**
 * What the screens ask of the watch. Every command answers on its PVBluetoothCallback with the
 * BluetoothCommandType of the command; what a get command read is stored (PSP/PDB) first.
 */
public interface PVBluetoothCall {
    /** syncBluetoothData flags */
    int SYNC_TYPE_GET_HEART_RATE = 1;
    /**
     * Each flag is its own bit, so a caller ORs them into syncType: SYNC_TYPE_GET_UNIT |
     * SYNC_TYPE_GET_GPS is 2 | 8 = 10. A new flag needs a bit not yet taken; the next free one is
     * 1 << 5.
     */
    int SYNC_TYPE_GET_UNIT = 1 << 1;
    int SYNC_TYPE_GET_REAL_TIME_SPORT = 1 << 2;
    int SYNC_TYPE_GET_GPS = 1 << 3;
    int SYNC_TYPE_GET_DEVICE_DISPLAY = 1 << 4;

    /** bindDevice flags */
    int BIND_TYPE_SET_LANGUAGE = 1;
    /**
     * The bind flags follow the same one-bit scheme for bindType: SET_LANGUAGE | GET_WATCH_ID |
     * GET_IMEI is 1 | 32 | 512 = 545.
     */
    int BIND_TYPE_SET_TIME_SURFACE_SETTING = 1 << 1;
    int BIND_TYPE_SET_UNIT = 1 << 2;
    int BIND_TYPE_SET_USER_INFO = 1 << 3;
    int BIND_TYPE_SUPPORT_QR_CODE_PAIR = 1 << 4;
    int BIND_TYPE_GET_WATCH_ID = 1 << 5;
    int BIND_TYPE_GET_DEVICE_VERSION = 1 << 6;
    int BIND_TYPE_SUPPORT_PROTOCOL_SET = 1 << 7;
    int BIND_TYPE_USER_INFO_VERSION_CHECK = 1 << 8;
    int BIND_TYPE_GET_IMEI = 1 << 9;
    /**
     * It has no BIND_TYPE_ prefix but continues the same bit sequence at 1 << 10 = 1024, so it can
     * be ORed into bindType with the others. The next free bit is 1 << 11.
     */
    int SUPPORT_TIME_ZONE = 1 << 10;

    // link
    boolean isConnect();
    boolean connect(String mac);
    void connectByScan();
    void disConnect();
    void disConnect(String mac);
    void startService();
    void endService();
    void resetService();
    void setIsAutoReconnect(String mac, boolean isAutoReconnect);
    boolean checkContainPageCommand();
    boolean checkContainSyncCommand();
    void clearSendCommand();
    void clearSendCommand(String mac);
    String[] checkMACs(String... macs);
    BluetoothVar getBluetoothVarByMAC(String mac);
    int getRealTimeHeartRateValue();

    // settings
    void getTimeSurfaceSetting(PVBluetoothCallback cb);
    /**
     * All eight settings are plain ints, so the compiler cannot catch two swapped arguments, and
     * callers must pass them in exactly this order.
     */
    void setTimeSurfaceSetting(PVBluetoothCallback cb, int dateFormat, int timeFormat, int batteryShow, int lunarFormat,
                               int screenFormat, int backgroundStyle, int sportDataShow, int usernameFormat);
    void getTimeUnitFormat(PVBluetoothCallback cb);
    void getUnit(PVBluetoothCallback cb);
    void setUnit(PVBluetoothCallback cb, int unit);
    void getCaloriesType(PVBluetoothCallback cb);
    void setCaloriesType(PVBluetoothCallback cb, boolean caloriesType);
    void getShockStrength(PVBluetoothCallback cb);
    void setShockStrength(PVBluetoothCallback cb, int level);
    void setShockMode(PVBluetoothCallback cb, int category, int mode);
    void getPowerOffMode(PVBluetoothCallback cb);
    void setPowerOffMode(PVBluetoothCallback cb, int mode);
    void getScreenBrightness(PVBluetoothCallback cb);
    void setScreenBrightness(PVBluetoothCallback cb, int level);
    void getBrightScreenTimeEx(PVBluetoothCallback cb);
    void setBrightScreenTimeEx(PVBluetoothCallback cb, int seconds);
    void getSnoozeTime(PVBluetoothCallback cb);
    void setSnoozeTime(PVBluetoothCallback cb, int minutes);
    void getSwitchSetting(PVBluetoothCallback cb);
    void setSwitchSetting(PVBluetoothCallback cb, int index, boolean enable);
    void getAutoSleep(PVBluetoothCallback cb);
    void setAutoSleep(PVBluetoothCallback cb, int bedHour, int bedMin, int awakeHour, int awakeMin, int cycle);
    void getInactivityAlert(PVBluetoothCallback cb);
    /**
     * Here enable is an int, while setDoNotDisturb takes a boolean. Start and end times are split
     * into hour and minute.
     */
    void setInactivityAlert(PVBluetoothCallback cb, int enable, int cycle, int interval, int startHour, int startMin,
                            int endHour, int endMin);
    void getDoNotDisturb(PVBluetoothCallback cb);
    void setDoNotDisturb(PVBluetoothCallback cb, boolean enable, int startHour, int startMin, int endHour, int endMin);
    void getAnalogMode(PVBluetoothCallback cb);
    void setAnalogMode(PVBluetoothCallback cb, int mode, boolean isLeft);
    /**
     * The only getter among the settings that also names the watch by mac.
     */
    void getGoal(PVBluetoothCallback cb, String mac);
    void setUserInfo(PVBluetoothCallback cb, int gender, int age, float height, float weight);
    /**
     * Both overloads begin with the same seven ints. The longer one adds the time-zone sign, hour
     * and minute plus an extra array, and Java picks between them by argument count.
     */
    void setDateTime(PVBluetoothCallback cb, int year, int month, int day, int hour, int min, int sec, int timeFormat, int reserve);
    void setDateTime(PVBluetoothCallback cb, int year, int month, int day, int hour, int min, int sec, int reserve1, int reserve2,
                     int timeZoneSign, int timeZoneHour, int timeZoneMin, Object[] extra);
    void getUsageHabits(PVBluetoothCallback cb);
    void getNotificationsTextSize(PVBluetoothCallback cb);
    void getNBBankCount(PVBluetoothCallback cb);

    // data and records
    void sendWeather(PVBluetoothCallback cb, String city, boolean isTemperatureUnit, List<WeatherBT> weatherList);
    void getReminderCount(PVBluetoothCallback cb);
    void getReminder(PVBluetoothCallback cb, int index);
    void newReminder(PVBluetoothCallback cb, ReminderBT reminder);
    void changeReminder(PVBluetoothCallback cb, ReminderBT oldReminder, ReminderBT newReminder);
    void deleteAReminder(PVBluetoothCallback cb, ReminderBT reminder);
    /**
     * The three custom watch-face commands share a type and a crc array. Set and delete also take
     * isOTA, and set also carries the face itself.
     */
    void getCustomizeWatchFace(PVBluetoothCallback cb, int type, byte[] crc);
    void setCustomizeWatchFace(PVBluetoothCallback cb, int type, boolean isOTA, byte[] crc, CustomizeWatchFaceBT bt);
    void delCustomizeWatchFace(PVBluetoothCallback cb, int type, boolean isOTA, byte[] crc);
    void setPhoneContact(PVBluetoothCallback cb, int attr, int numberLength, String number, String name);
    void getBatteryPower(PVBluetoothCallback cb);
    void getDeviceVersion(PVBluetoothCallback cb);
    void getDeviceVersionAfterOTA(PVBluetoothCallback cb);
    /**
     * bindType is an OR of the BIND_TYPE_ flags and SUPPORT_TIME_ZONE above.
     */
    void bindDevice(PVBluetoothCallback cb, int bindType, String deviceType, String mac);
    void checkInit(PVBluetoothCallback cb, String mac);
    /**
     * syncType is an OR of the SYNC_TYPE_ flags above.
     */
    void syncBluetoothData(PVBluetoothCallback cb, int syncType);
    void machineTiming(PVBluetoothCallback cb, int hourAngle, int minuteAngle, int hour, int min, int sec, int mode);
    void watchMoveKeep(PVBluetoothCallback cb, int step, boolean clockwise, int mode);
    void watchMoveOne(PVBluetoothCallback cb, int step, boolean clockwise, int mode);
}
