/*
 * Declares a typed store of the app's saved settings. A generic route reads, writes and deletes
 * any key, with getSPValue's type code choosing the class of the result. Beside it, one getter and
 * setter pair per named value covers the account and login, the user's profile, the bound watch's
 * identity and its display and alert settings, goals, the weather city and several last-seen
 * times. initDiffDeviceValue resets the part tied to the bound watch.
 */
package cn.selnorex.presenter.interfaces;

/** The screens' view of the app's preferences: one getter and setter per stored value. */
public interface PVSPCall {
    /** type 1 String, 2 Integer, 4 Boolean, any other Long; a missing key answers "", 0, false or 0L. */
    Object getSPValue(String key, int type);

    /**
     * Takes any Object, so read it back with the getSPValue type code for its class. An int stored
     * here boxes to Integer and is read with type 2. A long is read with any code outside 1, 2 and
     * 4, such as 3.
     */
    void setSPValue(String key, Object value);

    /**
     * After deletion, getSPValue on the key returns the missing-key default for the type asked.
     */
    void delSPValue(String key);

    /** Puts the values that depend on the bound watch back to their defaults. */
    void initDiffDeviceValue();

    String getAccountID();

    void setAccountID(String accountID);

    boolean getAnalogModeScale();

    void setAnalogModeScale(boolean analogModeScale);

    int getAnalogModeType();

    void setAnalogModeType(int analogModeType);

    int getAntiShock();

    void setAntiShock(int antiShock);

    boolean getAutoLogin();

    void setAutoLogin(boolean autoLogin);

    boolean getAutoSleepSwitch();

    void setAutoSleepSwitch(boolean autoSleepSwitch);

    boolean getAutoSyncSwitch();

    void setAutoSyncSwitch(boolean autoSyncSwitch);

    /**
     * Bedtime and awake time are stored as separate hour and minute ints, the same four values
     * setAutoSleep takes in PVBluetoothCall.
     */
    int getAwakeTimeHour();

    void setAwakeTimeHour(int awakeTimeHour);

    int getAwakeTimeMin();

    void setAwakeTimeMin(int awakeTimeMin);

    int getBackgroundStyle();

    void setBackgroundStyle(int backgroundStyle);

    int getBatteryPower();

    void setBatteryPower(int batteryPower);

    int getBatteryShow();

    void setBatteryShow(int batteryShow);

    int getBedtimeHour();

    void setBedtimeHour(int bedtimeHour);

    int getBedTimeMin();

    void setBedTimeMin(int bedTimeMin);

    /**
     * The birthday is split into year, month and day, matching the three ints accountEdit sends to
     * the server.
     */
    int getBirthdayDay();

    void setBirthdayDay(int birthdayDay);

    int getBirthdayMonth();

    void setBirthdayMonth(int birthdayMonth);

    int getBirthdayYear();

    void setBirthdayYear(int birthdayYear);

    int getBrightScreenTime();

    void setBrightScreenTime(int brightScreenTime);

    int getCalendarShock();

    void setCalendarShock(int calendarShock);

    int getCallShock();

    void setCallShock(int callShock);

    int getCaloriesGoal();

    void setCaloriesGoal(int caloriesGoal);

    /**
     * A boolean, matching setCaloriesType.
     */
    boolean getCaloriesType();

    void setCaloriesType(boolean caloriesType);

    String getCountry();

    void setCountry(String country);

    int getDateFormat();

    void setDateFormat(int dateFormat);

    String getDDID();

    void setDDID(String ddid);

    int getDeviceCalories();

    void setDeviceCalories(int deviceCalories);

    int getDeviceDistance();

    void setDeviceDistance(int deviceDistance);

    String getDeviceName();

    void setDeviceName(String deviceName);

    int getDeviceSportTime();

    void setDeviceSportTime(int deviceSportTime);

    int getDeviceStep();

    void setDeviceStep(int deviceStep);

    String getDeviceType();

    void setDeviceType(String deviceType);

    String getDeviceVersion();

    void setDeviceVersion(String deviceVersion);

    int getDistanceGoal();

    void setDistanceGoal(int distanceGoal);

    /**
     * A boolean, like setDoNotDisturb's enable.
     */
    boolean getDoNotDisturbSwitch();

    void setDoNotDisturbSwitch(boolean doNotDisturbSwitch);

    String getEmail();

    void setEmail(String email);

    int getEmailShock();

    void setEmailShock(int emailShock);

    String getFirstName();

    void setFirstName(String firstName);

    int getGender();

    void setGender(int gender);

    int getGoogleExperience();

    void setGoogleExperience(int googleExperience);

    int getHeartRateMax();

    void setHeartRateMax(int heartRateMax);

    int getHeartRateMin();

    void setHeartRateMin(int heartRateMin);

    /**
     * Height and weight are floats, the type both setUserInfo and accountEdit take.
     */
    float getHeight();

    void setHeight(float height);

    String getImagePath();

    void setImagePath(String imagePath);

    String getIMEI();

    void setIMEI(String imei);

    /**
     * The inactivity alert is kept as a boolean switch plus cycle, interval, and start and end
     * hour and minute. These mirror setInactivityAlert's arguments, except that its enable is an
     * int.
     */
    int getInactivityAlertCycle();

