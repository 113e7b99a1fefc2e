/*
 * Groups the app's shared values in one companion object, so both Kotlin and Java read them as
 * PublicConstant.NAME. The const values are inlined where they are used, and the @JvmField values
 * become plain static fields. APP_VERSION and getTechFusionPackageName are reached from Java
 * through PublicConstant.Companion. The paths are built once, when the companion is first loaded,
 * from the external storage directory, so they do not follow a later change of that directory.
 * Within each group the int values are distinct, so a value tells its case apart.
 */
package cn.selnorex.common

import android.Manifest
import android.os.Environment
import java.io.File

/**
 * The app's shared constants: bundle and preference keys, request codes, screen types, paths and
 * the package names of the brand builds.
 */
class PublicConstant {
    companion object {
        // build and logging
        const val isRelease = true
        /**
         * These flags are const, so each use is inlined; flipping one takes effect only in code
         * compiled afterwards.
         */
        const val isPrintfLog = true
        const val isWriteLog = false
        /**
         * This is the one mutable value here. It starts empty and holds whatever was last assigned
         * to it; from Java it is read through PublicConstant.Companion.getAPP_VERSION().
         */
        var APP_VERSION = ""

        // brand builds (applicationId) and their web pages
        const val basePackageName = "cn.selnorex.common"
        const val allViewPackageName = "cn.selnorex.allview"
        const val watchLifePackageName = "cn.selnorex.watchlife"
        const val tianWangInoPackageName = "cn.selnorex.tianwangino"
        const val techFusionPackageName = "cn.selnorex.techfusion"
        const val aigoPackageName = "com.valnofen.lingdongwatch"
        const val titanPackageName = "cn.selnorex.titan"
        fun getTechFusionPackageName() = techFusionPackageName
        /**
         * These are page and mail addresses per brand build: registerPolicy is the default page,
         * and each brand variant sits under the same site.
         */
        const val registerPolicy = "https://connectedx.example/policy"
        const val registerPolicyAllview = "https://connectedx.example/policy/allview"
        const val aigoPolicy = "https://connectedx.example/policy?brand=aigo"
        const val techfusionPolicy = "https://connectedx.example/policy/techfusion"
        const val titanPolicy = "https://connectedx.example/policy/titan"
        const val titanAboutUs = "https://connectedx.example/about/titan"
        const val titanUserFeedBackEmail = "feedback@connectedx.example"
        const val SERVER_EMAIL_ALLVIEW = "support@connectedx.example"
        /**
         * This is the res-auto namespace Android uses for an app's own XML attributes, as in
         * AttributeSet.getAttributeValue(NAMESPACE, name).
         */
        const val NAMESPACE = "http://schemas.android.com/apk/res-auto"

        // paths
        const val BASE_PTAH_NAME = "selnorex"
        /**
         * Properties are initialized in declaration order, so every path below sees this one
         * already set. For example, with external storage at /storage/emulated/0 this is
         * /storage/emulated/0/selnorex/, and PATH_TEMP_PHOTO is
         * /storage/emulated/0/selnorex/tempAvatar.jpg.
         */
        @JvmField val BASE_PATH = Environment.getExternalStorageDirectory().toString() + File.separator + BASE_PTAH_NAME + File.separator
        @JvmField val PATH_TEMP_PHOTO = BASE_PATH + "tempAvatar.jpg"
        @JvmField val PATH_TEMP_PHOTO_SNAP = BASE_PATH + "tempSnap.jpg"
        @JvmField val PATH_TEMP_PHOTO_SNAP1 = BASE_PATH + "tempSnap1.jpg"
        /**
         * Watch face files live one level down, /storage/emulated/0/selnorex/watchface/ in the
         * example above, and the three bmp paths after it are files inside it.
         */
        @JvmField val PATH_MYKRONOZ = BASE_PATH + "watchface" + File.separator
        @JvmField val PATH_WATCH_FACE_TAKE_PHOTO_BIG_TEMP = PATH_MYKRONOZ + "watchFaceBigTemp.bmp"
        @JvmField val PATH_WATCH_FACE_TAKE_PHOTO_SMALL_TEMP = PATH_MYKRONOZ + "watchFaceSmallTemp.bmp"
        @JvmField val PATH_WATCH_FACE_MERGE = PATH_MYKRONOZ + "watchFaceMergeTemp.bmp"
        /**
         * Unlike BASE_PATH and PATH_MYKRONOZ, this directory has no trailing separator, so a file
         * name must be joined with File.separator or File(parent, child).
         */
        @JvmField val SHARE_PHOTO_DIR = BASE_PATH + "share"

        /**
         * The array holds six runtime permissions for one request. Java sees it as a static field
         * holding the same array instance, so writing into an element changes it for every reader.
         */
        @JvmField val permissionArray = arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE)

