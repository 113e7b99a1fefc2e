/*
 * Holds a flat table of string identifiers in the companion object of the ID interface, so callers
 * read them by qualified name, as in ID.WELCOME or ID.SETTING, without any instance. The Chinese
 * comments label most entries as pages to start, in groups for sign-in, profile setup, home
 * screens, payment cards, settings, device pairing, reminders, activity details, watch faces,
 * leaderboard and sharing. A final group of KEY_ entries has no such comments. Nothing here reads,
 * checks or changes the values, so what each one does depends on the code that compares or passes
 * it. Every value spells out its own constant name except SETTING_GOAL_SETTING, whose value is
 * "GOAL_SETTING".
 */
package cn.selnorex.common.view.ui

/**
 * ID declares no abstract members, so a class that implements it has nothing to override.
 * Everything of use sits in the companion object and is reached through the interface name.
 */
interface ID {
    /**
     * The entries are plain val, not const val, so each one is read through a property getter on
     * the companion rather than inlined as a compile-time constant. Kotlin callers write ID.LOGIN,
     * Java callers must go through ID.Companion.getLOGIN(), and no entry can be used where a
     * constant expression is required, such as an annotation argument. All the string values are
     * distinct; the only value that differs from its name, "GOAL_SETTING", matches no other entry.
     * A new entry should also get a distinct string, because == on strings compares content, and
     * two equal values could not be told apart.
     */
    companion object {
        //启动欢迎页面
        val WELCOME = "WELCOME"
        //启动请求权限页面
        val REQUEST_PERMISSION = "REQUEST_PERMISSION"
        //启动登录页面
        val LOGIN = "LOGIN"
        //启动注册页面
        val REGISTER = "REGISTER"
        //设置昵称 头像 页面
        val SET_PROFILE_NAME = "SET_PROFILE_NAME"
        //设置性别 页面
        val SET_PROFILE_GENDER = "SET_PROFILE_GENDER"
        //设置生日 页面
        val SET_PROFILE_BIRTH = "SET_PROFILE_BIRTH"
        //设置体重 页面
        val SET_PROFILE_WEIGHT = "SET_PROFILE_WEIGHT"
        //设置身高 页面
        val SET_PROFILE_HEIGHT = "SET_PROFILE_HEIGHT"
        //设置国家页面页面
        val SET_PROFILE_COUNTRY = "SET_PROFILE_COUNTRY"
        //启动忘记密码页面
        val FORGOT_PASSWORD = "FORGOT_PASSWORD"
        //启动首页
        val ACTIVITY = "ACTIVITY"
        //启动 NB 首页
        val NB_ACTIVITY = "NB_ACTIVITY"
        //启动首页 一页分享
        val ACTIVITY_SHARE = "ACTIVITY_SHARE"
        //启动首页 添加睡眠
        val ACTIVITY_ADD_SLEEP = "ACTIVITY_ADD_SLEEP"
        //启动支付页面(卡包页)
        val PAYMENT = "PAYMENT"
        //启动支付页面(添加银行卡页)
        val PAYMENT_BANK_CARD_ADD = "PAYMENT_BANK_CARD_ADD"
        //启动支付页面(添加储蓄卡页)
        val PAYMENT_DEBIT_CARD_ADD = "PAYMENT_DEBIT_CARD_ADD"
        //启动支付页面(添加信用卡页)
        val PAYMENT_CREDIT_CARD_ADD = "PAYMENT_CREDIT_CARD_ADD"
        //启动支付页面(添加银行卡验证码)
        val PAYMENT_BANK_CARD_VERIFY_CODE = "PAYMENT_BANK_CARD_VERIFY_CODE"
        //启动支付页面(添加公交卡页)
        val PAYMENT_TRAFFIC_CARD_ADD = "PAYMENT_TRAFFIC_CARD_ADD"
        //启动支付页面(下载公交卡页)
        val PAYMENT_TRAFFIC_CARD_DOWNLOAD = "PAYMENT_TRAFFIC_CARD_DOWNLOAD"
        //启动支付页面(公交卡充值)
        val PAYMENT_TRAFFIC_CARD_RECHARGE = "PAYMENT_TRAFFIC_CARD_RECHARGE"
        //启动支付页面(解绑卡片)
        val PAYMENT_UNBIND_CARD = "PAYMENT_UNBIND_CARD"
        //启动SE测试页面
        val SETTING_SE_DEMO = "SETTING_SE_DEMO"
        //启动设置页面
        val SETTING = "SETTING"
        // 启动 NB 设置页面
        val NB_SETTING = "NB_SETTING"
        // 启动 NB 数据同步设置页面
        val NB_SETTING_DATA_SYNC = "NB_SETTING_DATA_SYNC"
        //启动设置页面(关于我们页)
        val SETTING_ABOUT_US = "SETTING_ABOUT_US"
        //启动设置页面(个人信息页)
        val SETTING_INFO = "SETTING_INFO"
        //启动设置页面(关于我们章程开发页)
        val SETTING_DEVELOP_TYPE = "SETTING_DEVELOP_TYPE"
        //启动设置页面(帮助页)
        val SETTING_HELP = "SETTING_HELP"
        //启动设置页面(通知页)
        val SETTING_NOTIFICATION = "SETTING_NOTIFICATION"
        //启动设置页面(通知震动页)
        val SETTING_NOTIFICATIONS_SHOCK = "SETTING_NOTIFICATIONS_SHOCK"
        //启动设置页面(高级设置页)
        val SETTING_ADVANCED_SETTING = "SETTING_ADVANCED_SETTING"
        //启动设置页面(预设睡眠时间段页)
        val SETTING_ADVANCED_SETTING_PRESET_SLEEP = "SETTING_ADVANCED_SETTING_PRESET_SLEEP"
        //启动设置页面(卡路里单位页)
        val SETTING_ADVANCED_SETTING_CALORIES_TYPE = "SETTING_ADVANCED_SETTING_CALORIES_TYPE"
        //启动设置页面(单位选择页)
        val SETTING_UNIT_TYPE = "SETTING_UNIT_TYPE"
        //启动设置页面(心率页)
        val SETTING_HEART_RATE = "SETTING_HEART_RATE"
        //启动设置页面(重置页)
        val SETTING_RESET = "SETTING_RESET"
        //启动设置页面(反馈页)
        val SETTING_FEEDBACK = "SETTING_FEEDBACK"
        //绑定解绑功能页
        val SETTING_CONNECT_BIND_UNBIND = "SETTING_CONNECT_BIND_UNBIND"
        //开始连接说明提示
        val SETTING_CONNECT_START_TIP = "SETTING_CONNECT_START_TIP"
        //选择设备种
        val SETTING_CONNECT_WATCH_TYPE = "SETTING_CONNECT_WATCH_TYPE"
        //开始配对说明
        val SETTING_CONNECT_START_PAIRING_TIP = "SETTING_CONNECT_START_PAIRING_TIP"
        //打开蓝牙说明
        val SETTING_CONNECT_OPEN_BLUETOOTH_TIP = "SETTING_CONNECT_OPEN_BLUETOOTH_TIP"
        //扫描设备二维码
        val SETTING_CONNECT_OPEN_DEVICE_QR_CODE_SCAN = "SETTING_CONNECT_OPEN_DEVICE_QR_CODE_SCAN"
        //打开设备说明
        val SETTING_CONNECT_OPEN_DEVICE_QR_CODE_TIP = "SETTING_CONNECT_OPEN_DEVICE_QR_CODE_TIP"
        //手环说明
        val SETTING_CONNECT_OPEN_DEVICE_WRIST_BAND = "SETTING_CONNECT_OPEN_DEVICE_WRIST_BAND"
        //手环提示
        val SETTING_CONNECT_OPEN_DEVICE_WRIST_BAND_TIP = "SETTING_CONNECT_OPEN_DEVICE_WRIST_BAND_TIP"
        //点亮设备
        val SETTING_CONNECT_LIGHT_DEVICE_TIP = "SETTING_CONNECT_LIGHT_DEVICE_TIP"
        //查找设备
        val SETTING_CONNECT_FIND_DEVICE = "SETTING_CONNECT_FIND_DEVICE"
        //开始配对
        val SETTING_CONNECT_PAIRING = "SETTING_CONNECT_PAIRING"
        //配对结果
        val SETTING_CONNECT_PAIR_RESULT = "SETTING_CONNECT_PAIR_RESULT"
        //启动提醒添加
        val REMINDER_ADD_ONE = "REMINDER_ADD_ONE"
        //提醒为空
        val REMINDER_NULL = "REMINDER_NULL"
        //启动提醒
        val REMINDER = "REMINDER"
        //启动提醒添加更改
        val REMINDER_ADD_CHG = "REMINDER_ADD_CHG"
        //启动提醒添加更改日期
        val REMINDER_ADD_CHG_DATE = "REMINDER_ADD_CHG_DATE"
        //启动提醒添加更改时间
        val REMINDER_ADD_CHG_TIME = "REMINDER_ADD_CHG_TIME"
        //启动提醒添加更改提醒类型
        val REMINDER_ADD_CHG_ALERT_TYPE = "REMINDER_ADD_CHG_ALERT_TYPE"
        //启动动态详情页面布局
        val ACTIVITY_DETAIL_SPORT_DAY = "ACTIVITY_DETAIL_SPORT_DAY"
        //启动周动态详情页面布局
        val ACTIVITY_DETAIL_SPORT_WEEK = "ACTIVITY_DETAIL_SPORT_WEEK"
        //启动月动态详情页面布局
        val ACTIVITY_DETAIL_SPORT_MONTH = "ACTIVITY_DETAIL_SPORT_MONTH"
        //启动动态详情页面布局
        val ACTIVITY_DETAIL_DISTANCE_DAY = "ACTIVITY_DETAIL_DISTANCE_DAY"
        //启动周动态详情页面布局
        val ACTIVITY_DETAIL_DISTANCE_WEEK = "ACTIVITY_DETAIL_DISTANCE_WEEK"
        //启动月动态详情页面布局
        val ACTIVITY_DETAIL_DISTANCE_MONTH = "ACTIVITY_DETAIL_DISTANCE_MONTH"
        //启动动态详情页面布局
        val ACTIVITY_DETAIL_CALORIES_DAY = "ACTIVITY_DETAIL_CALORIES_DAY"
        //启动周动态详情页面布局
        val ACTIVITY_DETAIL_CALORIES_WEEK = "ACTIVITY_DETAIL_CALORIES_WEEK"
        //启动月动态详情页面布局
        val ACTIVITY_DETAIL_CALORIES_MONTH = "ACTIVITY_DETAIL_CALORIES_MONTH"
        //启动动态详情页面布局
        val ACTIVITY_DETAIL_SPORT_TIME_DAY = "ACTIVITY_DETAIL_SPORT_TIME_DAY"
        //启动周动态详情页面布局
        val ACTIVITY_DETAIL_SPORT_TIME_WEEK = "ACTIVITY_DETAIL_SPORT_TIME_WEEK"
        //启动月动态详情页面布局
        val ACTIVITY_DETAIL_SPORT_TIME_MONTH = "ACTIVITY_DETAIL_SPORT_TIME_MONTH"
        //启动动态详情页面布局
        val ACTIVITY_DETAIL_SLEEP_DAY = "ACTIVITY_DETAIL_SLEEP_DAY"
        //启动周动态详情页面布局
        val ACTIVITY_DETAIL_SLEEP_WEEK = "ACTIVITY_DETAIL_SLEEP_WEEK"
        //启动月动态详情页面布局
        val ACTIVITY_DETAIL_SLEEP_MONTH = "ACTIVITY_DETAIL_SLEEP_MONTH"
        //启动动态详情页面布局
        val ACTIVITY_DETAIL_HEART_RATE_DAY = "ACTIVITY_DETAIL_HEART_RATE_DAY"
        //启动设置页面(设置页表盘)
        val SETTING_WATCH_FACES = "SETTING_WATCH_FACES"
        // 启动 X3056 设置页面（设置页表盘）
        val SETTING_X3056_WATCH_FACES = "SETTING_X3056_WATCH_FACES"
        //启动设置页面SETTING_GOAL_SETTING
        val SETTING_GOAL_SETTING = "GOAL_SETTING"
        //启动设置页面(设置页 编辑目标)
        val SETTING_GOAL = "SETTING_GOAL"
        //启动个人信息
        val MY_PROFILE = "MY_PROFILE"
        //启动重置密码
        val RESET_PASSWORD = "RESET_PASSWORD"
        //启动 心率值
        val HEART_RATE_VALUE = "HEART_RATE_VALUE"
        //启动 下一个睡眠时间段
        val PRESET_SLEEP = "PRESET_SLEEP"
        //启动 不活动提醒
        val INACTIVITY_ALERT = "INACTIVITY_ALERT"
        //启动 心率数值页
        val HEART_RATE_LOW_LIMIT = "HEART_RATE_LOW_LIMIT"
        //启动 心率数值页
        val HEART_RATE_HIGH_LIMIT = "HEART_RATE_HIGH_LIMIT"
        //启动 不活动提醒设置
        val SETTING_INACTIVITY_ALERT = "SETTING_INACTIVITY_ALERT"
        //启动 设置日期格式页面
        val SETTING_ADVANCED_SETTING_DATE_FORMAT = "SETTING_ADVANCED_SETTING_DATE_FORMAT"
        //启动 设置时间格式页面
        val SETTING_ADVANCED_SETTING_TIME_FORMAT = "SETTING_ADVANCED_SETTING_TIME_FORMAT"
        //启动 设置天气页面
        val SETTING_ADVANCED_SETTING_WEATHER = "SETTING_ADVANCED_SETTING_WEATHER"
        //启动 OTA 升级更新页
        val SETTING_OTA_UPDATING = "SETTING_OTA_UPDATING"
        //启动 OTA 升级结果页
        val SETTING_OTA_RESULT = "SETTING_OTA_RESULT"
        //启动 相机控制页
        val SETTING_CAMERA_BACK = "SETTING_CAMERA_BACK"
        //启动 相机预览页
        val SETTING_CAMERA_SHOW_PHOTO = "SETTING_CAMERA_SHOW_PHOTO"
        //启动 前置摄像头控制页
        val SETTING_CAMERA_FRONT = "SETTING_CAMERA_FRONT"
        //启动 自动校准时间
        val SETTING_ADVANCED_SETTING_AUTOMATIC_TIME = "SETTING_ADVANCED_SETTING_AUTOMATIC_TIME"
        //启动 自动校准时间结果
        val SETTING_ADVANCED_SETTING_AUTOMATIC_TIME_RESULT = "SETTING_ADVANCED_SETTING_AUTOMATIC_TIME_RESULT"
        //启动 文本大小
        val SETTING_ADVANCED_SETTING_NOTIFICATIONS_TEXT_SIZE = "SETTING_ADVANCED_SETTING_NOTIFICATIONS_TEXT_SIZE"
        //启动 举腕亮屏
        val SETTING_ADVANCED_SETTING_RAISE_AWAKE = "SETTING_ADVANCED_SETTING_RAISE_AWAKE"
        //启动 戴手习惯
        val SETTING_ADVANCED_SETTING_WEARING_HABITS = "SETTING_ADVANCED_SETTING_WEARING_HABITS"
        //启动 查找城市
        val SETTING_ADVANCED_SETTING_WEATHER_FIND_CITY = "SETTING_ADVANCED_SETTING_WEATHER_FIND_CITY"
        //启动 一键设置页
        val SET_ALL_SET = "SET_ALL_SET"
        //启动 设置预置回复
        val SETTING_PRESET_ANSWERS = "SETTING_PRESET_ANSWERS"
        //启动 添加预置回复
        val SETTING_ADD_PRESET_ANSWERS = "SETTING_ADD_PRESET_ANSWERS"
        //启动 左右手佩戴页
        val SETTING_ADVANCED_SETTING_LEFT_HANDY_MODE = "SETTING_ADVANCED_SETTING_LEFT_HANDY_MODE"
        //启动 小睡折叠
        val SETTING_ADVANCED_SETTING_SNOOZE = "SETTING_ADVANCED_SETTING_SNOOZE"
        //启动 关机模式
        val SETTING_ADVANCED_SETTING_POWER_OFF_MODE = "SETTING_ADVANCED_SETTING_POWER_OFF_MODE"
        //启动 勿扰模式
        val SETTING_DO_NOT_DISTURB = "SETTING_DO_NOT_DISTURB"
        //启动 勿扰模式时间段
        val SETTING_DO_NOT_DISTURB_TIME = "SETTING_DO_NOT_DISTURB_TIME"
        //启动 启动时区页
        val SETTING_ADVANCED_SETTING_TIME_ZONE = "SETTING_ADVANCED_SETTING_TIME_ZONE"
        //启动 启动指针模式
        val SETTING_ADVANCED_SETTING_ANALOG_MODE = "SETTING_ADVANCED_SETTING_ANALOG_MODE"
        //启动 启动屏幕超时页
        val SETTING_ADVANCED_SETTING_SCREEN_TIME_OUT = "SETTING_ADVANCED_SETTING_SCREEN_TIME_OUT"
        //启动 启动屏幕亮度页
        val SETTING_ADVANCED_SETTING_SCREEN_BRIGHTNESS = "SETTING_ADVANCED_SETTING_SCREEN_BRIGHTNESS"
        //启动 获取第三方连接状态
        val SETTING_ADVANCED_SETTING_LINK_THIRD_APPS = "SETTING_ADVANCED_SETTING_LINK_THIRD_APPS"
        //启动 获取第strava连接状态
        val SETTING_SYNCED_DATA_WITH_STRAVA = "SETTING_SYNCED_DATA_WITH_STRAVA"
        //启动 获取第google fit连接状态
        val SETTING_SYNCED_DATA_WITH_GOOGLE_FIT = "SETTING_SYNCED_DATA_WITH_GOOGLE_FIT"
        //启动 获取第samsung health连接状态
        val SETTING_SYNCED_DATA_WITH_SAMSUNG_HEALTH = "SETTING_SYNCED_DATA_WITH_SAMSUNG_HEALTH"
        //启动 SOS 页面
        val SETTING_SOS = "SETTING_SOS"
        //启动 急救卡
        val SETTING_FIRST_AID = "SETTING_FIRST_AID"
        //启动紧急联系人页
        val SETTING_EMERGENCY_CONTACT = "SETTING_EMERGENCY_CONTACT"
        //启动SMS模板
        val SETTING_SMS_TEMPLATE = "SETTING_SMS_TEMPLATE"
        //启动 短信记录页
        val SETTING_SMS_RECORD = "SETTING_SMS_RECORD"
        //启动 添加SMS模板
        val SETTING_ADD_SMS_TEMPLATE = "SETTING_ADD_SMS_TEMPLATE"
        //启动 添加紧急联系人页
        val SETTING_ADD_EMERGENCY_CONTACT = "SETTING_ADD_EMERGENCY_CONTACT"
        //启动HRV页
        val SETTING_HEART_RATE_VARIABILITY = "SETTING_HEART_RATE_VARIABILITY"
        //启动添加更改表盘列表页
        val SETTING_WATCH_FACES_ADD_CHG = "SETTING_WATCH_FACES_ADD_CHG"
        //启动添加更改表盘页
        val SETTING_WATCH_FACES_STABLE = "SETTING_WATCH_FACES_STABLE"
        //启动添加在线表盘列表页
        val SETTING_WATCH_FACES_ONLINE = "SETTING_WATCH_FACES_ONLINE"
        //启动添加更改背景页
        val SETTING_WATCH_FACES_ADD_CHG_WALLPAPER = "SETTING_WATCH_FACES_ADD_CHG_WALLPAPER"
        //启动添加更改照片列表页
        val SETTING_WATCH_FACES_ADD_CHG_PHOTO = "SETTING_WATCH_FACES_ADD_CHG_PHOTO"
        //启动添加更改照片裁剪页
        val SETTING_WATCH_FACES_ADD_CHG_PHOTO_CUT = "SETTING_WATCH_FACES_ADD_CHG_PHOTO_CUT"
        //启动添加更改微件页
        val SETTING_WATCH_FACES_ADD_CHG_WIDGET = "SETTING_WATCH_FACES_ADD_CHG_WIDGET"
        //启动添加更改缩放页
        val SETTING_WATCH_FACES_ADD_CHG_SCALE = "SETTING_WATCH_FACES_ADD_CHG_SCALE"
        //启动添加更改首页页
        val SETTING_WATCH_FACES_HOME_PAGE = "SETTING_WATCH_FACES_HOME_PAGE"
        //启动页面心率自动跟踪页
        val SETTING_HEART_RATE_TRACK = "SETTING_HEART_RATE_TRACK"
        //启动页面 不活动提醒间隔
        val SETTING_INACTIVITY_ALERT_INTERVAL = "SETTING_INACTIVITY_ALERT_INTERVAL"
        //启动页面 设置目标
        val SETTING_ADVANCED_SETTING_YOUR_GOALS = "SETTING_ADVANCED_SETTING_YOUR_GOALS"
        //启动页面 修改勿扰开始时间
        val SETTING_DO_NOT_DISTURB_START_TIME = "SETTING_DO_NOT_DISTURB_START_TIME"
        //启动页面 修改勿扰模式结束时间
        val SETTING_DO_NOT_DISTURB_END_TIME = "SETTING_DO_NOT_DISTURB_END_TIME"
        //启动页面 不活动提醒开始时间
        val SETTING_INACTIVITY_ALERT_START_TIME = "SETTING_INACTIVITY_ALERT_START_TIME"
        //启动页面 不活动提醒结束时间
        val SETTING_INACTIVITY_ALERT_END_TIME = "SETTING_INACTIVITY_ALERT_END_TIME"
        //启动页面 预设睡眠开始时间
        val SETTING_PRESET_SLEEP_START_TIME = "SETTING_PRESET_SLEEP_START_TIME"
        //启动页面 预设睡眠结束时间
        val SETTING_PRESET_SLEEP_END_TIME = "SETTING_PRESET_SLEEP_END_TIME"
        //启动页面 后台权限设置页面
        val SETTING_BG_RUN_PERMISSION = "SETTING_BG_RUN_PERMISSION"
        //启动 新增或修改提醒震动设置
        val REMINDER_ADD_CHG_SHOCK = "REMINDER_ADD_CHG_SHOCK"
        //启动首页运动记录
        val ACTIVITY_EXERCISE = "ACTIVITY_EXERCISE"
        //启动 NB 首页运动记录
        val ACTIVITY_NB_EXERCISE = "ACTIVITY_NB_EXERCISE"
        //启动 NB 电话簿
        val SETTING_PHONE_BOOK = "SETTING_PHONE_BOOK"
        //启动 NB 电话簿配对界面
        val SETTING_PHONE_BOOK_PAIR = "SETTING_PHONE_BOOK_PAIR"
        //启动排行榜页
        val LEADER_BOARD = "LEADER_BOARD"
        //启动用户详情页
        val LEADER_USER_DETAIL = "LEADER_USER_DETAIL"
        //启动用户搜索
        val LEADER_SEARCH = "LEADER_SEARCH"
        //启动表盘预览页
        val SETTING_BAND_FACE = "SETTING_BAND_FACE"
        //启动 高级设置震动页
        val SETTING_ADVANCED_SETTING_VIBRATION = "SETTING_ADVANCED_SETTING_VIBRATION"
        //启动运动轨迹页面
        val EXERCISE_TRACK_NB = "EXERCISE_TRACK_NB"

        /**
         * SETTING_SECOND_TIME_ZONE is one of only three var entries in this companion. Any code
         * can assign it a new string, from Java through ID.Companion.setSETTING_SECOND_TIME_ZONE.
         * The companion is a single object, so every later read anywhere in the process sees the
         * new value. Its starting value differs from KEY_SECOND_TIME_ZONE's value,
         * "KEY_SECOND_TIME_ZONE", so the two never compare equal unless one is reassigned.
         */
        var SETTING_SECOND_TIME_ZONE = "SETTING_SECOND_TIME_ZONE" // second_time_zone

        /**
         * SETTING_CHOOSE_CITY is also a var and follows the same rule: a reassignment is seen by
         * every later reader. If it is set to a string another entry already holds, for example
         * "SETTING_SOS", a lookup that compares by value can no longer tell the two apart. Code
         * that keeps its value in a map key or a switch keeps whatever string was current at the
         * moment it was read.
         */
        var SETTING_CHOOSE_CITY = "SETTING_CHOOSE_CITY" // choose_city

        /**
         * SETTING_SELECT_HAND_OR_AUTOMATIC is the third and last var. Its trailing comment only
         * restates the name in lower case. The entries after it go back to val, so from here on no
         * value can change at runtime.
         */
        var SETTING_SELECT_HAND_OR_AUTOMATIC = "SETTING_SELECT_HAND_OR_AUTOMATIC" // select hand or automatic
        //启动分享
        val SHARE = "SHARE"
        //启动分享裁剪
        val SHARE_PHOTO_CUT = "SHARE_PHOTO_CUT"
        //启动快捷功能设置界面
        val SHORTCUT_SETTINGS = "SHORTCUT_SETTINGS"

        /**
         * KEY_SECOND_TIME_ZONE opens the KEY_-prefixed group, which has no descriptive comments.
         * It is still a val whose value is its own name. No page entry above starts with "KEY_",
         * so none of them can equal a value from this group.
         */
        val KEY_SECOND_TIME_ZONE = "KEY_SECOND_TIME_ZONE"

        /**
         * KEY_TIMER holds "KEY_TIMER". Like every other entry it has to be compared by content
         * with == or equals, because two equal strings built elsewhere need not be the same
         * object.
         */
        val KEY_TIMER = "KEY_TIMER"

        /**
         * KEY_SEARCH_PHONE_RANG holds its name spelled exactly as it stands. Any caller that
         * matches on the string itself, rather than on this constant, must use the same letters or
         * the comparison fails.
         */
        val KEY_SEARCH_PHONE_RANG = "KEY_SEARCH_PHONE_RANG"

        /**
         * KEY_PRESET_SETTINGS holds "KEY_PRESET_SETTINGS". Comparing strings matches the whole
         * value and not a prefix, so it never equals SETTING_PRESET_ANSWERS or PRESET_SLEEP, even
         * though the names share a word.
         */
        val KEY_PRESET_SETTINGS = "KEY_PRESET_SETTINGS"

        /**
         * DISC_EDIT_SETTINGS sits among the KEY_ entries but lacks the prefix, so code that picks
         * out this group by testing startsWith("KEY_") would miss it. Its value is its own name,
         * like the others.
         */
        val DISC_EDIT_SETTINGS = "DISC_EDIT_SETTINGS"

        /**
         * KEY_LOCATION_SETTINGS holds its own name as its value. It is a val, so unlike the three
         * var entries above it keeps the same string for the life of the process.
         */
        val KEY_LOCATION_SETTINGS = "KEY_LOCATION_SETTINGS"

        /**
         * KEY_POLICK is the last entry in the companion, and its value repeats its name exactly as
         * spelled. A new entry added after it should again use a string that no other entry holds,
         * since every value in this table is currently distinct.
         */
        val KEY_POLICK = "KEY_POLICK"

    }
}
