/*
 * Receives the watch's answer to a command sent through PVBluetoothCall. onSuccess brings what was
 * read; onFail brings nothing but the watch's address. Both pass the BluetoothCommandType of the
 * command, so one callback object can serve several commands and branch on that type to know how
 * to read objects. The nested type is a fixed set of singletons created when the class loads. Its
 * constructor is private and the class is final, so no other instances can exist, which is what
 * makes comparison by reference reliable.
 */
package cn.selnorex.presenter.interfaces;

/**
 * Answer of the watch to one PVBluetoothCall command: objects holds what was read (len items,
 * dataType tells their kind), mac the watch that answered.
 */
public interface PVBluetoothCallback {

    /**
     * The kind of each item in objects depends on the command and on dataType, so check
     * bluetoothCommandType, and dataType where it varies, before casting any item.
     */
    void onSuccess(Object[] objects, int len, int dataType, String mac, BluetoothCommandType bluetoothCommandType);

    /**
     * A failure carries no data. Only mac and the command tell the screen which request failed on
     * which watch, so a screen driving several watches can tell them apart by mac.
     */
    void onFail(String mac, BluetoothCommandType bluetoothCommandType);

    /**
     * The command an answer belongs to: one constant per command, compared by identity. A class
     * rather than an enum, so that screens may handle only the commands they send in a when.
     */
    final class BluetoothCommandType {
        /**
         * Each constant is a distinct object, and the string passed in only feeds toString. Two
         * constants built with the same string would still compare unequal, so keep the string
         * equal to the field name to make logs match the code.
         */
        public static final BluetoothCommandType BIND_FAIL = new BluetoothCommandType("BIND_FAIL");
        public static final BluetoothCommandType BIND_LEMOVT_DEVICE = new BluetoothCommandType("BIND_LEMOVT_DEVICE");
        public static final BluetoothCommandType BIND_SUCCESS = new BluetoothCommandType("BIND_SUCCESS");
        public static final BluetoothCommandType CHANGE_REMINDER = new BluetoothCommandType("CHANGE_REMINDER");
        public static final BluetoothCommandType CHECK_INIT = new BluetoothCommandType("CHECK_INIT");
        public static final BluetoothCommandType DELETE_A_REMINDER = new BluetoothCommandType("DELETE_A_REMINDER");
        public static final BluetoothCommandType DELETE_SPORT_DATA = new BluetoothCommandType("DELETE_SPORT_DATA");
        public static final BluetoothCommandType DEL_CUSTOMIZE_WATCH_FACE = new BluetoothCommandType("DEL_CUSTOMIZE_WATCH_FACE");
        public static final BluetoothCommandType ENTER_UPDATE_MODE = new BluetoothCommandType("ENTER_UPDATE_MODE");
        public static final BluetoothCommandType GET_ALL_DATA_TYPE_COUNT = new BluetoothCommandType("GET_ALL_DATA_TYPE_COUNT");
        public static final BluetoothCommandType GET_ANALOG_MODE = new BluetoothCommandType("GET_ANALOG_MODE");
        public static final BluetoothCommandType GET_AUTO_SLEEP = new BluetoothCommandType("GET_AUTO_SLEEP");
        public static final BluetoothCommandType GET_BATTERY_POWER = new BluetoothCommandType("GET_BATTERY_POWER");
        public static final BluetoothCommandType GET_BRIGHT_SCREEN_TIME = new BluetoothCommandType("GET_BRIGHT_SCREEN_TIME");
        public static final BluetoothCommandType GET_CALORIES_TYPE = new BluetoothCommandType("GET_CALORIES_TYPE");
        public static final BluetoothCommandType GET_CUSTOMIZE_WATCH_FACE = new BluetoothCommandType("GET_CUSTOMIZE_WATCH_FACE");
        public static final BluetoothCommandType GET_DEVICE_DISPLAY = new BluetoothCommandType("GET_DEVICE_DISPLAY");
        public static final BluetoothCommandType GET_DEVICE_TYPE = new BluetoothCommandType("GET_DEVICE_TYPE");
        public static final BluetoothCommandType GET_DEVICE_VERSION = new BluetoothCommandType("GET_DEVICE_VERSION");
        public static final BluetoothCommandType GET_DEVICE_VERSION_EX = new BluetoothCommandType("GET_DEVICE_VERSION_EX");
        public static final BluetoothCommandType GET_DO_NOT_DISTURB = new BluetoothCommandType("GET_DO_NOT_DISTURB");
        public static final BluetoothCommandType GET_GOAL_SETTING = new BluetoothCommandType("GET_GOAL_SETTING");
        public static final BluetoothCommandType GET_INACTIVITY_ALERT = new BluetoothCommandType("GET_INACTIVITY_ALERT");
        public static final BluetoothCommandType GET_NB_BANK_COUNT = new BluetoothCommandType("GET_NB_BANK_COUNT");
        public static final BluetoothCommandType GET_NOTIFICATIONS_TEXT_SIZE = new BluetoothCommandType("GET_NOTIFICATIONS_TEXT_SIZE");
        public static final BluetoothCommandType GET_POWER_OFF_MODE = new BluetoothCommandType("GET_POWER_OFF_MODE");
        public static final BluetoothCommandType GET_REMINDER = new BluetoothCommandType("GET_REMINDER");
        public static final BluetoothCommandType GET_REMINDER_COUNT = new BluetoothCommandType("GET_REMINDER_COUNT");
        public static final BluetoothCommandType GET_SCREEN_BRIGHTNESS = new BluetoothCommandType("GET_SCREEN_BRIGHTNESS");
        public static final BluetoothCommandType GET_SHOCK_STRENGTH = new BluetoothCommandType("GET_SHOCK_STRENGTH");
        public static final BluetoothCommandType GET_SLEEP_DATA = new BluetoothCommandType("GET_SLEEP_DATA");
        public static final BluetoothCommandType GET_SNOOZE = new BluetoothCommandType("GET_SNOOZE");
        public static final BluetoothCommandType GET_SWITCH = new BluetoothCommandType("GET_SWITCH");
        public static final BluetoothCommandType GET_TIME_SURFACE_SETTING = new BluetoothCommandType("GET_TIME_SURFACE_SETTING");
        public static final BluetoothCommandType GET_TIME_UNIT_FORMAT = new BluetoothCommandType("GET_TIME_UNIT_FORMAT");
        public static final BluetoothCommandType GET_UNIT = new BluetoothCommandType("GET_UNIT");
        public static final BluetoothCommandType GET_USAGE_HABITS = new BluetoothCommandType("GET_USAGE_HABITS");
        public static final BluetoothCommandType GET_WATCH_ID = new BluetoothCommandType("GET_WATCH_ID");
        public static final BluetoothCommandType MACHINE_TIME = new BluetoothCommandType("MACHINE_TIME");
        public static final BluetoothCommandType NEW_REMINDER = new BluetoothCommandType("NEW_REMINDER");
        public static final BluetoothCommandType SEND_WEATHER = new BluetoothCommandType("SEND_WEATHER");
        public static final BluetoothCommandType SET_ANALOG_MODE = new BluetoothCommandType("SET_ANALOG_MODE");
        public static final BluetoothCommandType SET_AUTO_SLEEP = new BluetoothCommandType("SET_AUTO_SLEEP");
        public static final BluetoothCommandType SET_BRIGHT_SCREEN_TIME = new BluetoothCommandType("SET_BRIGHT_SCREEN_TIME");
        public static final BluetoothCommandType SET_CALORIES_TYPE = new BluetoothCommandType("SET_CALORIES_TYPE");
        public static final BluetoothCommandType SET_CUSTOMIZE_WATCH_FACE = new BluetoothCommandType("SET_CUSTOMIZE_WATCH_FACE");
        public static final BluetoothCommandType SET_DATE_TIME = new BluetoothCommandType("SET_DATE_TIME");
        public static final BluetoothCommandType SET_DO_NOT_DISTURB = new BluetoothCommandType("SET_DO_NOT_DISTURB");
        public static final BluetoothCommandType SET_INACTIVITY_ALERT = new BluetoothCommandType("SET_INACTIVITY_ALERT");
        public static final BluetoothCommandType SET_PHONE_BOOK_CONTACT = new BluetoothCommandType("SET_PHONE_BOOK_CONTACT");
        public static final BluetoothCommandType SET_POWER_OFF_MODE = new BluetoothCommandType("SET_POWER_OFF_MODE");
        public static final BluetoothCommandType SET_SCREEN_BRIGHTNESS = new BluetoothCommandType("SET_SCREEN_BRIGHTNESS");
        public static final BluetoothCommandType SET_SHOCK_MODE = new BluetoothCommandType("SET_SHOCK_MODE");
        public static final BluetoothCommandType SET_SHOCK_STRENGTH = new BluetoothCommandType("SET_SHOCK_STRENGTH");
        public static final BluetoothCommandType SET_SNOOZE = new BluetoothCommandType("SET_SNOOZE");
        public static final BluetoothCommandType SET_SWITCH = new BluetoothCommandType("SET_SWITCH");
        public static final BluetoothCommandType SET_TIME_FORMAT_UNIT_DATE_FORMAT_BATTERY_SHOW = new BluetoothCommandType("SET_TIME_FORMAT_UNIT_DATE_FORMAT_BATTERY_SHOW");
        public static final BluetoothCommandType SET_TIME_SURFACE_SETTING = new BluetoothCommandType("SET_TIME_SURFACE_SETTING");
        public static final BluetoothCommandType SET_UNIT = new BluetoothCommandType("SET_UNIT");
        public static final BluetoothCommandType SET_USER_INFO = new BluetoothCommandType("SET_USER_INFO");
        public static final BluetoothCommandType SYNC_FAIL = new BluetoothCommandType("SYNC_FAIL");
        public static final BluetoothCommandType SYNC_SUCCESS = new BluetoothCommandType("SYNC_SUCCESS");
        public static final BluetoothCommandType SYNC_USER_INFO_TIME = new BluetoothCommandType("SYNC_USER_INFO_TIME");
        public static final BluetoothCommandType WATCH_MOVE_UNLOCK = new BluetoothCommandType("WATCH_MOVE_UNLOCK");
        public static final BluetoothCommandType WATCH_MOVE = new BluetoothCommandType("WATCH_MOVE");

        /**
         * Public but final and assigned once in the constructor, so a constant's name cannot
         * change after the class loads.
         */
        public final String name;

        /**
         * Being private, this constructor can only be called from inside the class, so the
         * constants above are the only instances. Since equals is not overridden either, equals
         * and == agree and both test identity.
         */
        private BluetoothCommandType(String name) {
            this.name = name;
        }

        /**
         * Returning name makes a logged or string-concatenated type print as, say, GET_UNIT
         * instead of the default class name and hash code.
         */
        @Override
        public String toString() {
            return name;
        }
    }
}