        // bundle keys
        const val BUNDLE_WELCOME_RESULT = "bundle_welcome_result"
        const val BUNDLE_WELCOME_ENTER_RESULT = "bundle_welcome_enter_result"
        const val BUNDLE_WELCOME_HAS_PERMISSION = "bundle_welcome_has_permission"
        const val BUNDLE_PAIR_INTERNET_RESULT = "bundle_pair_internet_result"
        const val BUNDLE_PAIR_RESULT = "bundle_pair_result"
        const val BUNDLE_ACCOUNTID = "bundle_accountid"
        const val BUNDLE_ACCOUNT_PASSWORD = "bundle_account_password"
        const val BUNDLE_CALENDAR = "bundle_calendar"
        const val BUNDLE_CARD_BEAN = "bundle_card_bean"
        const val BUNDLE_TRAFFIC_CARD_BEAN = "bundle_traffic_card_bean"
        const val BUNDLE_IS_TRAFFIC_TYPE = "bundle_is_traffic_type"
        const val BUNDLE_IS_HAND_BINDING = "bundle_is_hand_binding"
        const val BUNDLE_SELECT_CONTACT_LIST = "bundle_select_contact_list"
        const val BUNDLE_WEATHER_CITY = "bundle_weather_city"
        const val BUNDLE_WEATHER_PLACE_ID = "bundle_weather_place_id"
        const val USER_INFO = "user_info"
        const val AVATAR_PHOTO = "avatar_photo"
        const val AVATAR_SNAP = "avatar_snap"
        const val SET_VALUE = "set_value"
        const val SYNC_WEATHER = "sync_weather"
        const val SHARE_ALL_INFOS = "share_all_infos"
        const val REMINDER_EDIT = "reminder_edit"
        const val REMINDER_IS_REMINDER = "reminder_is_reminder"
        const val EMERGENCY_CONTACT = "emergency_contact"
        const val IS_UPDATE_EMERGENCY_CONTACT = "is_update_emergency_contact"
        const val NOTIFICATIONS_TYPE = "notifications_type"

        // preference keys
        const val BANK_INFOS = "bank_infos"
        const val BEIJING_TRAFFIC_INFO = "beijing_traffic_info"
        const val SHENZHEN_TRAFFIC_INFO = "shenzhen_traffic_info"
        const val EMERGENCY_CONTACT_IFNO = "emergency_contact_info"
        const val FIRST_AID_INFO = "first_aid_info"
        const val SMS_TEMPLATE_INFOS = "sms_template_infos"
        const val SP_DEVELOP_TYPE = "sp_develop_type"
        const val SP_FIRST_REGISTER = "sp_first_register"
        const val SP_ORDER_OF_WATCH_FACE_LIST = "sp_order_of_watch_face_list"
        const val SP_OTA_UPDATEING = "sp_ota_updating"
        const val SP_REGISTER_HEAD_PATH = "sp_register_head_path"
        const val SP_SYNC_LAST_TIME = "sp_sync_last_time"
        const val SP_WATCH_FACE_CURRENT_SHOW = "sp_watch_face_current_show"
        const val SP_WATCH_FACE_XY = "sp_watch_face_xy"
        const val WEATHER_LIST_KEY = "weather_list_key"

        // request codes
        const val REQUEST_CODE_ALBUM = 1001
        /**
         * The request codes 1001, 1002 and 1003 differ from each other, so a returned result can
         * be matched to the album, camera or image request that started it.
         */
        const val REQUEST_CODE_CAMERA = 1002
        const val REQUEST_CODE_IMAGE = 1003

