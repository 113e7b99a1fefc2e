package cn.selnorex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import cn.selnorex.common.device.CustomConfig;
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil;
import cn.selnorex.common.utils.AppUtil;
import cn.selnorex.common.view.manager.UIManager;
import cn.selnorex.common.view.ui.setting.SettingConnectQRCodePairNewUI;
import cn.selnorex.presenter.implement.PSP;
import cn.selnorex.presenter.implement.PServer;
import cn.selnorex.presenter.interfaces.PVServerCallback;
import cn.selnorex.server.StandInServer;
import cn.selnorex.server.mode.base.BaseResponse;
import cn.selnorex.standin.WatchStandIn;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 8: binding a watch from the app's start, and the rules the bind flow rests on. */
@RunWith(RobolectricTestRunner.class)
public class PairingAndHomeTest {
  private static final String MAC = "C0:FF:EE:00:00:08";
  private final AppDriver driver = new AppDriver();
  private WatchStandIn watch;

  @Before
  public void setUp() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    StandInServer.start();
    watch = new WatchStandIn(MAC, "L38U").start(app);
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
    String email = "i8" + System.nanoTime() + "@example.com";
    assertEquals(PVServerCallback.RequestType.REGISTER, await(cb -> PServer.INSTANCE.register(email, "secret1", 111, cb)));
    PSP.INSTANCE.setAutoLogin(true);
  }

  @After
  public void tearDown() {
    driver.stop();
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
    long now = System.currentTimeMillis() / 1000;
    watch.state.bound = true;
    watch.state.seedSport(now - 60, 4321, 210000, 3200, 35);
    watch.state.seedSleep(now - 10 * 3600, now - 3 * 3600, 120, 240, 20);
    watch.state.seedHeartRate(now - 30, 72);
    PSP.INSTANCE.setDeviceType("L38U");
    PSP.INSTANCE.setWatchID("L38U0001");
    PSP.INSTANCE.setDeviceVersion("L38U_V1.0.0");
    PSP.INSTANCE.setMAC(MAC);
    // the pairing as the bind flow leaves it on the server
    assertEquals(PVServerCallback.RequestType.UPLOAD_DEVICE_VERSION, await(cb -> PServer.INSTANCE.uploadDeviceVersion(cb)));
    driver.start();
    assertEquals("ACTIVITY", screen());
    UIManager.INSTANCE.getCurrentUI().goSync();
    waitFor(() -> AppDriver.describe(driver.activity()).contains("4321"));
    String home = AppDriver.describe(driver.activity());
    assertTrue(home, home.contains("tv_value_left: 4321"));
    assertTrue(home, home.contains("tv_value_right: 6\n")); // 120 + 240 min asleep
    assertTrue(home, home.contains("tv_value_left: 3.2\n"));
    assertTrue(home, home.contains("tv_value_right: 210\n"));
    assertTrue(home, home.contains("tv_value_right: 72\n"));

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

  private static String screen() {
    return UIManager.INSTANCE.getCurrentUI().getID();
  }

  private static void next() {
    UIManager.INSTANCE.getCurrentUI().getMiddle().findViewById(R.id.btn_next).performClick();
    AppDriver.idle();
  }

  static void waitFor(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 15000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      AppDriver.idleFor(java.time.Duration.ofMillis(100));
      Thread.sleep(10);
    }
  }

  static Object await(java.util.function.Consumer<PVServerCallback> request) throws InterruptedException {
    AtomicReference<Object> answer = new AtomicReference<>();
    request.accept(new PVServerCallback() {
      @Override public void onSuccess(RequestType type) { answer.set(type); }
      @Override public void onSuccess(BaseResponse response, RequestType type) { answer.set(type); }
      @Override public void onSuccess(Object o, RequestType type) { answer.set(type); }
      @Override public void onFail(RequestType type, int code, String message) { answer.set(code); }
      @Override public void onFail(RequestType type, String message) { answer.set(message); }
    });
    waitFor(() -> answer.get() != null);
    return answer.get();
  }
}
