package cn.selnorex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import cn.selnorex.bluetooth.implement.MBluetooth;
import cn.selnorex.common.device.CustomConfig;
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil;
import cn.selnorex.common.view.manager.UIManager;
import cn.selnorex.common.view.ui.setting.SettingConnectQRCodePairNewUI;
import cn.selnorex.presenter.implement.PSP;
import cn.selnorex.presenter.implement.PServer;
import cn.selnorex.presenter.interfaces.PVServerCallback;
import cn.selnorex.server.StandInServer;
import cn.selnorex.standin.WatchStandIn;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Binding a watch from the app's start, and the rules the bind flow rests on. */
@RunWith(RobolectricTestRunner.class)
public class PairingAndHomeTest {
  private static final String MAC = "C0:FF:EE:00:00:08";
  private final AppDriver driver = new AppDriver();
  private WatchStandIn watch;

  @Before
  public void setUp() throws Exception {
    // links an earlier test left open (MBluetooth is a process-wide object) would stand for this watch's
    MBluetooth.INSTANCE.disconnectAll();
    AppDriver.idle();
    Application app = RuntimeEnvironment.getApplication();
    StandInServer.start();
    watch = new WatchStandIn(MAC, "L38U").start(app);
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
    AppDriver.signUp("i8");
  }

  @After
  public void tearDown() {
    driver.stop();
    MBluetooth.INSTANCE.disconnectAll();
    AppDriver.idle();
  }

  @Test
  public void aWatchIsBoundByItsQrCodeAndUnbound() throws Exception {
    driver.start();
    assertEquals("SETTING_CONNECT_START_TIP", screen());
    next();
    assertEquals("SETTING_CONNECT_OPEN_BLUETOOTH_TIP", screen());
    next();
    assertEquals("SETTING_CONNECT_OPEN_DEVICE_QR_CODE_TIP", screen());
    next();
    assertEquals("SETTING_CONNECT_OPEN_DEVICE_QR_CODE_SCAN", screen());
    // the QR stand-in's delegate call with the code the watch shows
    ((SettingConnectQRCodePairNewUI) UIManager.INSTANCE.getCurrentUI())
        .onScanQRCodeSuccess("http://x?Info=L38U|C0FFEE000008|SN0008|A0.1-B1.2|L38U");
    // the link comes up on the stand-in's thread; the bind order follows it after 1 s
    for (int i = 0; i < 1000 && !cn.selnorex.bluetooth.implement.MBluetooth.INSTANCE.isConnect(MAC); i++) {
      AppDriver.idle();
      Thread.sleep(10);
    }
    waitFor(() -> "SETTING_CONNECT_PAIR_RESULT".equals(screen()));

    assertEquals("SETTING_CONNECT_PAIR_RESULT", screen());
    assertTrue(AppDriver.describe(driver.activity()).contains("Pairing succeeded"));
    assertTrue(watch.state.bound);
    assertEquals(MAC, PSP.INSTANCE.getMAC());
    assertEquals("L38U", PSP.INSTANCE.getDeviceType());
    assertFalse(PSP.INSTANCE.getWatchID().isEmpty());
    next();
    assertEquals("SET_ALL_SET", screen());
    UIManager.INSTANCE.getCurrentUI().getMiddle().findViewById(R.id.btn_finish).performClick();
    AppDriver.idle();
    assertEquals("ACTIVITY", screen());
    restart(() -> MAC.equals(PSP.INSTANCE.getMAC())); // the server's pairing, read back at the start, holds the watch
    assertEquals(MAC, PSP.INSTANCE.getMAC());
    assertEquals("ACTIVITY", screen());

    // unbind: the settings tab's second row, then OK in its dialog
    driver.activity().findViewById(R.id.rb_bottom_settings).performClick();
    AppDriver.idle();
    WatchSettingsScreensTest.row(1);
    waitFor(PairingAndHomeTest::pressOk);
    assertEquals("", PSP.INSTANCE.getMAC());
    assertEquals("", PSP.INSTANCE.getWatchID());
    assertEquals("SETTING_CONNECT_START_TIP", screen());
    restart(() -> PSP.INSTANCE.getWatchID().isEmpty());
    assertEquals("", PSP.INSTANCE.getWatchID());
    assertEquals("SETTING_CONNECT_START_TIP", screen());
  }

