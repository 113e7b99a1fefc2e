/*
 * Tells which watch notification type and parser note belong to an Android package name, from a
 * fixed table keyed by the exact package string. A package that is not listed has no entry, so a
 * lookup gives null. Several packages share one type, so the type alone does not tell which app
 * sent a notification, and a null note marks an app with no parser name.
 */
package cn.selnorex.messagepush

import cn.selnorex.messagepush.mode.NotificationRecord

/**
 * The apps whose notifications go to the watch: package -> watch notification type and the
 * parser note NotificationManager filters with. Types: 3 email, 4 calendar, 7-21 social apps,
 * 14/57 mail apps with their own counter, 23 and up other apps.
 */
object PackageMap {
    /**
     * by lazy builds the table on first access; Kotlin's default synchronized mode gives
     * concurrent first callers one single instance.
     */
    private val records: HashMap<String, NotificationRecord> by lazy {
        hashMapOf(
                "com.tencent.mm" to NotificationRecord(7, "TYPE_NOTE_WECHAT"),
                "com.tencent.mobileqq" to NotificationRecord(8, "TYPE_NOTE_SOCIAL_QQ"),
                "com.facebook.katana" to NotificationRecord(9, "TYPE_NOTE_SOCIAL_FACEBOOK"),
                "com.facebook.orca" to NotificationRecord(10, "TYPE_NOTE_SOCIAL_FACEBOOK_MESSENGER"),
                "com.twitter.android" to NotificationRecord(11, "TYPE_NOTE_SOCIAL_TWITTER"),
                "jp.naver.line.android" to NotificationRecord(12, "TYPE_NOTE_SOCIAL_LINE"),
                "com.kakao.talk" to NotificationRecord(13, "TYPE_NOTE_KAKAO_TALK"),
                "com.google.android.gm" to NotificationRecord(14, "TYPE_NOTE_EMAIL_GMAIL"),
                "com.linkedin.android" to NotificationRecord(15, "TYPE_NOTE_SOCIAL_LINKEDIN"),
                "com.viber.voip" to NotificationRecord(16, "TYPE_NOTE_SOCIAL_VIBER"),
                "com.instagram.android" to NotificationRecord(17, null),
                "com.snapchat.android" to NotificationRecord(18, null),
                "org.telegram.messenger" to NotificationRecord(19, null),
                "com.whatsapp" to NotificationRecord(21, "TYPE_NOTE_SOCIAL_WHATS_APP"),
                "com.skype.raider" to NotificationRecord(21, "TYPE_NOTE_SOCIAL_SKYPE"),
                "com.microsoft.office.outlook" to NotificationRecord(57, "TYPE_NOTE_EMAIL_OUTLOOK_EX"),
                "com.outlook.Z7" to NotificationRecord(3, "TYPE_NOTE_EMAIL_OUTLOOK"),
                "com.google.android.apps.inbox" to NotificationRecord(3, "TYPE_NOTE_EMAIL_GOOGLE_INBOX"),
                "com.tencent.androidqqmail" to NotificationRecord(3, "TYPE_NOTE_EMAIL_QQ"),
                "com.htc.android.mail" to NotificationRecord(3, "TYPE_NOTE_EMAIL_HTC"),
                "com.android.email" to NotificationRecord(3, null),
                "com.google.android.calendar" to NotificationRecord(4, "TYPE_NOTE_CALENDAR"),
                "com.android.calendar" to NotificationRecord(4, "TYPE_NOTE_CALENDAR"),
                "com.google.android.apps.maps" to NotificationRecord(23, "TYPE_NOTE_GOOGLE_MAP")
        )
    }

    @JvmStatic
    fun getMap(): HashMap<String, NotificationRecord> = records
}
