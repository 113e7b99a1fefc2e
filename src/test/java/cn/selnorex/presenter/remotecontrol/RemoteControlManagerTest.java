/*
 * Checks that RemoteControlManager hands the watch's end-of-hand-calibration event to a registered
 * listener, and only while it stays registered. A WatchStandIn is connected through MBluetooth,
 * and a counter is registered as the listener. The count must reach exactly one after a photo
 * event and an end event. It must stay at one after unregistering and sending another end event.
 */
package cn.selnorex.presenter.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import cn.selnorex.bluetooth.BluetoothAppContext;
import cn.selnorex.bluetooth.implement.MBluetooth;
import cn.selnorex.standin.WatchStandIn;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteControlManagerTest {
  static final String MAC = "C0:FF:EE:00:00:06";

  @After
  public void disconnect() {
    // Drops the connection so no later test finds it open.
    MBluetooth.INSTANCE.disconnectAll();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void theEndOfHandCalibrationReachesOnlyARegisteredScreen() {
    Application app = RuntimeEnvironment.getApplication();
    BluetoothAppContext.INSTANCE.init(app, false);
    WatchStandIn watch = new WatchStandIn(MAC, "Watch-StandIn").start(app);
    MBluetooth.INSTANCE.connect(MAC);
    shadowOf(Looper.getMainLooper()).idle();

    AtomicInteger ended = new AtomicInteger();
    RemoteControlManager.INSTANCE.registerRemoteAutomatic(ended::incrementAndGet);
    // Sent before the end event, so a count of exactly 1 also shows the photo event doesn't reach
    // this listener.
    watch.takePhoto(); // not for this screen
    watch.endRectify();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, ended.get());

    RemoteControlManager.INSTANCE.unregisterRemoteAutomatic();
    watch.endRectify();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, ended.get());
  }
}