  /**
   * Closes and starts the app, then asks for the pairing as the start does (its answer may come after
   * the clip, short here), again until it is as expected (the bind's upload may still be on its way).
   */
  private void restart(BooleanSupplier expected) throws InterruptedException {
    driver.stop();
    driver.start();
    for (int tries = 0; tries < 100; tries++, Thread.sleep(100)) {
      AppDriver.await(cb -> PServer.INSTANCE.getPairDevice(PSP.INSTANCE.getDeviceType(), cb));
      if (expected.getAsBoolean()) return;
    }
  }

  @Test
  public void aCodeWithoutWatchInfoIsRefused() throws Exception {
    driver.start();
    next();
    next();
    next();
    ((SettingConnectQRCodePairNewUI) UIManager.INSTANCE.getCurrentUI()).onScanQRCodeSuccess("http://example.com/");
    AppDriver.idle();
    assertEquals("SETTING_CONNECT_OPEN_DEVICE_QR_CODE_TIP", screen());
    assertFalse(watch.state.bound);
  }

  @Test
  public void aBrandBindsOnlyTheModelsItSupports() {
    String before = CustomConfig.INSTANCE.getCustomType();
    try {
      CustomConfig.INSTANCE.setCustomType("TianWangINO");
      assertTrue(DiffUIFromCustomTypeUtil.INSTANCE.isSupportDevice("L38U"));
      assertFalse(DiffUIFromCustomTypeUtil.INSTANCE.isSupportDevice("P01ATW"));
      CustomConfig.INSTANCE.setCustomType("selnorex");
      assertFalse(DiffUIFromCustomTypeUtil.INSTANCE.isSupportDevice("L38U"));
    } finally {
      CustomConfig.INSTANCE.setCustomType(before);
    }
  }

  /** A watch paired before: the home screen syncs, shows today's rows, shares them, opens a chart. */
  @Test
  public void homeSyncsTodayAndSharesIt() throws Exception {
    watch.state.seedSport(AppDriver.today(60), 4321, 210000, 3200, 35);
    watch.state.seedSleep(AppDriver.today(3 * 3600) - 7 * 3600, AppDriver.today(3 * 3600), 120, 240, 20);
    watch.state.seedHeartRate(AppDriver.today(30), 72);
    paired("L38U_V1.1.8");
    driver.start();
    assertEquals("ACTIVITY", screen());
    UIManager.INSTANCE.getCurrentUI().goSync();
    waitFor(() -> AppDriver.describe(driver.activity()).contains("4321"));
    String home = AppDriver.describe(driver.activity());
    assertTrue(home, home.contains("tv_value_left: 4321"));
    assertTrue(home, home.contains("tv_value_right: 6\n")); // 120 + 240 min asleep
    assertTrue(home, home.contains("tv_value_left: 3.2\n"));
    assertTrue(home, home.contains("tv_value_right: 210\n"));
    ((android.support.v7.widget.RecyclerView) driver.activity().findViewById(R.id.rv_activity_desc)).scrollToPosition(2); // above the tab bar
    AppDriver.idle();
    home = AppDriver.describe(driver.activity());
    assertTrue(home, home.contains("tv_value_right: 72\n"));
    assertTrue(driver.activity().findViewById(R.id.iv_title_photo).isShown()); // the connect left the title bar
    assertTrue(driver.activity().findViewById(R.id.rg_bottom).isShown()); // and the tab bar
    java.util.List<String> labels = new java.util.ArrayList<>();
    for (cn.selnorex.common.model.SportRingItem r : ((cn.selnorex.common.view.ui.adapter.SportRingRecyclerAdapter)
        ((android.support.v7.widget.RecyclerView) driver.activity().findViewById(R.id.rv_activity_show)).getAdapter()).getMDatas()) {
      labels.add(r.getBottomDesc());
    }
    assertTrue(labels.toString(), labels.contains("8 km") && labels.contains("8 hrs")); // the watch's 8000 m and 480 min

    UIManager.INSTANCE.getCurrentUI().goShare();
    AppDriver.idle();
    assertEquals("SHARE", screen());
    String share = AppDriver.describe(driver.activity());
    assertTrue(share, share.contains("text_num: 3.2\n"));
    assertTrue(share, share.contains("text_num: 210\n"));
    UIManager.INSTANCE.getCurrentUI().goBack();
    AppDriver.idle();

    cn.selnorex.common.utils.ActivityUtil.INSTANCE.changeUI(0, false, null, java.util.Calendar.getInstance());
    AppDriver.idle();
    assertEquals("ACTIVITY_DETAIL_SPORT_DAY", screen());
    UIManager.INSTANCE.getCurrentUI().getMiddle().findViewById(R.id.btn_activity_detail_week).performClick();
    Thread.sleep(200);
    AppDriver.idle();
    UIManager.INSTANCE.getCurrentUI().getMiddle().findViewById(R.id.btn_activity_detail_month).performClick();
    Thread.sleep(200);
    AppDriver.idle();
    assertEquals("ACTIVITY_DETAIL_SPORT_DAY", screen());
  }

