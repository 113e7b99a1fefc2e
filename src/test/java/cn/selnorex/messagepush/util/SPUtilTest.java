/*
 * Checks that the switches SPManager keeps decide which notifications NotificationManager passes
 * on to WatchStandIn. startWithSwitchOff wires the same path as the app uses, from
 * NotificationReceiveService through NotificationMonitorClientService to MBluetooth, and then
 * turns one switch off. post feeds in one notification and idles the main looper. Each test counts
 * the frames the watch received to see whether a post went through.
 */
package cn.selnorex.messagepush.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.selnorex.bluetooth.BluetoothAppContext;
import cn.selnorex.bluetooth.implement.MBluetooth;
import cn.selnorex.messagepush.server.NotificationReceiveService;
import cn.selnorex.messagepush.service.NotificationMonitorClientService;
import cn.selnorex.sp.SPManager;
import cn.selnorex.sp.SpAppContext;
import cn.selnorex.standin.WatchStandIn;

/** The social-push switch kept in the preferences gates what NotificationManager sends to the watch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SPUtilTest {
    private static final String MAC = "C0:FF:EE:00:00:03";

    @After
    public void tearDown() {
        MBluetooth.INSTANCE.disconnectAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ZERO);
    }

    private WatchStandIn watch;
    private NotificationReceiveService listener;

    /** The watch linked, the listener bound to its client service, and this switch turned off. */
    private void startWithSwitchOff(String switchKey) {
        // the push state lives as long as the process; a test before may have posted just now
        for (cn.selnorex.messagepush.mode.NotificationRecord r : cn.selnorex.messagepush.PackageMap.getMap().values()) {
            r.addTime = 0;
        }
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAppContext.INSTANCE.init(app, false);
        // social_switch is given a default of true, so unless a test turns it off, chat messages
        // go through and can serve as control posts.
        SpAppContext.INSTANCE.init(app, Collections.emptyMap(), Collections.singletonMap("social_switch", true));
        watch = new WatchStandIn(MAC, "Watch-StandIn").start(app);
        MBluetooth.INSTANCE.connect(MAC);
        NotificationMonitorClientService client = Robolectric.setupService(NotificationMonitorClientService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NotificationMonitorClientService.class), client.onBind(null));
        listener = Robolectric.setupService(NotificationReceiveService.class);
        listener.onBind(new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ZERO);
        // The switch is written after the bind has settled, so it only takes effect when it is
        // read as a notification arrives.
        SPManager.INSTANCE.setSPValue(switchKey, false);
    }

    @SuppressWarnings("deprecation")
    private void post(String pkg, String text) {
        Application app = RuntimeEnvironment.getApplication();
        Notification n = new Notification.Builder(app, "chat").setContentTitle("Anna").setContentText(text).build();
        listener.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 1000, 0, n,
                Process.myUserHandle(), null, System.currentTimeMillis()));
        // 600 ms of virtual time let the client service and NotificationManager finish before the
        // caller counts frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void aChatMessageStaysOnThePhoneWhileTheSocialSwitchIsOff() {
        startWithSwitchOff("social_switch");
        post("com.whatsapp", "See you at 8");
        assertEquals(0, watch.state.notifications.size());
    }

    @Test
    public void aMailStaysOnThePhoneWhileTheEmailSwitchIsOffButAChatStillGoes() {
        startWithSwitchOff("email_switch");
        // System.nanoTime() makes every text new, so a message seen by an earlier test cannot be
        // filtered as a repeat, and only the switch decides.
        post("com.google.android.gm", "Invoice " + System.nanoTime());
        assertEquals(0, watch.state.notifications.size());
        // The chat post comes straight after the mail and still goes through, which shows that
        // only the email switch was off and that the 100 ms drop is kept per app.
        post("com.whatsapp", "Lunch " + System.nanoTime());
        assertEquals(1, watch.state.notifications.size());
    }

    @Test
    public void aCalendarReminderGoesOnlyWhileTheCalendarSwitchIsOn() {
        startWithSwitchOff("calendar_switch");
        post("com.google.android.calendar", "Dentist 10:00");
        assertEquals(0, watch.state.notifications.size());
        // Turning the switch back on takes effect for the very next post, with no restart of the
        // services.
        SPManager.INSTANCE.setSPValue("calendar_switch", true);
        post("com.google.android.calendar", "Dentist 10:00");
        assertEquals(1, watch.state.notifications.size());
    }
}
