package cn.selnorex.messagepush.manager;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.selnorex.messagepush.MessagePush;
import cn.selnorex.messagepush.PackageMap;
import cn.selnorex.messagepush.appparse.Calendar;
import cn.selnorex.messagepush.appparse.Facebook;
import cn.selnorex.messagepush.appparse.FacebookMessenger;
import cn.selnorex.messagepush.appparse.GMail;
import cn.selnorex.messagepush.appparse.GoogleInBox;
import cn.selnorex.messagepush.appparse.GoogleMap;
import cn.selnorex.messagepush.appparse.HTCEmail;
import cn.selnorex.messagepush.appparse.KakaoTalk;
import cn.selnorex.messagepush.appparse.Linkedin;
import cn.selnorex.messagepush.appparse.Outlook;
import cn.selnorex.messagepush.appparse.OutlookEx;
import cn.selnorex.messagepush.appparse.QQ;
import cn.selnorex.messagepush.appparse.QQEmail;
import cn.selnorex.messagepush.appparse.Skype;
import cn.selnorex.messagepush.appparse.Twitter;
import cn.selnorex.messagepush.appparse.Viber;
import cn.selnorex.messagepush.appparse.WeChat;
import cn.selnorex.messagepush.appparse.WhatsApp;
import cn.selnorex.messagepush.mode.NotificationInfo;
import cn.selnorex.messagepush.mode.NotificationRecord;
import cn.selnorex.messagepush.mode.Notifications;
import cn.selnorex.messagepush.mode.NotifyEventBusMsg;
import cn.selnorex.messagepush.util.LogUtil;
import cn.selnorex.messagepush.util.SPUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Singleton holding push counters. emailCount and calendarCount are static, so every package whose
 * record has type 3 shares one email counter, and every type-4 package shares one calendar
 * counter.
 */
public enum NotificationManager {
    INSTANCE;
    private static final String TAG = "NotificationManager";
    // email Count
    private static int emailCount;
    private static int calendarCount;

    /**
     * This is the one record that removeMsgCountRunnable will reset. A later type-11 removal
     * replaces it before the runnable runs, so only the latest record gets zeroed.
     */
    NotificationRecord removeNotifications;
    Runnable removeMsgCountRunnable = new Runnable() {
        @Override
        public void run() {
            if (removeNotifications != null) {
                LogUtil.i("NotificationReceiveService", "社交清零...");
                removeNotifications.notificationCount = 0;
            }
        }
    };

    /**
     * 处理通知被移除的事件
     */
    public void removeNotification(Handler handler, String packageName) {

        // Posted before the lookup and the debounce, so subscribers hear of every removal. This
        // includes packages not in PackageMap and removals that the 500 ms check drops.
        EventBus.getDefault().post(new NotifyEventBusMsg("cn.selnorex.notify.remove", packageName));

        NotificationRecord pkgRecord = PackageMap.getMap().get(packageName);
        if (pkgRecord != null) {

            // 防抖动(同一系列通知,消失事件间隔500ms内不进入，避免多次减数)
            if (Math.abs(System.currentTimeMillis() - pkgRecord.removeTime) <= 500) {
                return;
            }

            switch (pkgRecord.notificationType) {

                // For these types a single removal clears the whole per-record count instead of
                // decrementing it.
                case 2:
                case 7:
                case 8:
                case 9:
                case 10:
                case 12:
                case 13:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                case 47:
                case 58:
                case 59:
                case 60:
                case 61:
                case 62:
                case 63:
                case 64:
                case 65:
                case 66:
                case 67:
                case 68:
                case 69:
                case 70:
                case 71:
                case 72:
                case 73:
                case 74:
                case 75:
                case 76:
                case 77:
                case 78:
                case 79:
                case 80:
                    pkgRecord.notificationCount = 0;
                    break;

                // This clears the stored CRCs of all four parsers, whichever of these packages was
                // removed.
                case 14:
                case 21:
                case 57:
                    // 重置各解析器记录的CRC
                    OutlookEx.clearCRC();
                    GMail.clearCRC();
                    Skype.clearCRC();
                    WhatsApp.clearCRC();
                    pkgRecord.notificationCount = 0;
                    break;

                // The shared counter goes down by one and is clamped at zero, so extra removals
                // never push it negative.
                case 4:
                    calendarCount--;
                    calendarCount = (calendarCount < 0) ? 0 : calendarCount;
                    break;
                case 3:
                    emailCount--;
                    emailCount = (emailCount < 0) ? 0 : emailCount;
                    break;
                // The reset of type 11 waits 1000 ms. Any notification that reaches
                // parseNotification within that second cancels it, and the count keeps growing.
                case 11:
                    removeNotifications = pkgRecord;
                    handler.postDelayed(removeMsgCountRunnable, 1000l);
                    break;
                default:
                    break;
            }

            // Stamped after the switch for every mapped package, including types the default case
            // ignores. This starts the next 500 ms window.
            pkgRecord.removeTime = System.currentTimeMillis();
        }
    }