  /**
   * Synced records reach the server: today's steps on the leaderboard, the heart-rate day in the month. A row that
   * grows after its upload is sent again and takes the place of the server's copy; a download that comes while
   * synced rows wait for their upload keeps them.
   */
  @Test
  public void syncedRecordsReachTheServerOnce() throws Exception {
    long hour = AppDriver.today(120);
    long beat = AppDriver.today(30);
    watch.state.seedSport(hour, 4321, 210000, 3200, 35);
    watch.state.seedSleep(AppDriver.today(3 * 3600) - 7 * 3600, AppDriver.today(3 * 3600), 120, 240, 20);
    watch.state.seedHeartRate(beat, 72);
    paired("L38U_V1.1.8");
    driver.start();
    UIManager.INSTANCE.getCurrentUI().goSync();
    waitFor(() -> AppDriver.describe(driver.activity()).contains("4321") && allUploaded());
    assertTrue(allUploaded());

    // the current hour grows to 4421 and a reading comes in another slot of the server's (UTC+8) day
    watch.state.seedSport(hour, 4421, 215000, 3280, 36);
    watch.state.seedHeartRate((beat + 8 * 3600) % 86400 >= 600 ? beat - 600 : beat + 600, 80);
    cn.selnorex.presenter.implement.PDB db = cn.selnorex.presenter.implement.PDB.INSTANCE;
    cn.selnorex.presenter.logic.NetUploadCache.INSTANCE.onDestroy(); // the upload waits until a download has run
    try {
      UIManager.INSTANCE.getCurrentUI().goSync();
      waitFor(() -> AppDriver.describe(driver.activity()).contains("4421") && db.getNoUploadHeartRateList().size() == 1);
      org.greenrobot.eventbus.EventBus.getDefault().post(new cn.selnorex.presenter.mode.UIModuleCallBackInfo("MSG_DOWNLOAD_DATA"));
      AppDriver.awaitRecordExchange();
      AppDriver.idle();
      assertTrue(AppDriver.describe(driver.activity()).contains("4421"));
      assertEquals(4421, db.getNoUploadSportCacheList().get(0).getStep());
      assertEquals(1, db.getNoUploadHeartRateList().size());
    } finally {
      cn.selnorex.presenter.logic.NetUploadCache.INSTANCE.init();
    }
    org.greenrobot.eventbus.EventBus.getDefault().post(new cn.selnorex.presenter.mode.UIModuleCallBackInfo("MSG_UPLOAD_DATA"));
    waitFor(PairingAndHomeTest::allUploaded);
    assertTrue(allUploaded());

    driver.activity().findViewById(R.id.rb_bottom_leaderboard).performClick();
    android.widget.TextView mySteps = UIManager.INSTANCE.getCurrentUI().getMiddle().findViewById(R.id.text_my_step);
    waitFor(() -> "4421".contentEquals(mySteps.getText())); // the hour sent again, not added to its first copy
    assertEquals("4421", mySteps.getText().toString());
    String month = new java.text.SimpleDateFormat("yyyy-MM-", java.util.Locale.US).format(new java.util.Date());
    AppDriver.await(cb -> PServer.INSTANCE.queryAvgHeartRateData(month + "01", month + "31", cb));
    java.util.List<cn.selnorex.db.mode.AvgHeartRateDB> days = db.getMonthAvgHeartCacheList(java.util.Calendar.getInstance());
    assertEquals(1, days.size());
    assertEquals(76f, days.get(0).getHeartRate(), 0.01);
    // the night the first download brought back is the one already held
    assertEquals(1, org.litepal.LitePal.findAll(cn.selnorex.db.mode.SleepDB.class).size());
  }