    void setInactivityAlertCycle(int inactivityAlertCycle);

    int getInactivityAlertEndHour();

    void setInactivityAlertEndHour(int inactivityAlertEndHour);

    int getInactivityAlertEndMin();

    void setInactivityAlertEndMin(int inactivityAlertEndMin);

    int getInactivityAlertInterval();

    void setInactivityAlertInterval(int inactivityAlertInterval);

    int getInactivityAlertStartHour();

    void setInactivityAlertStartHour(int inactivityAlertStartHour);

    int getInactivityAlertStartMin();

    void setInactivityAlertStartMin(int inactivityAlertStartMin);

    boolean getInactivityAlertSwitch();

    void setInactivityAlertSwitch(boolean inactivityAlertSwitch);

    boolean getIsAlreadyExperience();

    void setIsAlreadyExperience(boolean isAlreadyExperience);

    boolean getIsAutoWeather();

    void setIsAutoWeather(boolean isAutoWeather);

    boolean getIsSavePassword();

    void setIsSavePassword(boolean isSavePassword);

    boolean getIsSupportHeartRate();

    void setIsSupportHeartRate(boolean isSupportHeartRate);

    boolean getIsSupportManyAccount();

    void setIsSupportManyAccount(boolean isSupportManyAccount);

    boolean isSyncUserInfoToWatch();

    void setSyncUserInfoToWatch(boolean syncUserInfoToWatch);

    String getLastDeviceType();

    void setLastDeviceType(String lastDeviceType);

    long getLastExperienceTime();

    void setLastExperienceTime(long lastExperienceTime);

    String getLastName();

    void setLastName(String lastName);

    long getLastRealHeartTime();

    void setLastRealHeartTime(long lastRealHeartTime);

    int getLastRealTimeHeartrate();

    void setLastRealTimeHeartrate(int lastRealTimeHeartrate);

    int getLastSoftwareVersionCode();

    void setLastSoftwareVersionCode(int lastSoftwareVersionCode);

    long getLastSyncTime();

    void setLastSyncTime(long lastSyncTime);

    String getLastWatchID();

    void setLastWatchID(String lastWatchID);

    int getLunarFormat();

    void setLunarFormat(int lunarFormat);

    String getMAC();

    void setMAC(String mac);

    int getMissCallShock();

    void setMissCallShock(int missCallShock);

    String getName();

    void setName(String name);

    String getNickName();

    void setNickName(String nickName);

    String getPackgeName();

    void setPackgeName(String packgeName);

    String getPassword();

    void setPassword(String password);

    int getPowerOffMode();

    void setPowerOffMode(int powerOffMode);

    boolean getRaiseWakeSwitch();

    void setRaiseWakeSwitch(boolean raiseWakeSwitch);

    int getScreenBrightness();

    void setScreenBrightness(int screenBrightness);

    int getScreenFormat();

    void setScreenFormat(int screenFormat);

    String getSelectWeatherCity();

    void setSelectWeatherCity(String selectWeatherCity);

    String getSelectWeatherCityId();

    void setSelectWeatherCityId(String selectWeatherCityId);

    /**
     * An int, as setShockStrength takes its level.
     */
    int getShockStrength();

    void setShockStrength(int shockStrength);

    int getSleepGoal();

    void setSleepGoal(int sleepGoal);

    int getSMSShock();

    void setSMSShock(int smsShock);

    int getSnoozeTime();

    void setSnoozeTime(int snoozeTime);

    int getSocialShock();

    void setSocialShock(int socialShock);

    int getSportDataShow();

    void setSportDataShow(int sportDataShow);

    int getSportTimeGoal();

    void setSportTimeGoal(int sportTimeGoal);

    int getStepGoal();

    void setStepGoal(int stepGoal);

    /**
     * A boolean, like the isTemperatureUnit flag sendWeather takes.
     */
    boolean getTemperatureUnit();

    void setTemperatureUnit(boolean temperatureUnit);

    boolean getThirdPartLogin();

    void setThirdPartLogin(boolean thirdPartLogin);

    /**
     * An int, as setTimeSurfaceSetting and the shorter setDateTime overload take timeFormat.
     */
    int getTimeFormat();

    void setTimeFormat(int timeFormat);

    String getToken();

    void setToken(String token);

    long getTokenTime();

    void setTokenTime(long tokenTime);

    /**
     * An int, as setUnit and accountEdit take it.
     */
    int getUnit();

    void setUnit(int unit);

    /**
     * An int, the type the emergency-contact, SMS and version calls of PVServerCall take as
     * userInfoId.
     */
    int getUserInfoId();

    void setUserInfoId(int userInfoId);

    String getUserName();

    void setUserName(String userName);

    int getUsernameFormat();

    void setUsernameFormat(int usernameFormat);

    String getWatchID();

    void setWatchID(String watchID);

    String getWeatherCity();

    void setWeatherCity(String weatherCity);

    String getWeatherCityId();

    void setWeatherCityId(String weatherCityId);

    float getWeight();

    void setWeight(float weight);
}
