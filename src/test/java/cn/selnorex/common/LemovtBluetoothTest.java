package cn.selnorex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import cn.selnorex.bluetooth.BluetoothAppContext;
import cn.selnorex.bluetooth.implement.MBluetooth;
import cn.selnorex.db.mode.SportCacheDB;
import cn.selnorex.presenter.implement.PSP;
import cn.selnorex.presenter.interfaces.PVBluetoothCallback;
import cn.selnorex.presenter.util.TimeUtil;
import cn.selnorex.sp.SpAppContext;
import cn.selnorex.standin.WatchStandIn;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The W06S/X23P bind and sync sequences against the stand-in watch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LemovtBluetoothTest {
  static final String MAC = "C0:FF:EE:00:00:04";
  private WatchStandIn watch;
  /**
   * Filled only by cb, in arrival order; JUnit builds a new instance for each test, so it starts
   * empty every time.
   */
  private final List<String> answers = new ArrayList<>();
  private final PVBluetoothCallback cb =
      new PVBluetoothCallback() {
        @Override
        public void onSuccess(Object[] objects, int len, int dataType, String mac, BluetoothCommandType type) {
          answers.add("ok " + type);
        }

        @Override
        public void onFail(String mac, BluetoothCommandType type) {
          answers.add("fail " + type);
        }
      };

  @Before
  public void connect() {
    Application app = RuntimeEnvironment.getApplication();
    // Robolectric gives each test a fresh application, so these contexts are set up again on it
    // before anything touches the link or the database.
    BluetoothAppContext.INSTANCE.init(app, false);
    SpAppContext.INSTANCE.init(app, Collections.emptyMap(), Collections.emptyMap());
    LitePal.initialize(app);
    watch = new WatchStandIn(MAC, "W06S").start(app);
    watch.state.setText(0x34, "W06S");
    PSP.INSTANCE.setMAC(MAC);
    MBluetooth.INSTANCE.connect(MAC);
    // Runs the connect's queued main-looper work so the link is up before the test body sends
    // anything.
    idle();
  }

  @After
  public void disconnect() {
    MBluetooth.INSTANCE.disconnectAll();
    idle();
  }

  private static void idle() {
    // Drains every task queued on the main looper; each step that waits on a callback idles after
    // it.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void bindReadsIdVersionAndTypeThenBinds() {
    // the pairing screens' bind order for this device type
    cn.selnorex.common.device.DiffNotUIFromDeviceTypeUtil.INSTANCE.sendBindDeviceProtocolOrder(MAC, "W06S", false,
        cn.selnorex.presenter.implement.PBluetooth.INSTANCE, cb);
    idle();
    // A one-element list proves that exactly one answer came and that there was no failure or
    // intermediate callback.
    assertEquals(Collections.singletonList("ok BIND_SUCCESS"), answers);
    assertEquals(1, watch.received(0x33).size()); // the watch id is read first
    assertEquals("W000001", PSP.INSTANCE.getWatchID());
    assertEquals("W06S", PSP.INSTANCE.getDeviceType());
    assertTrue(watch.state.bound);
  }

  @Test
  public void aFailingBindForgetsTheWatch() {
    PSP.INSTANCE.setWatchID("old");
    // Drops the link so the bind cannot reach the watch.
    MBluetooth.INSTANCE.disconnect(MAC);
    idle();
    LemovtBluetooth.Companion.getsInstance().bindDevice(cb, MAC);
    idle();
    assertTrue(answers.contains("fail BIND_FAIL"));
    assertEquals("", PSP.INSTANCE.getWatchID());
    // The MAC stored in connect() is cleared as well.
    assertEquals("", PSP.INSTANCE.getMAC());
  }

  @Test
  public void aSyncWithoutTheWatchReportsItsFailure() {
    MBluetooth.INSTANCE.disconnect(MAC);
    idle();
    LemovtBluetooth.Companion.getsInstance().syncData(cb, MAC);
    idle();
    assertTrue(answers.contains("fail SYNC_FAIL"));
  }

  @Test
  public void syncSetsTimeAndUserAndKeepsTodaysTotals() {
    watch.state.seedSport(AppDriver.today(600), 3000, 120000, 2100, 25);

    LemovtBluetooth.Companion.getsInstance().syncData(cb, MAC);
    idle();

    assertEquals(Collections.singletonList("ok SYNC_SUCCESS"), answers);
    assertTrue(watch.state.dateTime != null);
    assertEquals(1, watch.received(0x4F).size()); // user info
    long today = TimeUtil.INSTANCE.getDayStartTimeStampNew(Calendar.getInstance());
    // The cached row for today is found by its day-start timestamp.
    SportCacheDB day = LitePal.where("timeStamp = ?", String.valueOf(today)).findFirst(SportCacheDB.class);
    assertEquals(3000, day.getStep());
    assertEquals(120000, day.getCalories());
  }
}
