package cn.selnorex.common.device;

import java.util.Arrays;
import java.util.List;

/**
 * What the bound watch model offers: its data (heart rate, sleep, active time, workouts), the
 * setting screens it has and how it binds and updates. {@link #setConfig(String)} sets it from
 * the model name that pairing stored. Static fields and getters, so both DeviceConfig.deviceType
 * and DeviceConfig.getDeviceType() read it.
 */
public final class DeviceConfig {
    /** Analog (hybrid) watches: hands instead of a screen. */
    private static final List<String> HYBRID = Arrays.asList("P01A", "P01AGZ", "P01ATW", "P01AZL", "P01B",
            "P01B_TITAN", "P02A", "P02AGZ", "W007C", "W007GT", "W007GTW", "W007HT", "TM_W007C", "L42A", "L42B",
            "L42C", "L53C");
    /** Models that speak the newer protocol with its settings set (calories type, night mode ...). */
    private static final List<String> PROTOCOL_SET = Arrays.asList("P02A", "P02AGZ", "L42A", "L42B", "L42C",
            "L53C", "WBT21-A");
    /** Hybrids with a second hand. */
    private static final List<String> SECOND_HAND = Arrays.asList("P02A", "P02AGZ", "W007C", "W007GT",
            "W007GTW", "W007HT", "TM_W007C");
    /** Hybrids with a heart-rate sensor. */
    private static final List<String> HYBRID_HEART_RATE = Arrays.asList("L42A", "L42B", "L42C", "L53C");
    /** Screen models that take calls and hold contacts. */
    private static final List<String> PHONE_BOOK = Arrays.asList("L38I_OEM1_Portronics", "L38I_3Plus", "L38U",
            "X23P");

    public static String deviceType = "";
    public static String dfuName = "";
    public static boolean funHeartRate;
    public static boolean funSleepTime;
    public static boolean funSportTime;
    public static boolean funWorkouts;
    public static boolean isHandyBind;
    public static boolean isP01TW;
    public static boolean isSupportProtocolSet;
    public static boolean uiActiveCaloriesType;
    public static boolean uiAdvancedSetting;
    /** 0 none, 1 hands set by hand, 2 hands set automatically (AutomaticTimeView). */
    public static int uiAutomaticTime;
    public static boolean uiCamera;
    public static boolean uiGoal;
    public static boolean uiHandyTime;
    public static boolean uiHeartRateSetting;
    public static boolean uiNotification;
    public static boolean uiPhoneBook;
    public static boolean uiReset;
    public static boolean uiSecondHand;
    public static boolean uiSecondTimeZone;
    public static boolean uiUnit;
    /** The kind of watch face screen, empty for models without faces. */
    public static String uiWatchFaceType = "";

    private DeviceConfig() {
    }

    public static void setConfig(String type) {
        deviceType = type == null ? "" : type;
        boolean bound = !deviceType.isEmpty();
        boolean hybrid = HYBRID.contains(deviceType);
        dfuName = deviceType;
        isSupportProtocolSet = PROTOCOL_SET.contains(deviceType);
        isP01TW = Arrays.asList(CustomConfig.INSTANCE.getSupportTianwangDeviceList()).contains(deviceType);
        isHandyBind = isP01TW;
        funHeartRate = bound && (!hybrid || HYBRID_HEART_RATE.contains(deviceType));
        funSleepTime = bound;
        funSportTime = bound && !hybrid;
        funWorkouts = bound && !hybrid;
        uiActiveCaloriesType = isSupportProtocolSet;
        uiAdvancedSetting = bound;
        uiAutomaticTime = !hybrid ? 0 : isSupportProtocolSet ? 2 : 1;
        uiCamera = deviceType.startsWith("L38");
        uiGoal = bound;
        uiHandyTime = hybrid;
        uiHeartRateSetting = funHeartRate;
        uiNotification = bound;
        uiPhoneBook = PHONE_BOOK.contains(deviceType);
        uiReset = bound;
        uiSecondHand = SECOND_HAND.contains(deviceType);
        uiSecondTimeZone = deviceType.startsWith("L42") || "L53C".equals(deviceType);
        uiUnit = bound;
        uiWatchFaceType = hybrid || !bound ? "" : deviceType.startsWith("L38") ? "L38" : "custom";
    }

    public static String getDeviceType() {
        return deviceType;
    }

    public static String getDfuName() {
        return dfuName;
    }

    public static boolean getFunSleepTime() {
        return funSleepTime;
    }

    public static boolean isSupportProtocolSet() {
        return isSupportProtocolSet;
    }

    public static boolean getUiActiveCaloriesType() {
        return uiActiveCaloriesType;
    }
}