  private static boolean allUploaded() {
    cn.selnorex.presenter.implement.PDB db = cn.selnorex.presenter.implement.PDB.INSTANCE;
    return db.getNoUploadSportCacheList().isEmpty() && db.getNoUploadHeartRateList().isEmpty() && db.getNoUploadSleepList().isEmpty();
  }

  /** The home screen offers the replacement's newer firmware; it is sent to the watch, read back and reported. */
  @Test
  public void aNewerFirmwareIsSentToTheWatchAndItsVersionReported() throws Exception {
    paired("L38U_V1.0.0");
    driver.start();
    UIManager.INSTANCE.getCurrentUI().goSync();
    android.view.View badge = driver.activity().findViewById(R.id.iv_title_update);
    android.view.View sync = driver.activity().findViewById(R.id.iv_title_sync);
    // the badge may show before the sync and its weather have ended, and a late server answer closes the prompt
    waitFor(() -> badge.isShown() && sync.getAnimation() == null && watch.state.weather != null);
    badge.performClick();
    waitFor(PairingAndHomeTest::pressOk);
    assertEquals("SETTING_OTA_UPDATING", screen());
    waitFor(() -> "SETTING_OTA_RESULT".equals(screen()));
    assertEquals("SETTING_OTA_RESULT", screen());
    assertTrue(watch.received(0x75).size() > 1); // the image in frames
    assertEquals("L38U_V1.1.8", PSP.INSTANCE.getDeviceVersion());
    PSP.INSTANCE.setDeviceVersion("");
    assertEquals(PVServerCallback.RequestType.GET_PAIR_DEVICE, AppDriver.await(cb -> PServer.INSTANCE.getPairDevice("L38U", cb)));
    assertEquals("L38U_V1.1.8", PSP.INSTANCE.getDeviceVersion());
  }

  /**
   * The sync on connecting sends the forecast of the brand's default city; the background task's
   * ticks then locate the phone (Android's location service) and send the forecast there.
   */
  @Test
  public void theWeatherGoesToTheWatchAfterASyncThenForWhereThePhoneIs() throws Exception {
    try {
      io.reactivex.schedulers.TestScheduler clock = firstTickSendsTheWeather();
      assertEquals("Beijing", weatherCity());
      ticksUntilTheWeatherIs("Shenzhen", clock, () -> here(22.54, 114.06)); // the GPS reports
    } finally {
      forgetTheLocation();
    }
  }

  /** A phone west of Greenwich (a negative longitude) gets the forecast of where it is too. */
  @Test
  public void theWeatherFollowsAPhoneWestOfGreenwich() throws Exception {
    try {
      io.reactivex.schedulers.TestScheduler clock = firstTickSendsTheWeather();
      PSP.INSTANCE.setAutoSyncSwitch(false); // no more syncs: only the background task's ticks fetch the weather
      // the fix as WeatherLocation posts it (the location service's own cache would outlive this test)
      ticksUntilTheWeatherIs("London", clock, () -> org.greenrobot.eventbus.EventBus.getDefault()
          .postSticky(new cn.selnorex.presenter.mode.LocationInfo(51.51, -0.13)));
    } finally {
      forgetTheLocation();
    }
  }

