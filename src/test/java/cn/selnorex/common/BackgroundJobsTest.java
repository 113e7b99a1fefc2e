/*
 * Starts the app with a signed-up account and a bound WatchStandIn linked over MBluetooth, then
 * checks the work the app does without the user. This covers notification forwarding to the watch,
 * the camera, find-phone and music keys, the NB cloud's polling service, the sync button's day
 * cache and the WeChat SDK's log-in answers. startBound sets up the server, watch, account and
 * binding in that order, lets a test finish pairing on the server, then launches and links.
 * Results arrive on other threads or through EventBus, so tests poll with waitFor while draining
 * the main looper. tearDown undoes the links, services and subscriptions a test may have left.
 */
package cn.selnorex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import cn.selnorex.bluetooth.implement.MBluetooth;
import cn.selnorex.common.view.manager.UIManager;
import cn.selnorex.common.wxapi.WXEntryActivity;
import cn.selnorex.easyiotservice.service.NBGlobalService;
import cn.selnorex.easyiotservice.service.NBSharedDataService;
import cn.selnorex.messagepush.server.NotificationReceiveService;
import cn.selnorex.messagepush.service.NotificationMonitorClientService;
import cn.selnorex.presenter.implement.PSP;
import cn.selnorex.presenter.implement.PServer;
import cn.selnorex.presenter.interfaces.PVServerCallback;
import cn.selnorex.server.ServerManager;
import cn.selnorex.server.StandInServer;
import cn.selnorex.server.mode.base.BaseResponse;
import cn.selnorex.standin.WatchStandIn;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import cn.selnorex.db.mode.GPSDB;
import cn.selnorex.db.mode.MoodDB;
import cn.selnorex.db.mode.SportCacheDB;
import cn.selnorex.presenter.util.TimeUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.litepal.LitePal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Background services and watch-initiated jobs, each with the app started from its launcher. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
  private static final String MAC = "C0:FF:EE:00:00:11";

  private final AppDriver driver = new AppDriver();
  private final Application app = RuntimeEnvironment.getApplication();
  private WatchStandIn watch;
  /**
   * Built by hand in the NB test; tearDown destroys it, since no controller keeps it.
   */
  private NBGlobalService nbService;

  @After
  public void tearDown() {
    // Lets work posted for the next 200 ms of looper time run before the activity is stopped.
    AppDriver.idleFor(Duration.ofMillis(200));
    driver.stop();
    if (nbService != null) nbService.onDestroy();
    EventBus.getDefault().unregister(this);
    MBluetooth.INSTANCE.disconnectAll();
    cn.selnorex.presenter.remotecontrol.RemoteControlManager.INSTANCE.unregister(); // as leaving the app does: the last song is forgotten
    AppDriver.idle();
  }

  /** Starts the app with a stored valid login and a bound watch of this type, linked to the stand-in. */
  private void startBound(String deviceType) throws Exception {
    startBound(deviceType, () -> true);
  }

  /**
   * The pairing step runs after the account and binding exist, so it can use the session token,
   * and before the launch, so the app starts against a server already paired. A false result fails
   * the test.
   */
  private void startBound(String deviceType, java.util.concurrent.Callable<Boolean> pairing) throws Exception {
    StandInServer.start();
    watch = new WatchStandIn(MAC, deviceType).start(app);
    watch.state.bound = true; // paired with this phone earlier
    AppDriver.signUp("bg");
    AppDriver.bindWatch(deviceType, deviceType + "0001", "1.0", MAC);
    assertTrue(pairing.call());
    driver.start();
    // Links to the watch after the launch, then drains the looper so the link's callbacks run.
    MBluetooth.INSTANCE.connect(MAC);
    AppDriver.idle();
  }

  /**
   * Polls for up to 40 s of wall time, draining the main looper every 20 ms so work handed back
   * from other threads runs. The final check reports what was awaited.
   */
  private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 40000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      AppDriver.idle();
      Thread.sleep(20);
    }
    assertTrue(what, done.getAsBoolean());
  }

  @Test
  public void aChatMessageReachesTheWatchAndTheListenerIsEnabledAgain() throws Exception {
    startBound("L38U");
    // Android binds the listener once notification access is granted; it binds its client service
    NotificationMonitorClientService client = Robolectric.setupService(NotificationMonitorClientService.class);
    // Binding to the client service's component returns this binder, so the listener reaches this
    // same client instance.
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, NotificationMonitorClientService.class), client.onBind(null));
    NotificationReceiveService listener = Robolectric.setupService(NotificationReceiveService.class);
    listener.onBind(new Intent());
    AppDriver.idle();

    Notification n = new Notification.Builder(app, "chat").setContentTitle("Anna").setContentText("Lunch?").build();
    // A posted chat notification with id 7 from another app's package, in the form the system
    // delivers it.
    listener.onNotificationPosted(new StatusBarNotification("com.whatsapp", "com.whatsapp", 7, null, 1000, 0, n,
        Process.myUserHandle(), null, System.currentTimeMillis()));
    // 600 ms of looper time lets posted and delayed work forward the notification; the watch must
    // record exactly one.
    AppDriver.idleFor(Duration.ofMillis(600));
    assertEquals(1, watch.state.notifications.size());

    // the listener was switched off: MainActivity's NotifyRunnable switches it on again
    ComponentName component = new ComponentName(app, NotificationReceiveService.class);
    app.getPackageManager().setComponentEnabledSetting(component,
        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    // 16 s of looper time gives the re-enabling check room to run. The component returns to its
    // default state, not to an explicitly enabled one.
    AppDriver.idleFor(Duration.ofSeconds(16));
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
        app.getPackageManager().getComponentEnabledSetting(component));
  }

  @Test
  public void theWatchTakesAPhotoFindsThePhoneAndWorksTheMusic() throws Exception {
    // This device type, unlike the L38U in the test below, acts on the watch's camera key.
    startBound("L38I_OEM1_Portronics");
    // the phone has a camera app and its storage
    Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // A default camera app is registered, so the capture intent resolves and the app can start it.
    android.content.pm.ResolveInfo camApp = new android.content.pm.ResolveInfo();
    camApp.activityInfo = new android.content.pm.ActivityInfo();
    camApp.activityInfo.packageName = "com.example.camera";
    camApp.activityInfo.name = "Camera";
    camApp.isDefault = true;
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(capture, camApp);

    org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    watch.takePhoto();
    AppDriver.idle();
    Intent started;
    // Other activities may have been started first; the loop drains them until it reaches the
    // capture intent or runs out.
    do {
      started = shadowOf(driver.activity()).getNextStartedActivity();
    } while (started != null && !MediaStore.ACTION_IMAGE_CAPTURE.equals(started.getAction()));
    assertTrue("the camera opens", started != null);
    // The first frame that WatchStandIn recorded under 0xEF is compared, byte for byte, in hex
    // form.
    assertEquals("6F EF 71 05 00 03 00 00 00 00 8F", WatchStandIn.hex(watch.received(0xEF).get(0)));

    watch.findPhone();
    AppDriver.idle();
    // findPhone's answer is the second frame recorded under the same key.
    assertEquals("6F EF 71 05 00 02 00 00 00 00 8F", WatchStandIn.hex(watch.received(0xEF).get(1)));

    watch.musicKey(1);
    watch.musicKey(3);
    watch.musicKey(4);
    AppDriver.idle();
    AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    // Robolectric records the media keys the app dispatches through AudioManager; the first and
    // third are checked.
    List<KeyEvent> keys = shadowOf(audio).getDispatchedMediaKeyEvents();
    assertEquals(KeyEvent.KEYCODE_MEDIA_PAUSE, keys.get(0).getKeyCode());
    assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, keys.get(2).getKeyCode());
    assertEquals("6F D0 71 01 00 FF 8F", WatchStandIn.hex(watch.received(0xD0).get(0))); // no song known
  }

  @Test
  public void theWatchPlaysGoesBackAndHearsTheNameOfTheSongPlaying() throws Exception {
    startBound("L38I_OEM1_Portronics");
    // a player on the phone plays "Hi"
    android.media.session.MediaController player = new android.media.session.MediaSession(app, "player").getController();
    shadowOf(player).setMetadata(new android.media.MediaMetadata.Builder()
        .putString(android.media.MediaMetadata.METADATA_KEY_TITLE, "Hi").build());
    shadowOf((android.media.session.MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(player);
    AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    shadowOf(audio).setIsMusicActive(true);

    watch.musicKey(0);
    watch.musicKey(2);
    watch.musicKey(4);
    AppDriver.idle();
    List<KeyEvent> keys = shadowOf(audio).getDispatchedMediaKeyEvents();
    assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY, keys.get(0).getKeyCode());
    assertEquals(KeyEvent.KEYCODE_MEDIA_PREVIOUS, keys.get(2).getKeyCode());
    assertEquals("6F D0 71 03 00 00 48 69 8F", WatchStandIn.hex(watch.received(0xD0).get(0))); // playing, "Hi"
  }

  @Test
  public void anotherWatchTypesCameraKeyIsNotTheRemoteControls() throws Exception {
    startBound("L38U");
    watch.takePhoto();
    AppDriver.idle();
    // No frame arrives under 0xEF, so this type's camera key starts no camera flow.
    assertEquals(0, watch.received(0xEF).size());
  }

  @Test
  public void theNBWatchRegistersSyncsAndUploadsItsReadingsThroughTheNBCloud() throws Exception {
    java.lang.reflect.Field single = NBSharedDataService.class.getDeclaredField("service");
    single.setAccessible(true);
    single.set(null, null); // one process per test here: an earlier test's instance holds its context
    // The two server calls run in order, and && skips the upload unless registration returned code
    // 0.
    startBound("WNB11-A", () -> {
      // the bind flow registered the watch with the NB cloud, which pairs it with the account;
      // the watch has uploaded today's steps
      String token = PSP.INSTANCE.getToken();
      String now = TimeUtil.timeStampToString(System.currentTimeMillis() / 1000, -1);
      return nb(token, "nb/device/register", "devSerial", "860000000000011", "name", "WNB11-A0001", "deviceType", "WNB11-A")
          && nb(token, "data/sport/upload", "details", List.of(map("watchId", "WNB11-A0001", "countDate", now,
              "sportType", 0, "step", 4321, "distance", 3000, "calories", 120, "sportTime", 1800)));
    });
    // Registered after the launch, so codes holds only the codes posted from here on.
    EventBus.getDefault().register(this);
    // Android creates the services the app asked for
    for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
      if (i.getComponent().getClassName().equals(NBGlobalService.class.getName())) {
        nbService = Robolectric.buildService(NBGlobalService.class, i).create().startCommand(0, 1).get();
      }
    }
    assertTrue("NBGlobalService started", nbService != null);

    // the first poll: connect mode, registration (WelcomeActivity cleared it), the full sync
    waitFor("registered and synced", () -> codes.containsAll(List.of(111, 6, 106)));
    assertTrue(NBSharedDataService.getInstance(app).isDeviceRegisterSuccess());
    // The steps uploaded for the watch before launch came down into the first cached day row.
    assertEquals(4321, LitePal.findAll(SportCacheDB.class).get(0).getStep());

    // readings the watch left on the phone go up with the next poll
    MoodDB mood = new MoodDB();
    mood.setTimeStamp(System.currentTimeMillis() / 1000);
    mood.setHrv(55);
    mood.save();
    GPSDB gps = new GPSDB();
    gps.setTimeStamp(System.currentTimeMillis() / 1000);
    gps.setLatitude(22.5);
    gps.setLongitude(114.1);
    gps.save();
    // 61 s of looper time, just over a minute, lets the next poll run.
    AppDriver.idleFor(Duration.ofSeconds(61));
    waitFor("HRV and GPS uploaded", () -> codes.containsAll(List.of(90, 109)));
    // the weather the home screen fetched after the watch's sync went up for the watch
    waitFor("weather sent through the NB cloud", () -> NBSharedDataService.getInstance(app).getLastSendWeatherTime() > 0);
  }

  /**
   * EventBus delivers on the posting thread by default, which may be the service's, while waitFor
   * reads on the test thread, so the list is copy-on-write.
   */
  private final List<Integer> codes = new java.util.concurrent.CopyOnWriteArrayList<>();

  @Subscribe
  public void onNBCode(Integer code) {
    codes.add(code);
  }

  /**
   * Pairs up alternating keys and values. An odd count throws ArrayIndexOutOfBoundsException, and
   * a key that is not a String throws ClassCastException.
   */
  private static Map<String, Object> map(Object... kv) {
    Map<String, Object> m = new HashMap<>();
    for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
    return m;
  }

  private static boolean nb(String token, String path, Object... kv) throws Exception {
    // True only when the server's JSON answer has code 0; a missing body fails with a
    // NullPointerException.
    return ServerManager.INSTANCE.getUrlService().nbCall(path, token, map(kv)).execute().body().get("code").getAsInt() == 0;
  }

  @Test
  public void theSyncButtonFetchesAW06SWatchsStepsIntoTheDayCache() throws Exception {
    startBound("W06S");
    watch.state.setText(0x34, "W06S");
    watch.state.seedSport(AppDriver.today(600), 3000, 120000, 2100, 25);
    // Seeded as well, so the sync runs on through the sleep records before it finishes.
    watch.state.seedSleep(AppDriver.today(600) - 9 * 3600, AppDriver.today(600) - 2 * 3600, 120, 240, 20); // sleep records: read last
    AppDriver.idle();
    assertEquals("ACTIVITY", UIManager.INSTANCE.getCurrentUI().getID());

    driver.activity().findViewById(R.id.iv_title_sync).performClick();
    // Cached days are keyed by their day-start timestamp, passed to LitePal as a string.
    String today = String.valueOf(TimeUtil.INSTANCE.getDayStartTimeStampNew(java.util.Calendar.getInstance()));
    // The sync-finished toast marks the end of the sync.
    waitFor("the sync finished", () -> app.getString(R.string.s_sync_finish).equals(ShadowToast.getTextOfLatestToast()));
    // findFirst gives null when no row for today exists, which then fails at getStep.
    SportCacheDB day = LitePal.where("timeStamp = ?", today).findFirst(SportCacheDB.class);
    assertEquals(3000, day.getStep());
    assertEquals(120000, day.getCalories());
  }

  @Test
  public void aCancelledWeChatLoginIsToldOnTheLoginScreen() throws Exception {
    // Only the server is started: with no account, the app opens on the log-in screen.
    StandInServer.start();
    driver.start();
    assertEquals("LOGIN", UIManager.INSTANCE.getCurrentUI().getID());

    // WeChat hands its answer to the app's WXEntryActivity
    SendAuth.Resp resp = new SendAuth.Resp();
    resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
    WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp)).setup().get();
    AppDriver.idle();

    // The entry activity closes itself after handling the answer, and the cancel shows as a toast.
    assertTrue(entry.isFinishing());
    assertEquals(app.getString(R.string.s_login_wechat_cancel), ShadowToast.getTextOfLatestToast());
  }

  /** The intent WeChat starts WXEntryActivity with to hand it this answer. */
  private Intent fromWeChat(SendAuth.Resp resp) {
    // The answer's fields go into the bundle through the SDK's own toBundle. The extras below
    // carry the command type, the SDK version, the sender package, and a checksum that the SDK
    // computes from that same version and package.
    Bundle b = new Bundle();
    resp.toBundle(b);
    return new Intent(app, WXEntryActivity.class).putExtras(b)
        .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH)
        .putExtra("_mmessage_sdkVersion", 0x27000D00)
        .putExtra("_mmessage_appPackage", "com.tencent.mm")
        .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, 0x27000D00, "com.tencent.mm"));
  }

  /**
   * Filled through EventBus; the test that reads it registers before building the activity.
   */
  private final List<cn.selnorex.common.bean.WXLoginResult> wxResults = new java.util.concurrent.CopyOnWriteArrayList<>();

  @Subscribe
  public void onWXLogin(cn.selnorex.common.bean.WXLoginResult result) {
    wxResults.add(result);
  }

  @Test
  public void aWeChatSignInBecomesTheCodeTheLoginScreenExchanges() {
    // Registered before the activity is built, since the result is checked right after setup
    // without draining the looper.
    EventBus.getDefault().register(this);
    SendAuth.Resp resp = new SendAuth.Resp();
    resp.errCode = BaseResp.ErrCode.ERR_OK;
    resp.code = "wx-code-7";
    WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp)).setup().get();

    assertTrue(entry.isFinishing());
    // Exactly one result, carrying the answer's errCode and code unchanged, with the success
    // message.
    assertEquals(1, wxResults.size());
    assertEquals(0, wxResults.get(0).getWxEntry().getErrCode());
    assertEquals("wx-code-7", wxResults.get(0).getWxEntry().getCode());
    assertEquals(app.getString(R.string.s_login_wechat_succeeded), wxResults.get(0).getMsg());
  }

}