    /**
     * 应用收到的通知
     */
    public void parseNotification(Handler handler, Notifications notifications, boolean isUseless) {
        LogUtil.i(TAG, "parseNotification 执行");
        // Cancels a pending type-11 reset no matter which package this notification comes from.
        handler.removeCallbacks(removeMsgCountRunnable);

        NotificationRecord notificationRecord = PackageMap.getMap().get(notifications.packageName);

        if (TextUtils.isEmpty(notifications.content) && TextUtils.isEmpty(notifications.text)) {
            return;// 没有具体内容,不处理
        }

        if (notificationRecord == null) {
            return;
        }

        // 100 ms debounce against the last accepted notification of this package. Inside the
        // window only QQ email and Facebook Messenger are parsed. addTime is not refreshed here,
        // so the window keeps running from the earlier accepted notification.
        if (Math.abs(System.currentTimeMillis() - notificationRecord.addTime) <= 100) {// 防抖动(和上一条通知间隔过短)
            if (notificationRecord.note == "TYPE_NOTE_EMAIL_QQ") {
                LogUtil.i(TAG, "notificationRecord.note:" + notificationRecord.note);
                // QQ邮件
                if (hasParseResult(notifications, notificationRecord)) {// 使用解析的结果内容过滤(实际推送的内容)
                    sendMessageByType(notifications, notificationRecord, isUseless);// 发送消息
                }


            } else if (notificationRecord.note == "TYPE_NOTE_SOCIAL_FACEBOOK_MESSENGER") {
                LogUtil.i(TAG, "notificationRecord.note:" + notificationRecord.note);
                // facebook信使,间隔过短也参与
                if (hasParseResult(notifications, notificationRecord)) {// 使用解析的结果内容过滤(实际推送的内容)
                    sendMessageByType(notifications, notificationRecord, isUseless);// 发送消息
                }
            } else {
                LogUtil.e(TAG, "本条通知不推送(和上一条的通知间隔少于100ms)");
            }

        } else {
            // Stamped before parsing on purpose. Several parser cases then overwrite addTime with
            // 0. If this line ran after hasParseResult, those resets would be lost.
            notificationRecord.addTime = System.currentTimeMillis();

            // 使用解析的结果内容过滤(实际推送的内容)
            LogUtil.i(TAG, "notificationRecord.note:" + notificationRecord.note);
            if (hasParseResult(notifications, notificationRecord))
                sendMessageByType(notifications, notificationRecord, isUseless);// 发送消息

        }
    }


