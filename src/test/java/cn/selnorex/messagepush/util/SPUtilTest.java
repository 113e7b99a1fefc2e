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

    @Test
    @SuppressWarnings("deprecation")
    public void aChatMessageStaysOnThePhoneWhileTheSocialSwitchIsOff() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAppContext.INSTANCE.init(app, false);
        SpAppContext.INSTANCE.init(app, Collections.emptyMap(), Collections.singletonMap("social_switch", true));
        WatchStandIn watch = new WatchStandIn(MAC, "Watch-StandIn").start(app);
        MBluetooth.INSTANCE.connect(MAC);
        NotificationMonitorClientService client = Robolectric.setupService(NotificationMonitorClientService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NotificationMonitorClientService.class), client.onBind(null));
        NotificationReceiveService listener = Robolectric.setupService(NotificationReceiveService.class);
        listener.onBind(new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ZERO);

        SPManager.INSTANCE.setSPValue("social_switch", false);
        Notification n = new Notification.Builder(app, "chat").setContentTitle("Anna").setContentText("See you at 8").build();
        listener.onNotificationPosted(new StatusBarNotification("com.whatsapp", "com.whatsapp", 1, null, 1000, 0, n,
                Process.myUserHandle(), null, System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        assertEquals(0, watch.state.notifications.size());
    }
}