  /** A W06S paired before, on the test clock: its first tick connects, and the sync that follows sends the weather. */
  private io.reactivex.schedulers.TestScheduler firstTickSendsTheWeather() throws Exception {
    io.reactivex.schedulers.TestScheduler clock = new io.reactivex.schedulers.TestScheduler();
    io.reactivex.plugins.RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    paired("W06S", "W06S_V1.4.2");
    driver.start();
    clock.advanceTimeBy(6, java.util.concurrent.TimeUnit.MINUTES);
    waitFor(() -> watch.state.weather != null);
    return clock;
  }

  /** The background task's ticks, the phone's fix given at each, until the watch has city's forecast. */
  private void ticksUntilTheWeatherIs(String city, io.reactivex.schedulers.TestScheduler clock, Runnable fix) throws Exception {
    for (int tick = 0; tick < 8 && !city.equals(weatherCity()); tick++) {
      clock.advanceTimeBy(6, java.util.concurrent.TimeUnit.MINUTES);
      for (int i = 0; i < 50 && !city.equals(weatherCity()); i++) {
        fix.run();
        AppDriver.idleFor(java.time.Duration.ofMillis(100));
        Thread.sleep(5);
      }
    }
    assertEquals(city, weatherCity());
  }

  /** Leaves no test clock, location updates or fix behind for the next test. */
  private static void forgetTheLocation() {
    io.reactivex.plugins.RxJavaPlugins.reset();
    cn.selnorex.common.utils.WeatherLocation.Companion.getInstance().onStop();
    org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(cn.selnorex.presenter.mode.LocationInfo.class);
    cn.selnorex.presenter.PPublicVar.locationInfo = new cn.selnorex.presenter.mode.LocationInfo(0, 0);
  }

  /** A city picked by hand and stored without its place id: the sync sends that city's forecast. */
  @Test
  public void aHandPickedCitysWeatherGoesToTheWatchAfterASync() throws Exception {
    paired("W06S", "W06S_V1.4.2");
    PSP.INSTANCE.setIsAutoWeather(false);
    PSP.INSTANCE.setSelectWeatherCity("Shenzhen");
    PSP.INSTANCE.setSelectWeatherCityId("");
    driver.start();
    UIManager.INSTANCE.getCurrentUI().goSync();
    waitFor(() -> watch.state.weather != null);
    assertEquals("Shenzhen", weatherCity());
  }

  /** The phone's position as Android's location service reports it. */
  private static void here(double latitude, double longitude) {
    android.location.LocationManager lm = (android.location.LocationManager)
        RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
    shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
    shadowOf(lm).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
    android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
    l.setLatitude(latitude);
    l.setLongitude(longitude);
    l.setTime(System.currentTimeMillis());
    l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
    shadowOf(lm).simulateLocation(l);
  }

  /** A watch paired before, running this firmware, as the bind flow leaves it (in the app and on the server). */
  private void paired(String version) throws InterruptedException {
    paired("L38U", version);
  }

  private void paired(String type, String version) throws InterruptedException {
    watch.state.bound = true;
    watch.state.setFirmwareVersion(version);
    AppDriver.bindWatch(type, "L38U0001", version, MAC);
  }

  /** Presses OK in the dialog shown; false while none shows. */
  private static boolean pressOk() {
    android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    if (d == null || !d.isShowing()) return false;
    String ok = d.getContext().getString(R.string.s_ok_capital);
    for (android.widget.Button b : AppDriver.find(d.getWindow().getDecorView(), android.widget.Button.class)) {
      if (ok.contentEquals(b.getText())) {
        b.performClick();
        AppDriver.idle();
        return true;
      }
    }
    return false;
  }

  /** The city of the forecast the watch holds. */
  private String weatherCity() {
    byte[] w = watch.state.weather;
    return w == null ? null : new String(w, 2, w[1] & 0xFF, java.nio.charset.StandardCharsets.UTF_16LE);
  }

  private static String screen() {
    return UIManager.INSTANCE.getCurrentUI().getID();
  }

  private static void next() {
    UIManager.INSTANCE.getCurrentUI().getMiddle().findViewById(R.id.btn_next).performClick();
    AppDriver.idle();
  }

  static void waitFor(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 40000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      AppDriver.idleFor(java.time.Duration.ofMillis(100));
      Thread.sleep(10);
    }
  }
}