    /**
     * 复杂过滤(使用最终显示的通知内容过滤)
     *
     * @return 是否需要推送
     */
    private boolean hasParseResult(Notifications mNotifications, NotificationRecord notificationRecord) {

        if (notificationRecord == null) {
            new Throwable("notifications and notificationRecord can't null");
            return false;// 记录为null,不处理
        }
        // A record without a note skips filtering and is always sent.
        if (notificationRecord.note == null) {// 无需过滤,直接放行
            return true;
        }

        boolean result = false;// 是否要发送通知的结果
        // 区分不同应用进入不同的分析过滤模式
        switch (notificationRecord.note) {

            case "TYPE_NOTE_SOCIAL_FACEBOOK_MESSENGER":
                // facebook信使
                LogUtil.i(TAG, "Facebook Messenger过滤");
                result = FacebookMessenger.parse(mNotifications);
                break;
            case "TYPE_NOTE_KAKAO_TALK":
                LogUtil.i(TAG, "KakaoTalk过滤");
                result = KakaoTalk.parse(mNotifications);
                break;
            // result stays false, so GoogleMap notifications are parsed but never pushed.
            case "TYPE_NOTE_GOOGLE_MAP":
                LogUtil.i("NotificationReceiveService", "GoogleMap过滤");
                // 解析结果不使用,不推送
                GoogleMap.parse(mNotifications);
                break;
            case "TYPE_NOTE_SOCIAL_LINKEDIN":
                LogUtil.i(TAG, "Linkedin过滤");
                result = Linkedin.parse(mNotifications);
                break;
            case "TYPE_NOTE_CALENDAR":
                LogUtil.i(TAG, "Calendar过滤");
                result = Calendar.parse(mNotifications);
                // Setting addTime to 0 makes now minus addTime far larger than 100, so the next
                // notification from this package always passes the debounce.
                notificationRecord.addTime = 0;// 解除需要多条的限制，不再防抖动
                break;
            case "TYPE_NOTE_EMAIL_GOOGLE_INBOX":
                LogUtil.i(TAG, "Google Inbox过滤");
                notificationRecord.addTime = 0;// 解除需要多条的限制，不再防抖动
                result = GoogleInBox.parse(mNotifications);
                break;
            case "TYPE_NOTE_SOCIAL_SKYPE":
                LogUtil.i(TAG, "Skype过滤");
                result = Skype.parse(mNotifications);
                break;
            case "TYPE_NOTE_SOCIAL_FACEBOOK":
                LogUtil.i(TAG, "Facebook过滤");
                result = Facebook.parse(mNotifications);
                break;
            case "TYPE_NOTE_SOCIAL_WHATS_APP":
                LogUtil.i(TAG, "WhatsApp过滤");
                result = WhatsApp.parse(mNotifications);
                break;
            case "TYPE_NOTE_SOCIAL_LINE":
                LogUtil.i(TAG, "Line过滤");
                // Line is always pushed. The debounce is lifted only when both content and name
                // are empty.
                if (TextUtils.isEmpty(mNotifications.content) && TextUtils.isEmpty(mNotifications.name)) {
                    notificationRecord.addTime = 0;// 通知内容为空时,解除防抖动限制
                }
                result = true;
                break;
            case "TYPE_NOTE_WECHAT":
                LogUtil.i(TAG, "微信过滤");
                result = WeChat.parse(mNotifications);
                break;
            case "TYPE_NOTE_SOCIAL_VIBER":
                LogUtil.i(TAG, "Viber过滤");
                notificationRecord.addTime = 0;// 解除需要多条才发的限制
                result = Viber.parse(mNotifications);
                break;
            case "TYPE_NOTE_SOCIAL_TWITTER":
                LogUtil.i(TAG, "Twitter过滤");
                result = Twitter.parse(mNotifications);
                Log.e(TAG, "解析结果:"+result);
                break;
            case "TYPE_NOTE_SOCIAL_QQ":
                LogUtil.i(TAG, "QQ过滤");
                result = QQ.parse(mNotifications);
                break;
            case "TYPE_NOTE_EMAIL_QQ":
                LogUtil.i(TAG, "QQ邮件过滤");
                result = QQEmail.parse(mNotifications);
                break;

            case "TYPE_NOTE_EMAIL_OUTLOOK_EX":
                LogUtil.i(TAG, "OutlookEx Ex过滤");
                notificationRecord.addTime = 0;// 解除需要多条的限制，不再防抖动
                result = OutlookEx.parse(mNotifications);
                break;
            case "TYPE_NOTE_EMAIL_GMAIL":
                LogUtil.i(TAG, "Gmail过滤(邮件开关:" + SPUtil.INSTANCE.getEmailSwitch() + ")");
                notificationRecord.addTime = 0;// 解除需要多条的限制，不再防抖动
                // Both the Gmail parse and the email switch must be true. If either is false,
                // result stays false.
                if (GMail.parse(mNotifications) && SPUtil.INSTANCE.getEmailSwitch())
                    result = true;
                break;
            case "TYPE_NOTE_EMAIL_HTC":
                LogUtil.i(TAG, "HTC Email过滤");
                result = HTCEmail.parse(mNotifications);
                break;
            case "TYPE_NOTE_EMAIL_OUTLOOK":
                LogUtil.i(TAG, "Outlook过滤");
                notificationRecord.addTime = 0;// 解除需要多条的限制，不再防抖动
                result = Outlook.parse(mNotifications);
                break;

            // Notes not listed here are not filtered.
            default:
                // 其他应用直接放行
                result = true;
                break;
        }
        // hasParseResult returns early for a null record, so notificationRecord is always non-null
        // when this line runs.
        LogUtil.e(TAG, "result: " + result + ",notifications: "
                + mNotifications.toString() + "\nnotificationRecord.notificationType: " + notificationRecord.notificationType);
        return result;
    }

