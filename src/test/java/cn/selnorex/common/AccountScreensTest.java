package cn.selnorex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import cn.selnorex.common.view.manager.UIManager;
import cn.selnorex.common.view.ui.widget.EditUnitLayout;
import cn.selnorex.presenter.implement.PSP;
import cn.selnorex.presenter.implement.PServer;
import cn.selnorex.server.StandInServer;
import cn.selnorex.standin.WatchStandIn;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account jobs from the start: register, log in, reset the password, the profile, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
  private final AppDriver driver = new AppDriver();
  private Activity activity;

  @Before
  public void setUp() throws Exception {
    StandInServer.start();
    new WatchStandIn("C0:FF:EE:00:00:07", "L38U").start(RuntimeEnvironment.getApplication());
  }

  @After
  public void tearDown() {
    driver.stop();
  }

  @Test
  public void registerChecksTheFormThenMakesTheAccountAndOpensTheProfileWizard() throws Exception {
    activity = driver.start();
    AppDriver.idleFor(Duration.ofSeconds(1));
    click(R.id.tv_title_right);
    assertEquals("REGISTER", screen());
    click(R.id.tv_register_policy_website);
    assertEquals(PublicConstant.registerPolicy,
        org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
    String email = "reg" + System.nanoTime() + "@example.com";

    fill(R.id.eul_register, "not-an-email", "secret1");
    click(R.id.btn_register);
    assertEquals(text(R.string.s_email_wrong), ShadowToast.getTextOfLatestToast());

    fill(R.id.eul_register, email, "secret1");
    click(R.id.btn_register);
    assertEquals(text(R.string.s_agree_protocol), ShadowToast.getTextOfLatestToast());
    assertEquals("REGISTER", screen());

    click(R.id.cb_register_agree);
    click(R.id.btn_register);
    waitUntil(() -> !"REGISTER".equals(screen()));
    assertEquals("SET_PROFILE_NAME", screen());
    assertEquals(email, PSP.INSTANCE.getEmail());
    assertFalse(PSP.INSTANCE.getToken().isEmpty());
  }

  @Test
  public void aWrongPasswordShowsTheTipAndTheRightOneLogsIn() throws Exception {
    String email = account();
    activity = driver.start();
    AppDriver.idleFor(Duration.ofSeconds(1));
    fill(R.id.eul_login, email, "wrong12");
    click(R.id.btn_login);
    waitUntil(() -> ShadowDialog.getLatestDialog() != null && dialogShows(text(R.string.s_wrong_password))
        || text(R.string.s_wrong_password).equals(ShadowToast.getTextOfLatestToast()));
    assertEquals("LOGIN", screen());

    fill(R.id.eul_login, email, "secret1");
    click(R.id.cb_login_agree);
    click(R.id.btn_login);
    waitUntil(() -> !"LOGIN".equals(screen()));
    assertEquals("SET_PROFILE_NAME", screen());
    assertTrue(PSP.INSTANCE.getIsSavePassword());
    assertEquals("secret1", PSP.INSTANCE.getPassword());
  }

  @Test
  public void aResetIsSentForAKnownEmailAndRefusedForAnUnknownOne() throws Exception {
    String email = account();
    activity = driver.start();
    AppDriver.idleFor(Duration.ofSeconds(1));
    click(R.id.tv_login_forgot_password);
    assertEquals("FORGOT_PASSWORD", screen());

    EditUnitLayout form = activity.findViewById(R.id.eul_forgot_password);
    form.getEditTextSignEmail().setText("nobody" + System.nanoTime() + "@example.com");
    click(R.id.btn_forgot_password);
    waitUntil(() -> text(R.string.s_account_unknown).equals(ShadowToast.getTextOfLatestToast()));
    assertEquals("FORGOT_PASSWORD", screen());

    form.getEditTextSignEmail().setText(email);
    click(R.id.btn_forgot_password);
    waitUntil(() -> "LOGIN".equals(screen()));
    assertEquals(text(R.string.s_email_sended), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void theProfileWizardSavesEveryStepToTheServer() throws Exception {
    registerOnScreen();
    nameOnScreen("Ada", "Lovelace");
    click(R.id.btn_next);
    assertEquals("SET_PROFILE_GENDER", screen());
    click(R.id.iv_profile_gender_women);
    click(R.id.btn_next);
    assertEquals("SET_PROFILE_BIRTH", screen());
    click(R.id.btn_next);
    assertEquals("SET_PROFILE_HEIGHT", screen());
    click(R.id.tv_profile_unit_imperial);
    click(R.id.btn_next);
    assertEquals("SET_PROFILE_WEIGHT", screen());
    click(R.id.btn_next);
    assertEquals("SET_PROFILE_COUNTRY", screen());
    click(R.id.btn_next);
    waitUntil(() -> !"SET_PROFILE_COUNTRY".equals(screen()));

    // what the server keeps, read back as a fresh session would
    PSP.INSTANCE.setGender(-1);
    PSP.INSTANCE.setUnit(0);
    PServer.INSTANCE.accountQuery(null);
    waitUntil(() -> PSP.INSTANCE.getGender() == 1);
    assertEquals(1, PSP.INSTANCE.getUnit());
    assertTrue((PSP.INSTANCE.getName() + PSP.INSTANCE.getFirstName()).contains("Ada"));
    assertFalse(PSP.INSTANCE.getCountry().isEmpty());
  }

  @Test
  public void theFacebookButtonSignsInThroughTheStandInAndTheServer() throws Exception {
    activity = driver.start();
    AppDriver.idleFor(Duration.ofSeconds(1));
    assertTrue(activity.findViewById(R.id.iv_sign_facebook).isShown());
    click(R.id.iv_sign_facebook);
    waitUntil(() -> !"LOGIN".equals(screen()));
    assertTrue(PSP.INSTANCE.getEmail().endsWith("@facebook.signin"));
    assertFalse(PSP.INSTANCE.getToken().isEmpty());
    assertTrue(PSP.INSTANCE.getThirdPartLogin());
  }

  @Test
  public void aDrawerEditSavesTheGenderToTheServer() throws Exception {
    loginWithAWatch();
    android.support.design.widget.NavigationView nav = activity.findViewById(R.id.nav_view);
    android.support.v4.widget.DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
    drawer.openDrawer(nav, false);
    AppDriver.idleFor(Duration.ofSeconds(1));
    ((MainActivity) activity).onNavigationItemSelected(nav.getMenu().findItem(R.id.menu_nav_gender));
    AppDriver.idle();
    assertEquals("SET_PROFILE_GENDER", screen());
    click(R.id.iv_profile_gender_women);
    click(R.id.btn_next);
    waitUntil(() -> "ACTIVITY".equals(screen()));
    assertEquals(1, PSP.INSTANCE.getGender());
    PSP.INSTANCE.setGender(0);
    PServer.INSTANCE.accountQuery(null);
    waitUntil(() -> PSP.INSTANCE.getGender() == 1);
  }

  // ---- helpers ----

  /** An account with a name and a paired watch on the server, signed in on the login screen: the home screen follows. */
  private void loginWithAWatch() throws Exception {
    String email = "watch" + System.nanoTime() + "@example.com";
    PServer.INSTANCE.register(email, "secret1", 111, null);
    waitUntil(() -> !PSP.INSTANCE.getToken().isEmpty());
    java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
    PServer.INSTANCE.accountEdit("Ada", "Ada", "Ada", "Lovelace", 0, 1990, 1, 1, 170f, 60f, 0, "GB", "", "", "en", 0, answer(done));
    waitUntil(done::get);
    PSP.INSTANCE.setDeviceType("L38U");
    PSP.INSTANCE.setWatchID("L38U0007");
    PSP.INSTANCE.setDeviceVersion("1.0");
    PSP.INSTANCE.setMAC("C0:FF:EE:00:00:07");
    done.set(false);
    PServer.INSTANCE.uploadDeviceVersion(answer(done));
    waitUntil(done::get);
    PSP.INSTANCE.setToken("");
    PSP.INSTANCE.setAutoLogin(false);
    PSP.INSTANCE.setWatchID("");
    activity = driver.start();
    AppDriver.idleFor(Duration.ofSeconds(1));
    fill(R.id.eul_login, email, "secret1");
    click(R.id.btn_login);
    waitUntil(() -> "ACTIVITY".equals(screen()));
  }

  private static cn.selnorex.presenter.interfaces.PVServerCallback answer(java.util.concurrent.atomic.AtomicBoolean done) {
    return new cn.selnorex.presenter.interfaces.PVServerCallback() {
      @Override public void onSuccess(RequestType type) { done.set(true); }
      @Override public void onSuccess(cn.selnorex.server.mode.base.BaseResponse response, RequestType type) { done.set(true); }
      @Override public void onSuccess(Object o, RequestType type) { done.set(true); }
      @Override public void onFail(RequestType type, int code, String message) { throw new AssertionError(type + " " + code); }
      @Override public void onFail(RequestType type, String message) { throw new AssertionError(type + " " + message); }
    };
  }

  private void registerOnScreen() throws Exception {
    activity = driver.start();
    AppDriver.idleFor(Duration.ofSeconds(1));
    click(R.id.tv_title_right);
    fill(R.id.eul_register, "wiz" + System.nanoTime() + "@example.com", "secret1");
    click(R.id.cb_register_agree);
    click(R.id.btn_register);
    waitUntil(() -> "SET_PROFILE_NAME".equals(screen()));
  }

  private void nameOnScreen(String first, String last) {
    ((TextView) activity.findViewById(R.id.et_profile_first_name)).setText(first);
    ((TextView) activity.findViewById(R.id.et_profile_last_name)).setText(last);
  }

  /** An account made on the server stand-in, as RegisterUI makes it, then forgotten by the app. */
  private static String account() throws Exception {
    String email = "acc" + System.nanoTime() + "@example.com";
    PServer.INSTANCE.register(email, "secret1", 111, null);
    waitUntil(() -> !PSP.INSTANCE.getToken().isEmpty());
    PSP.INSTANCE.setToken("");
    PSP.INSTANCE.setAutoLogin(false);
    PSP.INSTANCE.setEmail("");
    PSP.INSTANCE.setPassword("");
    return email;
  }

  private static String screen() {
    return UIManager.INSTANCE.getCurrentUI() == null ? null : UIManager.INSTANCE.getCurrentUI().getID();
  }

  private static String text(int id) {
    return RuntimeEnvironment.getApplication().getString(id);
  }

  private void fill(int formId, String email, String password) {
    EditUnitLayout form = activity.findViewById(formId);
    form.getEditTextSignEmail().setText(email);
    form.getEditTextSignPassword().setText(password);
  }

  private void click(int id) {
    View v = activity.findViewById(id);
    v.performClick();
    AppDriver.idleFor(Duration.ofMillis(300));
  }

  private static boolean dialogShows(String s) {
    Dialog d = ShadowDialog.getLatestDialog();
    if (d == null || !d.isShowing()) return false;
    for (TextView t : AppDriver.find(d.getWindow().getDecorView(), TextView.class)) {
      if (s.contentEquals(t.getText())) return true;
    }
    return false;
  }

  static void waitUntil(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 15000;
    while (!done.getAsBoolean()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
      AppDriver.idleFor(Duration.ofMillis(10));
      Thread.sleep(10);
    }
  }
}
