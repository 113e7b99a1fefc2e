package cn.selnorex.common;

import android.app.Activity;
import cn.selnorex.server.StandInServer;
import cn.selnorex.standin.WatchStandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way Android does and prints what it shows: the server stand-in
 * (stubs/server) on this machine, the watch stand-in (stubs/watch), then GlobalApplication,
 * WelcomeActivity with its clip played to the end, and MainActivity's first screen (its id and
 * texts). Not part of the test suite (no Test in its name); run it with
 * mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

  @Test
  public void launch() throws Exception {
    System.out.println("server stand-in: " + StandInServer.start());
    WatchStandIn watch = new WatchStandIn("C0:FF:EE:00:00:01", "L38U").start(RuntimeEnvironment.getApplication());
    System.out.println("watch stand-in: " + watch.name + " " + watch.mac);
    Activity activity = new AppDriver().start();
    System.out.println("activity: " + activity.getClass().getSimpleName());
    System.out.print(AppDriver.describe(activity));
  }
}