    private void sendMessageByType(Notifications notifications, NotificationRecord notificationRecord, boolean isUseless) {

        if (notificationRecord == null || notifications == null) {
            new Throwable("notifications and notificationRecord can't null");
        }

        switch (notificationRecord.notificationType) {

            // These types drop useless items such as download progress. Otherwise there is
            // deliberately no break: control falls into the social branch below and is sent as a
            // social message.
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 47:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:

                LogUtil.i(TAG, "其他应用推送:"
                        + (isUseless ? "是无用信息(如下载中),不用推送" : "不是无用信息,推送"));
                // 是无用的信息(如下载进度),不发送
                if (isUseless) return;
                // 否则按社交消息发送

            case 2:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 38:
            case 80:
            case 84:
                // content must be non-empty even when text is what gets sent. The count is raised
                // before sending, so the first push of a record carries 1.
                if(!TextUtils.isEmpty(notifications.content) && SPUtil.INSTANCE.getSocialSwitch()) {
                    LogUtil.i(TAG, "发送社交");
                    LogUtil.i(TAG, ">>" + notifications.toString());
                    notificationRecord.notificationCount++;
                    // text takes priority as the message body. content is used only when text is
                    // empty.
                    String messageBody = notifications.text;
                    if (TextUtils.isEmpty(notifications.text)) {
                        messageBody = notifications.content;
                    }
                    MessagePush.INSTANCE.sendSocial(new NotificationInfo(notifications.title,
                            messageBody,
                            notifications.timeStamp,
                            notificationRecord.notificationType,
                            notificationRecord.notificationCount,
                            0xff, false));
                } else {
                    LogUtil.i(TAG, "社交：内容为空,不推送" + " SPUtil.INSTANCE.getSocialSwitch(): " + SPUtil.INSTANCE.getSocialSwitch());
                }
                break;

            // There is no content check for type 3. The shared emailCount is clamped at zero
            // first, because removals may have decremented it.
            case 3:

                Log.e(TAG, "邮件开关："+ SPUtil.INSTANCE.getEmailSwitch() );
                if (SPUtil.INSTANCE.getEmailSwitch()) {
                    LogUtil.i(TAG, "发送邮件");
                    emailCount = emailCount < 0 ? 0 : emailCount;
                    emailCount++;
                    MessagePush.INSTANCE.sendEmail(new NotificationInfo(notifications.title,
                            notifications.content,
                            notifications.timeStamp,
                            notificationRecord.notificationType,
                            emailCount,
                            0xff, false));
                }
                    break;
            // 14 and 57 go out as email but count per record. Their counts are reset by removals
            // of types 14, 21 and 57.
            case 14:
            case 57:
                    if (TextUtils.isEmpty(notifications.content)) {
                        LogUtil.i(TAG, "社交：内容为空,不推送");
                        break;
                    }
                    if (SPUtil.INSTANCE.getEmailSwitch()) {
                        LogUtil.i(TAG, "发送邮件");
                        LogUtil.e(TAG, ">>" + notifications.toString());
                        notificationRecord.notificationCount++;
                        MessagePush.INSTANCE.sendEmail(new NotificationInfo(notifications.title,
                                notifications.content,
                                notifications.timeStamp,
                                notificationRecord.notificationType,
                                notificationRecord.notificationCount,
                                0xff, false));
                    }
                    break;
            // The calendar uses the shared calendarCount, clamped and then raised just like
            // emailCount.
            case 4:
                    if (SPUtil.INSTANCE.getCalendarSwitch()) {
                        LogUtil.i(TAG, "发送日历");
                        calendarCount = calendarCount < 0 ? 0 : calendarCount;
                        calendarCount++;
                        MessagePush.INSTANCE.sendCalendar(new NotificationInfo(notifications.title,
                                notifications.content,
                                notifications.timeStamp,
                                notificationRecord.notificationType,
                                calendarCount,
                                0xff, false));
                    }
                    break;
            // Types not listed, such as 28, are never pushed, even though removeNotification
            // resets their count.
            default:
                    break;
        }
    }

}
