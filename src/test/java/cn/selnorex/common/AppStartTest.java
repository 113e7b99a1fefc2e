/*
 * Starts the app from its launcher with AppDriver against StandInServer and a WatchStandIn. It
 * checks which screen opens first, and that the foreground service starts and can be stopped from
 * its notification.
 */
package cn.selnorex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import cn.selnorex.common.view.manager.UIManager;
import cn.selnorex.presenter.implement.PSP;
import cn.selnorex.presenter.implement.PServer;
import cn.selnorex.presenter.interfaces.PVServerCallback;
import cn.selnorex.server.StandInServer;
import cn.selnorex.server.mode.base.BaseResponse;
import cn.selnorex.standin.WatchStandIn;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: WelcomeActivity, its clip, MainActivity's first screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
  private static final String MAC = "C0:FF:EE:00:00:02";

  private final AppDriver driver = new AppDriver();

  @After
  public void tearDown() {
    driver.stop();
  }

  @Before
  public void setUp() throws Exception {
    StandInServer.start();
    // The watch runs but is not bound here; the test that needs a binding makes it through the
    // account.
    new WatchStandIn(MAC, "L38U").start(RuntimeEnvironment.getApplication());
  }

  @Test
  public void aFreshInstallShowsTheLoginScreen() {
    driver.start();
    assertTrue(UIManager.INSTANCE.getCurrentUI() != null);
    // No account or session is stored, so the app opens on the log-in screen.
    assertEquals("LOGIN", UIManager.INSTANCE.getCurrentUI().getID());
  }

  @Test
  public void aStoredValidLoginWithABoundWatchShowsTheHomeScreen() throws Exception {
    // the account and session as a log-in leaves them, with auto log-in and a bound watch
    AppDriver.signUp("start");
    // the pairing as the bind flow leaves it on the server
    AppDriver.bindWatch("L38U", "L38U0001", "1.0", MAC);

    // With the account, auto log-in and the binding in place before launch, the app skips log-in
    // and opens on the home screen.
    driver.start();
    assertEquals("ACTIVITY", UIManager.INSTANCE.getCurrentUI().getID());
  }

  @Test
  public void theForegroundServiceRunsUntilItsNotificationButtonClosesIt() {
    android.app.Application app = RuntimeEnvironment.getApplication();
    driver.start();
    // Robolectric records startService calls without running them, so the service is built and
    // started by hand from the recorded intent.
    android.content.Intent started = shadowOf(app).getNextStartedService();
    assertEquals(ForegroundService.class.getName(), started.getComponent().getClassName());
    ForegroundService service = org.robolectric.Robolectric.buildService(ForegroundService.class, started).create().startCommand(0, 1).get();
    android.app.Notification shown = shadowOf(service).getLastForegroundNotification();
    assertEquals(app.getString(R.string.s_foreground_running), String.valueOf(shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)));

    // the notification's button: StopServiceReceiver with the brand's stop action (STOP_ACTION_SELNOREX), answer 0
    try {
      // Fires the notification's first action, as a tap on its button would.
      shown.actions[0].actionIntent.send();
    } catch (android.app.PendingIntent.CanceledException e) {
      throw new AssertionError(e);
    }
    AppDriver.idle();
    // The stop request shows up among the recorded stopped services, naming ForegroundService.
    android.content.Intent stopped = shadowOf(app).getNextStoppedService();
    assertEquals(ForegroundService.class.getName(), stopped.getComponent().getClassName());
  }

}
