package cn.selnorex.common;

import android.app.Activity;
import cn.selnorex.common.view.manager.UIManager;
import cn.selnorex.common.view.ui.widget.EditUnitLayout;
import cn.selnorex.presenter.implement.PSP;
import cn.selnorex.presenter.implement.PServer;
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
 * texts); then it signs in on that screen with an account made on the server stand-in and prints
 * the screen that follows. Not part of the test suite (no Test in its name); run it with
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

    // an account made on the stand-in, with a profile and the stand-in watch paired to it, as the
    // profile wizard and the bind flow leave it; then signed in on the login screen
    String email = "launch" + System.currentTimeMillis() + "@example.com";
    PServer.INSTANCE.register(email, "secret1", 111, null);
    for (int i = 0; i < 100 && PSP.INSTANCE.getToken().isEmpty(); i++) {
      Thread.sleep(50);
      AppDriver.idle();
    }
    PServer.INSTANCE.accountEdit("Launch User", "", "Launch", "User", 1, 1990, 1, 1, 175f, 70f, 0, "US", "", "", "en", 0, null);
    PSP.INSTANCE.setDeviceType(watch.name);
    PSP.INSTANCE.setWatchID(watch.name + "0001");
    PSP.INSTANCE.setDeviceVersion("1.0");
    PSP.INSTANCE.setMAC(watch.mac);
    PServer.INSTANCE.uploadDeviceVersion(null);
    AppDriver.idleFor(java.time.Duration.ofSeconds(1));
    EditUnitLayout form = activity.findViewById(R.id.eul_login);
    form.getEditTextSignEmail().setText(email);
    form.getEditTextSignPassword().setText("secret1");
    activity.findViewById(R.id.btn_login).performClick();
    for (int i = 0; i < 100 && "LOGIN".equals(UIManager.INSTANCE.getCurrentUI().getID()); i++) {
      Thread.sleep(50);
      AppDriver.idle();
    }
    System.out.println("logged in as " + email + ":");
    System.out.print(AppDriver.describe(activity));
  }
}
