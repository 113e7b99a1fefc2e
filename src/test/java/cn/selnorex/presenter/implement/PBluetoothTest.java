/*
 * Drives the PBluetooth singleton as the screens do, against a WatchStandIn that answers over
 * MBluetooth. Each test checks both what the watch recorded and what landed in PSP, PDB and
 * LitePal. Commands only queue work, so each test idles the main looper before asserting. The
 * shared callback turns every answer, in order, into an "ok TYPE" or "fail TYPE" string and keeps
 * success payloads alongside. Setup links the watch before every test and teardown drops every
 * link, so each test starts connected.
 */
package cn.selnorex.presenter.implement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import cn.selnorex.bluetooth.BluetoothAppContext;
import cn.selnorex.bluetooth.implement.MBluetooth;
import cn.selnorex.bluetooth.mode.ReminderBT;
import cn.selnorex.bluetoothscan.BluetoothScanAppContext;
import cn.selnorex.db.mode.ReminderDB;
import cn.selnorex.presenter.interfaces.PVBluetoothCall;
import cn.selnorex.presenter.interfaces.PVBluetoothCallback;
import cn.selnorex.sp.SpAppContext;
import cn.selnorex.standin.WatchStandIn;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Watch commands as the screens send them, answered by the stand-in watch over the BLE link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PBluetoothTest {
  static final String MAC = "C0:FF:EE:00:00:01";
  private WatchStandIn watch;
  private final List<String> answers = new ArrayList<>();
  private final List<Object[]> data = new ArrayList<>();
  /**
   * answers grows on every reply but data only on success, so their indexes line up only while no
   * command has failed.
   */
  private final PVBluetoothCallback cb =
      new PVBluetoothCallback() {
        @Override
        public void onSuccess(Object[] objects, int len, int dataType, String mac, BluetoothCommandType type) {
          answers.add("ok " + type);
          data.add(objects);
        }

        @Override
        public void onFail(String mac, BluetoothCommandType type) {
          answers.add("fail " + type);
        }
      };

  /**
   * Runs everything already queued on the main looper without moving the clock: enough for a
   * command and the watch's answer, but not for time-outs or delayed reconnects.
   */
  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Before
  public void connect() {
    Application app = RuntimeEnvironment.getApplication();
    BluetoothAppContext.INSTANCE.init(app, false);
    BluetoothScanAppContext.INSTANCE.init(app);
    SpAppContext.INSTANCE.init(app, Collections.emptyMap(), Collections.emptyMap());
    LitePal.initialize(app);
    watch = new WatchStandIn(MAC, "Watch-StandIn").start(app);
    // Stored in PSP as the bound watch; theBoundWatchIsFoundByAScanAndConnected relies on it.
    PSP.INSTANCE.setMAC(MAC);
    // connect must accept the request, and isConnect reports the link as up only after idling.
    assertTrue(PBluetooth.INSTANCE.connect(MAC));
    idle();
    assertTrue(PBluetooth.INSTANCE.isConnect());
  }

  @After
  public void disconnect() {
    MBluetooth.INSTANCE.disconnectAll();
    idle();
  }

  @Test
  public void aSettingIsWrittenToTheWatchAndReadBackIntoPreferences() {
    // Writing 9 sets the watch's value; the read that follows must overwrite the 5 stored on the
    // phone with the watch's 9, which shows that the value comes from the watch.
    PBluetooth.INSTANCE.setSnoozeTime(cb, 9);
    idle();
    assertEquals(Collections.singletonList("ok SET_SNOOZE"), answers);
    assertEquals(9, watch.state.setting(0x28)[0]);

    PSP.INSTANCE.setSnoozeTime(5); // what the phone had before
    PBluetooth.INSTANCE.getSnoozeTime(cb);
    idle();
    assertEquals("ok GET_SNOOZE", answers.get(1));
    assertEquals(9, PSP.INSTANCE.getSnoozeTime());

    // 255 leaves an item of the watch face as the watch has it
    PBluetooth.INSTANCE.setTimeSurfaceSetting(cb, 255, 2, 255, 255, 255, 255, 255, 255);
    // Both commands are queued before a single idle and are answered in the order sent, SET before
    // GET, so the time format read back is the 2 just set.
    PBluetooth.INSTANCE.getTimeUnitFormat(cb);
    idle();
    assertEquals("ok SET_TIME_SURFACE_SETTING", answers.get(2));
    assertEquals("ok GET_TIME_UNIT_FORMAT", answers.get(3));
    assertEquals(2, PSP.INSTANCE.getTimeFormat());
    assertEquals(1, watch.state.setting(0x20)[0]);
  }

  @Test
  public void commandsFailWhenTheWatchIsGoneOrAnswersNothingUsable() {
    PBluetooth.INSTANCE.getReminder(cb, 1); // the watch holds no reminder 0
    idle();
    assertEquals(Collections.singletonList("fail GET_REMINDER"), answers);

    // no answer at all: tried again once, then failed after the time-out
    PBluetooth.INSTANCE.getSleepData(cb, 1, 4, MAC);
    // Twice the time-out plus 10 ms covers the first try, the single retry and the final time-out,
    // so the watch sees the request twice before the failure.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2 * MBluetooth.TIMEOUT_MS + 10));
    assertEquals("fail GET_SLEEP_DATA", answers.get(1));
    assertEquals(2, watch.received(0x6D).size());

    PBluetooth.INSTANCE.disConnect(MAC);
    idle();
    // The frame count is taken after the disconnect, so equality below means the failed setUnit
    // put nothing on the link.
    int frames = watch.received().size();
    PBluetooth.INSTANCE.setUnit(cb, 1);
    idle();
    assertEquals("fail SET_UNIT", answers.get(2));
    assertEquals(frames, watch.received().size());
  }

  @Test
  public void syncKeepsTheWatchRecordsAndClearsThem() {
    long now = System.currentTimeMillis() / 1000;
    watch.state.seedSport(now - 3600, 1200, 50, 900, 12);
    watch.state.seedSport(now - 1800, 800, 30, 600, 8);
    watch.state.seedSleep(now - 8 * 3600, now - 3600, 120, 280, 20);
    watch.state.seedHeartRate(now - 600, 70);
    watch.state.seedHeartRate(now - 300, 76);
    watch.state.seedExercise(now - 900, 1200, 3000, 150);
    watch.state.seedPosition(now - 900, 31.2304, 121.4737);

    // The flags are bits of one mask, so five kinds of data are asked for in a single sync.
    PBluetooth.INSTANCE.syncBluetoothData(cb, PVBluetoothCall.SYNC_TYPE_GET_HEART_RATE
        | PVBluetoothCall.SYNC_TYPE_GET_UNIT | PVBluetoothCall.SYNC_TYPE_GET_DEVICE_DISPLAY
        | PVBluetoothCall.SYNC_TYPE_GET_REAL_TIME_SPORT | PVBluetoothCall.SYNC_TYPE_GET_GPS);
    // The sync counts as pending right after the call, before any idling, and must be over once
    // SYNC_SUCCESS has come.
    assertTrue(PBluetooth.INSTANCE.checkContainSyncCommand());
    idle();

    assertEquals("ok SYNC_SUCCESS", answers.get(answers.size() - 1));
    assertTrue(answers.contains("ok GET_DEVICE_DISPLAY"));
    // The device step total is the sum of the two seeded sport records: 1200 + 800 = 2000.
    assertEquals(2000, PSP.INSTANCE.getDeviceStep());
    // The sleep is looked up under the date, in the default time zone, of the record from an hour
    // ago, which is when the seeded night ends.
    String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format((now - 3600) * 1000);
    assertEquals(1, PDB.INSTANCE.getSleepList(today).size());
    assertEquals(120, PDB.INSTANCE.getSleepList(today).get(0).getDeep());
    // Of the two heart-rate records the later one, 76, becomes the real-time value.
    assertEquals(76, PBluetooth.INSTANCE.getRealTimeHeartRateValue());
    assertEquals(3000, LitePal.findAll(cn.selnorex.db.mode.RealTimeSportDB.class).get(0).getDistance());
    assertEquals(121.4737, LitePal.findAll(cn.selnorex.db.mode.GPSDB.class).get(0).getLongitude(), 1e-6);
    assertTrue(watch.state.sport.isEmpty());
    assertTrue(!PBluetooth.INSTANCE.checkContainSyncCommand());

    watch.heartRateNow(88); // measured now, unasked
    idle();
    assertEquals(88, PBluetooth.INSTANCE.getRealTimeHeartRateValue());
  }

  @Test
  public void aSyncKeepsTheRecordsItDidNotAskForOnTheWatch() {
    long now = System.currentTimeMillis() / 1000;
    watch.state.seedSport(now - 3600, 1200, 50, 900, 12);
    watch.state.seedExercise(now - 900, 1200, 3000, 150);
    PBluetooth.INSTANCE.syncBluetoothData(cb, PVBluetoothCall.SYNC_TYPE_GET_HEART_RATE | PVBluetoothCall.SYNC_TYPE_GET_UNIT);
    idle();
    assertEquals("ok SYNC_SUCCESS", answers.get(answers.size() - 1));
    // The sport records are cleared even though this sync did not ask for real-time sport; the
    // exercise record stays on the watch.
    assertTrue(watch.state.sport.isEmpty());
    assertEquals(1, watch.state.exercises.size()); // for a sync that reads them
  }

  @Test
  public void remindersOfTheWatchReplaceTheLocalOnesAndADeleteReachesBoth() {
    watch.state.seedReminder(1, 1, 7, 30, 127, "Run");
    watch.state.seedReminder(2, 3, 21, 0, 31, "Pills");
    ReminderDB stale = new ReminderDB();
    stale.setId(9);
    stale.save();

    PBluetooth.INSTANCE.getReminderCount(cb);
    idle();
    // The first answer's payload carries the count; passing it on lets getReminder fetch that many
    // reminders without asking again.
    int count = (Integer) data.get(0)[0];
    PBluetooth.INSTANCE.getReminder(cb, count);
    idle();
    assertEquals("ok GET_REMINDER", answers.get(1));
    // The watch's two reminders replace the local row with id 9 and keep the watch's order.
    List<ReminderDB> local = PDB.INSTANCE.getReminderList();
    assertEquals(2, local.size());
    assertEquals("Pills", local.get(1).getContent());
    assertEquals(31, local.get(1).getCycle());

    PBluetooth.INSTANCE.getReminder(cb, 0); // count unknown: the watch is asked first
    idle();
    assertEquals("ok GET_REMINDER", answers.get(2));
    assertEquals(2, PDB.INSTANCE.getReminderCount());

    // This ReminderBT matches the first seeded reminder; the delete must remove it from the watch
    // and from PDB alike.
    PBluetooth.INSTANCE.deleteAReminder(cb, new ReminderBT(1, 1, 0, 0, 0, 7, 30, 0, (byte) 127, true, "Run"));
    idle();
    assertEquals("ok DELETE_A_REMINDER", answers.get(3));
    assertEquals(1, watch.state.reminders.size());
    assertEquals(1, PDB.INSTANCE.getReminderCount());
  }

  @Test
  public void bindingKeepsTheWatchIdentity() {
    PBluetooth.INSTANCE.checkInit(cb, MAC);
    idle();
    // Removing this payload and clearing answers empties both lists, so the indexes below count
    // from the bind.
    assertEquals(Boolean.FALSE, data.remove(0)[0]); // not paired yet
    answers.clear();
    PBluetooth.INSTANCE.bindDevice(cb, PVBluetoothCall.BIND_TYPE_SET_UNIT | PVBluetoothCall.BIND_TYPE_GET_WATCH_ID
        | PVBluetoothCall.BIND_TYPE_GET_IMEI, "L38U", MAC);
    // checkInit is queued behind the bind, so it sees the watch already paired.
    PBluetooth.INSTANCE.checkInit(cb, MAC);
    idle();
    assertEquals("ok BIND_SUCCESS", answers.get(0));
    assertEquals("ok CHECK_INIT", answers.get(1));
    assertEquals(Boolean.TRUE, data.get(1)[0]);
    assertEquals("W000001", PSP.INSTANCE.getWatchID());
    assertEquals("A0.1-B1.2", PSP.INSTANCE.getDeviceVersion());
    // The device type equals the value passed to bindDevice.
    assertEquals("L38U", PSP.INSTANCE.getDeviceType());
    assertEquals("860000000000017", PSP.INSTANCE.getIMEI()); // asked for with the bind, as NB watches are
  }

  @Test
  public void aLinkTheWatchDroppedIsOpenedAgain() {
    // The watch side drops the link, so the phone learns of it from the link and not from a call
    // of its own.
    watch.disconnectAll();
    idle();
    assertTrue(!PBluetooth.INSTANCE.isConnect());
    // Five seconds of virtual time are enough for the delayed reconnect to run.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
    assertTrue(PBluetooth.INSTANCE.isConnect());
  }

  @Test
  public void theBoundWatchIsFoundByAScanAndConnected() {
    PBluetooth.INSTANCE.disConnect();
    idle();
    assertTrue(!PBluetooth.INSTANCE.isConnect());
    // connectByScan takes no MAC; the PSP MAC set in setup tells it which watch to connect.
    PBluetooth.INSTANCE.connectByScan();
    idle();
    assertTrue(PBluetooth.INSTANCE.isConnect());
    PBluetooth.INSTANCE.getBatteryPower(cb);
    idle();
    assertEquals(Collections.singletonList("ok GET_BATTERY_POWER"), answers);
    assertEquals(80, PSP.INSTANCE.getBatteryPower());
    // The battery answer is kept twice: as 80 in PSP and as the raw one-byte payload on the
    // BluetoothVar for that MAC.
    assertArrayEquals(new byte[] {80}, PBluetooth.INSTANCE.getBluetoothVarByMAC(MAC).getCustomResponseByteArray());
  }

  @Test
  public void aPairingScanReportsTheWatchAndEndsByItself() {
    List<String> seen = new ArrayList<>();
    // Each device found is reported as name/address, and the end of the scan as stop plus whether
    // it timed out.
    PBluetoothScan.INSTANCE.startScan(new cn.selnorex.bluetoothscan.interfaces.IBluetoothScanResultCallBack() {
      @Override
      public void onLeScan(android.bluetooth.BluetoothDevice device, int rssi) {
        seen.add(device.getName() + "/" + device.getAddress());
      }

      @Override
      public void onStopScan(boolean isTimeOut) {
        seen.add("stop " + isTimeOut);
      }
    });
    idle();
    assertEquals(Collections.singletonList("Watch-StandIn/" + MAC), seen);
    // After SCAN_TIME_MS of virtual time the scan stops on its own and reports isTimeOut as true.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(PBluetoothScan.SCAN_TIME_MS));
    assertEquals("stop true", seen.get(1));
    PBluetoothScan.INSTANCE.stopScan(); // already stopped: nothing more
    assertEquals(2, seen.size());
  }
}
