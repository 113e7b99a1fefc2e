/*
 * Feeds StatusBarNotifications straight into NotificationReceiveService and checks the frames that
 * WatchStandIn records from MBluetooth. Virtual time on the main looper is moved on with idle so
 * that queued work runs. post also sleeps on the wall clock, because the per-app 100 ms drop is
 * measured there. The tests cover filtering of repeats and summaries, unknown packages, the unread
 * count and its reset after a removal, and the throttle itself.
 */
package cn.selnorex.messagepush.server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import cn.selnorex.bluetooth.BluetoothAppContext;
import cn.selnorex.bluetooth.implement.MBluetooth;
import cn.selnorex.bluetooth.util.ParseUtil;
import cn.selnorex.messagepush.PackageMap;
import cn.selnorex.messagepush.appparse.WhatsApp;
import cn.selnorex.messagepush.mode.NotificationRecord;
import cn.selnorex.messagepush.service.NotificationMonitorClientService;
import cn.selnorex.sp.SpAppContext;
import cn.selnorex.standin.WatchStandIn;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A notification posted on the phone travels listener -> client service -> NotificationManager -> watch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationReceiveServiceTest {
  static final String MAC = "C0:FF:EE:00:00:02";
  private Application app;
  private WatchStandIn watch;
  private NotificationReceiveService listener;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // the app's push state lives as long as its process; each test starts a fresh one
    for (NotificationRecord r : PackageMap.getMap().values()) {
      r.addTime = 0;
      r.removeTime = 0;
      r.notificationCount = 0;
    }
    // clearCRC empties what WhatsApp remembers of earlier messages, so text posted by an earlier
    // test is not taken for a repeat.
    WhatsApp.clearCRC();
    BluetoothAppContext.INSTANCE.init(app, false);
    SpAppContext.INSTANCE.init(app, Collections.emptyMap(), Collections.emptyMap());
    watch = new WatchStandIn(MAC, "Watch-StandIn").start(app);
    MBluetooth.INSTANCE.connect(MAC);
    // The client service is created by Robolectric and its binder is registered for its
    // ComponentName, so the listener's bind to NotificationMonitorClientService is answered with
    // this instance.
    NotificationMonitorClientService client = Robolectric.setupService(NotificationMonitorClientService.class);
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, NotificationMonitorClientService.class), client.onBind(null));
    listener = Robolectric.setupService(NotificationReceiveService.class);
    listener.onBind(new Intent());
    // Idling once lets the bind and the connect finish before a test posts anything.
    idle(0);
  }

  @After
  public void tearDown() {
    MBluetooth.INSTANCE.disconnectAll();
    idle(0);
  }

  private static void idle(long ms) {
    // Moves the main looper's clock forward by ms and runs whatever falls due; idle(0) runs only
    // what is already due.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  @SuppressWarnings("deprecation")
  private StatusBarNotification sbn(String pkg, String title, String text) {
    Notification n = new Notification.Builder(app, "chat").setContentTitle(title).setContentText(text).build();
    return new StatusBarNotification(pkg, pkg, 1, null, 1000, 0, n, Process.myUserHandle(), null, System.currentTimeMillis());
  }

  /** NotificationManager drops a post within 100 ms (wall clock) of the app's last one. */
  private void post(String pkg, String title, String text) {
    listener.onNotificationPosted(sbn(pkg, title, text));
    // The 600 ms of virtual time let the client service and NotificationManager finish sending;
    // the 150 ms of real sleep then put the next post from the same app past the 100 ms window.
    idle(600);
    try {
      Thread.sleep(150);
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }

  @Test
  public void aMessageReachesTheWatchOnceAndSummariesDoNot() {
    // Of these four posts only the first should reach the watch: the second repeats it, the third
    // is the app's summary line, and the last comes from a package the app does not handle.
    post("com.whatsapp", "Anna", "See you at 8");
    post("com.whatsapp", "Anna", "See you at 8"); // the app re-posts it
    post("com.whatsapp", "WhatsApp", "5 messages from 2 chats");
    post("com.example.unknown", "Game", "Play now");

    assertEquals(1, watch.state.notifications.size());
    byte[] p = watch.state.notifications.get(0);
    assertEquals(21, p[0]); // WhatsApp's type
    assertEquals(1, p[1]); // unread count
    // The frame holds the type at 0, the unread count at 1, the title length at 7 and the title
    // from 8; then comes a two-byte little-endian content length, then the content. A content
    // length of 300, for example, would be stored as the bytes 44 and 1.
    int titleLen = p[7];
    assertEquals("Anna", ParseUtil.unicodeToString(Arrays.copyOfRange(p, 8, 8 + titleLen)));
    int contentLen = (p[8 + titleLen] & 0xFF) | (p[9 + titleLen] & 0xFF) << 8;
    assertEquals("See you at 8",
        ParseUtil.unicodeToString(Arrays.copyOfRange(p, 10 + titleLen, 10 + titleLen + contentLen)));
  }

  @Test
  public void readingTheMessagesOnThePhoneStartsTheUnreadCountAgain() {
    post("com.whatsapp", "Anna", "One");
    post("com.whatsapp", "Anna", "Two");
    // The three frames carry counts 1, 2 and 1: One and Two count up, and the removal sets the
    // count back before the last post.
    listener.onNotificationRemoved(sbn("com.whatsapp", "Anna", "Two"));
    idle(600);
    post("com.whatsapp", "Anna", "Two"); // the same text again is new after the removal
    assertEquals(3, watch.state.notifications.size());
    assertEquals(2, watch.state.notifications.get(1)[1]);
    assertEquals(1, watch.state.notifications.get(2)[1]);
  }

  @Test
  public void aSecondPostFromTheSameAppWithin100msIsDropped() {
    listener.onNotificationPosted(sbn("com.whatsapp", "Anna", "One"));
    // No wall-clock pause separates the two posts, so Ben's arrives within 100 ms of Anna's and
    // only Anna's frame is sent.
    listener.onNotificationPosted(sbn("com.whatsapp", "Ben", "Two"));
    idle(600);
    assertEquals(1, watch.state.notifications.size());
  }

  @Test
  public void aTweetRemovedResetsTheCountOnlyAfterASecondWithoutANewOne() throws InterruptedException {
    post("com.twitter.android", "Ann", "One");
    // After a removal the count is reset only if no post follows within a second; idle(100) plus
    // the 600 ms inside post stays inside it, so Two is counted as 2.
    listener.onNotificationRemoved(sbn("com.twitter.android", "Ann", "One"));
    idle(100);
    post("com.twitter.android", "Ann", "Two"); // within the second: the count goes on
    Thread.sleep(400); // past the 500 ms between removals
    listener.onNotificationRemoved(sbn("com.twitter.android", "Ann", "Two"));
    // This time no post follows for 1100 ms of virtual time, so the reset happens and Three starts
    // again at 1.
    idle(1100);
    post("com.twitter.android", "Ann", "Three");
    assertEquals(3, watch.state.notifications.size());
    assertEquals(2, watch.state.notifications.get(1)[1]);
    assertEquals(1, watch.state.notifications.get(2)[1]);
  }
}