        // detail screens (indexes of ActivitySportDetailUI's arrays) and date ranges
        const val ACTIVITY_DETAIL_STEPS = 0
        /**
         * The numbers are not in declaration order: heart rate is 1, between steps 0 and distance
         * 2, and heart-rate variability is 6, so the range is 0..6. In discTypeToResID heart rate
         * is the sixth icon (index 5).
         */
        const val ACTIVITY_DETAIL_DISTANCE = 2
        const val ACTIVITY_DETAIL_CALORIES = 3
        const val ACTIVITY_DETAIL_SPORT_TIME = 4
        const val ACTIVITY_DETAIL_SLEEP = 5
        const val ACTIVITY_DETAIL_HEART_RATE = 1
        const val ACTIVITY_DETAIL_HEART_RATE_VARIABILITY = 6

        /** The icon of each shortcut-disc entry type (ShortcutDiscSettingsDB.details), in the order of the detail screens. */
        @JvmField val discTypeToResID = intArrayOf(R.mipmap.activity_detail_next_steps, R.mipmap.activity_detail_next_distance,
                R.mipmap.activity_detail_next_calories, R.mipmap.activity_detail_next_sport_time,
                R.mipmap.activity_detail_next_sleep, R.mipmap.activity_detail_next_heart_rate)
        /**
         * Day, week and month views are 0, 1 and 2. The month positions below use their own 0..3
         * range, so a DATE_TYPE value is not a month position even though the numbers overlap.
         */
        const val DATE_TYPE_DAY = 0
        const val DATE_TYPE_WEEK = 1
        const val DATE_TYPE_MONTH = 2
        const val LAST_MONTH = 0
        const val CURRENT_MONTH = 1
        const val CURRENT_DAY = 2
        const val NEXT_MONTH = 3

        // sleep: the type text in a SleepDB detail ("time&type,") and the chart's type
        const val TYPE_SLEEP_DEEP = "1"
        /**
         * Deep, light and awake carry the same digit as text here and as an int below ("1" and
         * SLEEP_TYPE_DEEP 1, and so on). The end mark "4" has no int form, and SLEEP_TYPE_NOTHING
         * 0 has no text form.
         */
        const val TYPE_SLEEP_LIGHT = "2"
        const val TYPE_SLEEP_AWAKE = "3"
        const val TYPE_SLEEP_END = "4"
        const val SLEEP_TYPE_NOTHING = 0
        const val SLEEP_TYPE_DEEP = 1
        const val SLEEP_TYPE_LIGHT = 2
        const val SLEEP_TYPE_AWAKE = 3

        // notification rows (positions in the shock list)
        const val NOTIFICATIONS_CALL = 0
        /**
         * The rows run 0..6 with no gap, so the disconnect reminder at 6 is the last of seven
         * rows.
         */
        const val NOTIFICATIONS_MISS_CALL = 1
        const val NOTIFICATIONS_SMS = 2
        const val NOTIFICATIONS_SOCIAL = 3
        const val NOTIFICATIONS_EMAIL = 4
        const val NOTIFICATIONS_CALENDAR = 5
        const val NOTIFICATIONS_BLE_DIS_REMINDER = 6

        // profile screens
        const val TYPE_MY_PROFILE_NAME = 0
        const val TYPE_MY_PROFILE_GENDER = 1
        const val TYPE_MY_PROFILE_BIRTHDAY = 2
        const val TYPE_MY_PROFILE_WEIGHT = 3
        const val TYPE_MY_PROFILE_HEIGHT = 4
        const val TYPE_MY_PROFILE_COUNTRY = 5

        // title bar right button
        const val TYPE_EDIT = 0
        const val TYPE_SAVE = 1

        // third-party sign-in
        const val TAG_FACEBOOK = "facebook"
        const val TAG_TWITTER = "twitter"
        const val TAG_GOOGLE = "google"
        const val TAG_WECHAT = "wechat"
        const val TAG_QQ = "qq"

        // counts and limits
        const val ADAPTER_UI_CUSTOM = 0
        const val REMINDER_MAX_COUNT = 10
        const val MAX_SMS_TEMPLATE_COUNT = 5
        const val MIN_SMS_TEMPLATE_COUNT = 1
        const val MAX_SMS_RECORD_COUNT = 100
        const val DEFAULT_LEADER_PAGE_INDEX = 1
        const val DEFAULT_LEADER_PAGE_COUNT = 50
        /**
         * The lowest weight in pounds, declared as a Float.
         */
        const val WEIGHT_LBS_MIN = 22f
    }
}
