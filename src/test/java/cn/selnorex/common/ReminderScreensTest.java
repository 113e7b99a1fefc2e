package cn.selnorex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import cn.selnorex.common.view.manager.UIManager;
import cn.selnorex.presenter.implement.PBluetooth;
import cn.selnorex.presenter.implement.PDB;
import cn.selnorex.presenter.implement.PSP;
import cn.selnorex.presenter.implement.PServer;
import cn.selnorex.presenter.interfaces.PVServerCallback;
import cn.selnorex.server.StandInServer;
import cn.selnorex.server.mode.base.BaseResponse;
import cn.selnorex.standin.WatchStandIn;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reminders: the list the bound watch holds, from the reminder tab. */
@RunWith(RobolectricTestRunner.class)
public class ReminderScreensTest {
  private static final String MAC = "C0:FF:EE:00:00:10";
  private final AppDriver driver = new AppDriver();

  @After
  public void tearDown() {
    driver.stop();
  }

  @Test
  public void theWatchsRemindersAreListed() throws Exception {
    StandInServer.start();
    WatchStandIn watch = new WatchStandIn(MAC, "L38U").start(RuntimeEnvironment.getApplication());
    watch.state.seedReminder(1, 0, 7, 30, 0x1F, "Wake up");
    watch.state.seedReminder(2, 1, 21, 0, 0x7F, "Pills");
    String email = "rem" + System.nanoTime() + "@example.com";
    assertEquals(PVServerCallback.RequestType.REGISTER, AppDriver.await(cb -> PServer.INSTANCE.register(email, "secret1", 111, cb)));
    PSP.INSTANCE.setAutoLogin(true);
    PSP.INSTANCE.setDeviceType("L38U");
    PSP.INSTANCE.setWatchID("L38U0001");
    PSP.INSTANCE.setDeviceVersion("1.0");
    PSP.INSTANCE.setMAC(MAC);
    assertEquals(PVServerCallback.RequestType.UPLOAD_DEVICE_VERSION, AppDriver.await(cb -> PServer.INSTANCE.uploadDeviceVersion(cb)));
    driver.start();
    // the link as the pairing screen leaves it (nothing in the start reconnects a bound watch)
    PBluetooth.INSTANCE.connect(MAC);
    waitFor(() -> PBluetooth.INSTANCE.isConnect());

    // first visit: nothing stored yet, so the list hands over to the add grid while it reads the watch
    driver.activity().findViewById(R.id.rb_bottom_reminder).performClick();
    waitFor(() -> PDB.INSTANCE.getReminderCount() == 2);
    assertEquals("REMINDER_ADD_ONE", UIManager.INSTANCE.getCurrentUI().getID());
    driver.activity().findViewById(R.id.rb_bottom_activity).performClick();
    driver.activity().findViewById(R.id.rb_bottom_reminder).performClick();
    assertEquals("REMINDER", UIManager.INSTANCE.getCurrentUI().getID());
    RecyclerView list = UIManager.INSTANCE.getCurrentUI().getMiddle().findViewById(R.id.rv_reminder);
    waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
    String shown = AppDriver.describe(driver.activity());
    assertTrue(shown, shown.contains("07:30") && shown.contains("21:00"));
  }

  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 15000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      AppDriver.idleFor(java.time.Duration.ofMillis(200));
      Thread.sleep(10);
    }
    assertTrue(done.getAsBoolean());
  }

}
