/*
 * Runs a firmware update and a watch-face image upload through POta and PBluetooth against a
 * WatchStandIn reached over MBluetooth, and checks the exact order of callbacks and the frames the
 * watch keeps. Both callbacks write plain strings into one shared events list, so a single
 * equality check covers ordering across progress and command results. Setup initialises the
 * Bluetooth and preference contexts, starts the watch, stores its MAC in PSP and connects. After
 * each request, the test runs the main looper so queued work and callbacks finish before the
 * assertions.
 */
package cn.selnorex.presenter.implement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import cn.selnorex.bluetooth.BluetoothAppContext;
import cn.selnorex.bluetooth.implement.MBluetooth;
import cn.selnorex.ota.interfaces.IUpdateProgressCallBack;
import cn.selnorex.presenter.interfaces.PVBluetoothCallback;
import cn.selnorex.sp.SpAppContext;
import cn.selnorex.standin.WatchStandIn;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A firmware update as the update screen starts it, taken by the stand-in watch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class POtaTest {
  static final String MAC = "C0:FF:EE:00:00:03";
  private WatchStandIn watch;
  /**
   * JUnit builds a new instance for each test, so this list starts empty every time.
   */
  private final List<String> events = new ArrayList<>();

  /**
   * Turns each progress report into "max N", "at N" or "result true/false" in events.
   */
  private final IUpdateProgressCallBack progress =
      new IUpdateProgressCallBack() {
        @Override public void curUpdateProgress(int curPackage) { events.add("at " + curPackage); }
        @Override public void curUpdateMax(int totalPackage) { events.add("max " + totalPackage); }
        @Override public void updateResult(boolean result) { events.add("result " + result); }
      };

  /**
   * Records each command outcome as "ok TYPE" or "fail TYPE".
   */
  private final PVBluetoothCallback cb =
      new PVBluetoothCallback() {
        @Override
        public void onSuccess(Object[] objects, int len, int dataType, String mac, BluetoothCommandType type) {
          events.add("ok " + type);
        }

        @Override
        public void onFail(String mac, BluetoothCommandType type) {
          events.add("fail " + type);
        }
      };

  /**
   * The contexts are initialised before the watch starts and the connection is made; idle() then
   * runs whatever the connect left queued on the main looper.
   */
  @Before
  public void connect() {
    Application app = RuntimeEnvironment.getApplication();
    BluetoothAppContext.INSTANCE.init(app, false);
    SpAppContext.INSTANCE.init(app, Collections.emptyMap(), Collections.emptyMap());
    watch = new WatchStandIn(MAC, "Watch-StandIn").start(app);
    PSP.INSTANCE.setMAC(MAC);
    MBluetooth.INSTANCE.connect(MAC);
    idle();
  }

  @After
  public void disconnect() {
    // Drops every connection and drains the looper so the next test starts unconnected.
    MBluetooth.INSTANCE.disconnectAll();
    idle();
  }

  /**
   * Runs every task already due on the main looper, where the Bluetooth layer's callbacks arrive.
   */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Writes a temp file of size bytes where byte i is (byte)(i*31+seed), for example seed 1 gives
   * 1, 32, 63, 94, 125, -100. The seed makes each file's content distinct, and the path is
   * returned.
   */
  private static String file(int size, int seed) throws IOException {
    byte[] b = new byte[size];
    for (int i = 0; i < size; i++) b[i] = (byte) (i * 31 + seed);
    File f = File.createTempFile("ota", ".bin");
    try (FileOutputStream out = new FileOutputStream(f)) {
      out.write(b);
    }
    return f.getPath();
  }

  @Test
  public void firmwareAndPictureReachTheWatchFrameByFrame() throws IOException {
    String apollo = file(450, 1);
    String picture = file(30, 2);
    POta.INSTANCE.updateApollo("DfuTarg", "", "", new String[] {picture}, "", apollo, progress, cb);
    idle();

    // The total of four packages is announced before entering update mode succeeds; progress then
    // counts 1 to 4 and the result comes last.
    assertEquals(Arrays.asList("max 4", "ok ENTER_UPDATE_MODE", "at 1", "at 2", "at 3", "at 4", "result true"), events);
    assertEquals(2, watch.state.images.size());
    byte[] firmware = watch.state.images.get(0);
    // The first byte of each stored image is a tag, expected as 1 for the firmware and 6 for the
    // picture, which also fixes their order.
    assertEquals(1, firmware[0]); // apollo first
    // The bytes after the tag must equal the file, so the frames were joined in order with nothing
    // lost.
    assertArrayEquals(java.nio.file.Files.readAllBytes(new File(apollo).toPath()), Arrays.copyOfRange(firmware, 1, firmware.length));
    assertEquals(6, watch.state.images.get(1)[0]); // then the picture
  }

  @Test
  public void aRefusedUpdateEndsAtOnce() throws IOException {
    // Set before the update starts, so the enter-update-mode command fails.
    watch.state.refuseUpdate = true;
    POta.INSTANCE.updateApollo("DfuTarg", "", "", null, "", file(100, 3), progress, cb);
    idle();
    // After the failure only "result false" follows, and the watch stores no image.
    assertEquals(Arrays.asList("max 1", "fail ENTER_UPDATE_MODE", "result false"), events);
    assertEquals(0, watch.state.images.size());
  }

  @Test
  public void aCustomFaceGetsASlotAndItsImageOnce() {
    byte[] image = new byte[250];
    // The CRC of the 250 zero bytes identifies this face in both the get and set requests.
    byte[] crc = cn.selnorex.ota.util.OtaUtil.crc16(image, false);
    List<Object[]> data = new ArrayList<>();
    PVBluetoothCallback faces = new PVBluetoothCallback() {
      @Override
      public void onSuccess(Object[] objects, int len, int dataType, String mac, BluetoothCommandType type) {
        data.add(objects);
        events.add("ok " + type);
      }

      @Override
      public void onFail(String mac, BluetoothCommandType type) {
        events.add("fail " + type);
      }
    };
    // Both requests are queued before idle(), so their answers land in data at indexes 0 and 1.
    PBluetooth.INSTANCE.getCustomizeWatchFace(faces, 1, crc);
    PBluetooth.INSTANCE.setCustomizeWatchFace(faces, 1, false, crc, new cn.selnorex.bluetooth.mode.CustomizeWatchFaceBT());
    idle();
    assertEquals(1L, ((long[]) data.get(0)[0])[0]); // a free slot, counted from 1
    long address = ((long[]) data.get(1)[0])[1];
    // The slot address from the set answer goes in as 4 bytes, with the image and eight zero
    // bytes.
    POta.INSTANCE.updateImage("DfuTarg", cn.selnorex.bluetooth.util.ParseUtil.intToByteArray((int) address, 4), image, new byte[8], progress);
    idle();
    assertEquals("result true", events.get(events.size() - 1));
    assertEquals(7, watch.state.images.get(0)[0]);

    PBluetooth.INSTANCE.getCustomizeWatchFace(faces, 1, crc);
    idle();
    // Asking again with the same CRC now answers 0xFFFFFFFF instead of a slot number.
    assertEquals(0xFFFFFFFFL, ((long[]) data.get(2)[0])[0]); // the watch has it already
  }
}
