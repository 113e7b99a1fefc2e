/*
 * Drives the app's account screens end to end under Robolectric, against StandInServer and a
 * WatchStandIn watch. Each test starts the app through AppDriver, clicks views by id, and checks
 * the current UIManager screen ID, toasts, dialogs and the values PSP keeps. Server replies come
 * back off the main looper, so waitUntil polls a condition while idling the looper, with a 40
 * second limit. Helpers make accounts directly through PServer, then clear the token so the app
 * starts signed out. tearDown stops the driver and clears FileProvider's cached roots, so the next
 * test's storage is read afresh.
 */
package cn.selnorex.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import cn.selnorex.common.box.ui.BoxingActivity;
import cn.selnorex.common.view.manager.UIManager;
import cn.selnorex.common.view.ui.widget.EditUnitLayout;
import cn.selnorex.presenter.implement.PSP;
import cn.selnorex.presenter.implement.PServer;
import cn.selnorex.server.StandInServer;
import cn.selnorex.standin.WatchStandIn;
import java.nio.file.Files;
import java.nio.file.Paths;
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
  /**
   * JUnit makes a new instance for each test, so each test has its own driver, and tearDown stops
   * whatever its start() began.
   */
  private final AppDriver driver = new AppDriver();
  /**
   * The activity the latest driver.start() returned. click, fill and the view lookups all read it,
   * so each restart must reassign it.
   */
  private Activity activity;

  @Before
  public void setUp() throws Exception {
    // Runs before every test, so PServer calls in helpers and the app's own requests have a server
    // to reach.
    StandInServer.start();
    // Same MAC and device type that loginWithAWatch writes to PSP.
    new WatchStandIn("C0:FF:EE:00:00:07", "L38U").start(RuntimeEnvironment.getApplication());
  }

  @After
  public void tearDown() throws Exception {
    // Stops the running app before the FileProvider cache is cleared. Tests that restart the app
    // also call stop in between.
    driver.stop();
    forgetFileProviderRoots();
  }

  /** FileProvider keeps its roots in a static cache, made from the first test's storage; each test here has its own. */
  private static void forgetFileProviderRoots() throws Exception {
    // sCache is private and static, so reflection is the only way in. getDeclaredField throws
    // NoSuchFieldException if the support library has no field of that name.
    java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
    // Needed because the field is private. get(null) works because the field is static.
    cache.setAccessible(true);
    ((java.util.Map<?, ?>) cache.get(null)).clear();
  }

  @Test
  public void registerChecksTheFormThenMakesTheAccountAndOpensTheProfileWizard() throws Exception {
    activity = driver.start();
    // A second of looper time lets the start screen settle before the first click.
    AppDriver.idleFor(Duration.ofSeconds(1));
    // The title bar's right button leads from the login screen to registration.
    click(R.id.tv_title_right);
    assertEquals("REGISTER", screen());
    // The policy link starts an activity whose data must be the registerPolicy address.
    click(R.id.tv_register_policy_website);
    assertEquals(PublicConstant.registerPolicy,
        org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
    // nanoTime keeps each run's email distinct, so registering never meets an existing account.
    String email = "reg" + System.nanoTime() + "@example.com";

    // The first of three tries: a malformed email is refused with the email toast.
    fill(R.id.eul_register, "not-an-email", "secret1");
    click(R.id.btn_register);
    assertEquals(text(R.string.s_email_wrong), ShadowToast.getTextOfLatestToast());

    // A valid email with the agreement box unticked is refused, and the screen stays on REGISTER.
    fill(R.id.eul_register, email, "secret1");
    click(R.id.btn_register);
    assertEquals(text(R.string.s_agree_protocol), ShadowToast.getTextOfLatestToast());
    assertEquals("REGISTER", screen());

    // Ticking the box lets the third try through. waitUntil covers the round trip to the server.
    click(R.id.cb_register_agree);
    click(R.id.btn_register);
    waitUntil(() -> !"REGISTER".equals(screen()));
    // A new account goes straight to the first profile step, and PSP then holds the email and a
    // non-empty token.
    assertEquals("SET_PROFILE_NAME", screen());
    assertEquals(email, PSP.INSTANCE.getEmail());
    assertFalse(PSP.INSTANCE.getToken().isEmpty());
  }

  @Test
  public void aWrongPasswordShowsTheTipAndTheRightOneLogsIn() throws Exception {
    // account() makes the account on the server and then clears the app's session, so the app
    // starts on LOGIN.
    String email = account();
    activity = driver.start();
    AppDriver.idleFor(Duration.ofSeconds(1));
    fill(R.id.eul_login, email, "wrong12");
    click(R.id.btn_login);
    // The wrong-password reply may come as a dialog or as a toast, so either one ends the wait.
    waitUntil(() -> ShadowDialog.getLatestDialog() != null && dialogShows(text(R.string.s_wrong_password))
        || text(R.string.s_wrong_password).equals(ShadowToast.getTextOfLatestToast()));
    assertEquals("LOGIN", screen());

    fill(R.id.eul_login, email, "secret1");
    // The agreement box is ticked before the correct try, which then leaves LOGIN.
    click(R.id.cb_login_agree);
    click(R.id.btn_login);
    waitUntil(() -> !"LOGIN".equals(screen()));
    assertEquals("SET_PROFILE_NAME", screen());
    // After this login PSP has save-password on and holds the typed password.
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

    // The forgot-password form is an EditUnitLayout too, but only its email field is filled.
    EditUnitLayout form = activity.findViewById(R.id.eul_forgot_password);
    form.getEditTextSignEmail().setText("nobody" + System.nanoTime() + "@example.com");
    click(R.id.btn_forgot_password);
    // An email the server doesn't know gets the account-unknown toast, and the screen stays.
    waitUntil(() -> text(R.string.s_account_unknown).equals(ShadowToast.getTextOfLatestToast()));
    assertEquals("FORGOT_PASSWORD", screen());

    form.getEditTextSignEmail().setText(email);
    click(R.id.btn_forgot_password);
    // For a known email the app goes back to LOGIN, and the latest toast says the email was sent.
    waitUntil(() -> "LOGIN".equals(screen()));
    assertEquals(text(R.string.s_email_sended), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void theProfileWizardSavesEveryStepToTheServer() throws Exception {
    // Registers through the screens and ends on SET_PROFILE_NAME.
    registerOnScreen();
    nameOnScreen("Ada", "Lovelace");
    click(R.id.btn_next);
    assertEquals("SET_PROFILE_GENDER", screen());
    // The read-back below expects gender 1 from this choice.
    click(R.id.iv_profile_gender_women);
    click(R.id.btn_next);
    assertEquals("SET_PROFILE_BIRTH", screen());
    // The birth step is passed with its preset date.
    click(R.id.btn_next);
    assertEquals("SET_PROFILE_HEIGHT", screen());
    // Switching to imperial on the height step is what makes the unit read back as 1.
    click(R.id.tv_profile_unit_imperial);
    click(R.id.btn_next);
    assertEquals("SET_PROFILE_WEIGHT", screen());
    click(R.id.btn_next);
    assertEquals("SET_PROFILE_COUNTRY", screen());
    click(R.id.btn_next);
    // The last Next sends the profile. Waiting for the screen to change waits for that reply.
    waitUntil(() -> !"SET_PROFILE_COUNTRY".equals(screen()));

    // what the server keeps, read back as a fresh session would
    PSP.INSTANCE.setGender(-1);
    // Gender and unit are set to values the wizard didn't pick, so only the server's reply can
    // bring them back to 1.
    PSP.INSTANCE.setUnit(0);
    // With no callback, the reply is still written into PSP. The wait ends when gender turns 1.
    PServer.INSTANCE.accountQuery(null);
    waitUntil(() -> PSP.INSTANCE.getGender() == 1);
    assertEquals(1, PSP.INSTANCE.getUnit());
    // The name may sit in either name field, so both are joined before the check.
    assertTrue((PSP.INSTANCE.getName() + PSP.INSTANCE.getFirstName()).contains("Ada"));
    // The country step was passed with its preset, which must still be non-empty on the server.
    assertFalse(PSP.INSTANCE.getCountry().isEmpty());
  }

  @Test
  public void theFacebookButtonSignsInThroughTheStandInAndTheServer() throws Exception {
    activity = driver.start();
    AppDriver.idleFor(Duration.ofSeconds(1));
    // The button must be visible on the login screen before it is clicked.
    assertTrue(activity.findViewById(R.id.iv_sign_facebook).isShown());
    click(R.id.iv_sign_facebook);
    waitUntil(() -> !"LOGIN".equals(screen()));
    // The email suffix and the third-party flag show that the account came from this sign-in, not
    // a form login.
    assertTrue(PSP.INSTANCE.getEmail().endsWith("@facebook.signin"));
    assertFalse(PSP.INSTANCE.getToken().isEmpty());
    assertTrue(PSP.INSTANCE.getThirdPartLogin());
  }

  /** A sign-in from the register screen whose pairing request then fails says so and stays there. */
  @Test
  public void aSignInFromRegisterWhosePairingFailsSaysSo() throws Exception {
    // signIn returns the account that this sign-in yields. account() then registers it with the
    // token as password and clears the app's session.
    cn.selnorex.standin.SignInStandIn.Account facebook = cn.selnorex.standin.SignInStandIn.signIn(RuntimeEnvironment.getApplication(), "facebook");
    account(facebook.id + "@facebook.signin", facebook.token); // signed in here before
    activity = driver.start();
    AppDriver.idleFor(Duration.ofSeconds(1));
    click(R.id.tv_title_right);
    // Keeps the host so finally can put it back. Left changed, every later request in the run
    // would fail.
    String host = System.getProperty(cn.selnorex.server.ServerVal.HOST_PROPERTY);
    // Looked up in the current UI's middle view, which is the register screen, rather than through
    // the activity.
    UIManager.INSTANCE.getCurrentUI().getMiddle().findViewById(R.id.iv_sign_facebook).performClick(); // its sign-in request is on its way
    System.setProperty(cn.selnorex.server.ServerVal.HOST_PROPERTY, "http://127.0.0.1:1/"); // the pairing request finds no server
    try {
      // The no-connection toast shows that the later request failed. finally restores the host
      // even if the wait times out.
      waitUntil(() -> text(R.string.s_net_unconnect).equals(ShadowToast.getTextOfLatestToast()));
    } finally {
      System.setProperty(cn.selnorex.server.ServerVal.HOST_PROPERTY, host);
    }
    // Staying on REGISTER shows the failure doesn't move on to the profile wizard.
    assertEquals("REGISTER", screen());
  }

  @Test
  public void aDrawerEditSavesTheGenderToTheServer() throws Exception {
    // Signs in with a named account and a paired watch, ending on ACTIVITY.
    loginWithAWatch();
    android.support.design.widget.NavigationView nav = activity.findViewById(R.id.nav_view);
    android.support.v4.widget.DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
    // Opened without animation, then a second of idling lets the drawer settle before its menu is
    // used.
    drawer.openDrawer(nav, false);
    AppDriver.idleFor(Duration.ofSeconds(1));
    ((MainActivity) activity).onNavigationItemSelected(nav.getMenu().findItem(R.id.menu_nav_gender));
    // The menu item goes straight to MainActivity's listener rather than being clicked. One idle
    // pass then brings up the gender step.
    AppDriver.idle();
    assertEquals("SET_PROFILE_GENDER", screen());
    click(R.id.iv_profile_gender_women);
    click(R.id.btn_next);
    // Next from a drawer edit returns to ACTIVITY rather than going on to another wizard step.
    waitUntil(() -> "ACTIVITY".equals(screen()));
    assertEquals(1, PSP.INSTANCE.getGender());
    // Resetting to 0 locally means only the server's copy can make gender 1 again.
    PSP.INSTANCE.setGender(0);
    PServer.INSTANCE.accountQuery(null);
    waitUntil(() -> PSP.INSTANCE.getGender() == 1);
  }

  /** A drawer gender edit the server never got (no connection) is sent with the next OK. */
  @Test
  public void aDrawerGenderEditThatFailedIsSentAgain() throws Exception {
    loginWithAWatch();
    android.support.design.widget.NavigationView nav = activity.findViewById(R.id.nav_view);
    ((android.support.v4.widget.DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(nav, false);
    AppDriver.idleFor(Duration.ofSeconds(1));
    ((MainActivity) activity).onNavigationItemSelected(nav.getMenu().findItem(R.id.menu_nav_gender));
    AppDriver.idle();
    click(R.id.iv_profile_gender_women);
    // The host is changed before Next, so the gender request fails while the chosen gender stays
    // on screen.
    String host = System.getProperty(cn.selnorex.server.ServerVal.HOST_PROPERTY);
    System.setProperty(cn.selnorex.server.ServerVal.HOST_PROPERTY, "http://127.0.0.1:1/"); // no server there
    try {
      click(R.id.btn_next);
      waitUntil(() -> text(R.string.s_net_unconnect).equals(ShadowToast.getTextOfLatestToast()));
    } finally {
      System.setProperty(cn.selnorex.server.ServerVal.HOST_PROPERTY, host);
    }
    // After the failure the gender step is still open, so a second Next can send the same choice.
    assertEquals("SET_PROFILE_GENDER", screen());
    // This Next runs with the host restored. No gender is clicked again, so it must send the
    // earlier choice.
    click(R.id.btn_next);
    waitUntil(() -> "ACTIVITY".equals(screen()));
    PSP.INSTANCE.setGender(0);
    PServer.INSTANCE.accountQuery(null);
    // Reading back 1 proves the retry reached the server.
    waitUntil(() -> PSP.INSTANCE.getGender() == 1);
  }

  @Test
  public void theDrawerShowsTheProfileAndItsEdits() throws Exception {
    loginWithAWatch();
    android.support.design.widget.NavigationView nav = activity.findViewById(R.id.nav_view);
    android.view.Menu menu = nav.getMenu();
    openDrawer();
    // Drawer titles in the fixed order of drawerValues, matching the profile loginWithAWatch
    // saved.
    assertEquals("[Ada, Male, 01/01/1990, 170 cm, 60 kg, United Kingdom]", drawerValues(menu));

    // performIdentifierAction runs the item's action as a tap would. frames() then supplies the
    // draw passes the drawer needs to move.
    menu.performIdentifierAction(R.id.menu_nav_username, 0);
    frames();
    ((TextView) activity.findViewById(R.id.et_profile_first_name)).setText("Grace");
    // Next saves the new first name and returns to ACTIVITY.
    click(R.id.btn_next);
    waitUntil(() -> "ACTIVITY".equals(screen()));
    openDrawer();
    menu.performIdentifierAction(R.id.menu_nav_weight, 0);
    frames();
    // The unit is switched on the weight step, yet the next check shows height in imperial too:
    // the unit is one setting for the whole profile.
    click(R.id.tv_profile_unit_imperial);
    click(R.id.btn_next);
    waitUntil(() -> "ACTIVITY".equals(screen()));
    openDrawer();
    // Both the name and the unit change show in the drawer after reopening.
    assertEquals("[Grace, Male, 01/01/1990, 5'7\"  ft in, 131.8 lbs, United Kingdom]", drawerValues(menu));
  }

  @Test
  public void anAvatarFromTheAlbumIsCutUploadedAndKept() throws Exception {
    // Storage permissions are granted first, so the album choice isn't held up by a permission
    // request.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    loginWithAWatch();
    openDrawer();
    ((android.support.design.widget.NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
        .performIdentifierAction(R.id.menu_nav_username, 0);
    frames();
    // The avatar button opens a dialog whose album row starts the picker.
    click(R.id.civ_profile_name_change_avatar);
    ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_album).performClick();
    AppDriver.idle();

    // Boxing's picker asks the phone's album, which answers with a photo
    Intent boxing = startedForResult(null);
    // BoxingActivity is built from the very intent the app started, so it runs with the app's own
    // picker settings.
    Activity picker = org.robolectric.Robolectric.buildActivity(BoxingActivity.class, boxing).setup().get();
    // The picker's own request to the album is answered with the test photo's file URI.
    Intent album = shadowOf(picker).getNextStartedActivityForResult().intent;
    shadowOf(picker).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
    // The picker's result code and data go back to the app as the answer to its original request.
    shadowOf(activity).receiveResult(boxing, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    AppDriver.idle();
    // A picked photo goes to the crop screen before the name step comes back.
    assertEquals("SETTING_WATCH_FACES_ADD_CHG_PHOTO_CUT", screen());
    click(R.id.btn_next);
    assertEquals("SET_PROFILE_NAME", screen());
    // The second Next saves the profile and uploads the cropped image.
    click(R.id.btn_next);
    waitUntil(() -> "ACTIVITY".equals(screen()));

    // The kept image path is a server URL ending in icons/ plus the user info id plus .jpg.
    String url = PSP.INSTANCE.getImagePath();
    assertTrue(url, url.endsWith("icons/" + PSP.INSTANCE.getUserInfoId() + ".jpg"));
    try (java.io.InputStream served = new java.net.URL(url).openStream()) {
      // The bytes the server serves must equal the file the app wrote at PATH_TEMP_PHOTO_SNAP.
      assertArrayEquals(Files.readAllBytes(Paths.get(PublicConstant.PATH_TEMP_PHOTO_SNAP)), served.readAllBytes());
    }
  }

  @Test
  public void aCameraAvatarInTheWizardIsUploadedWithTheProfile() throws Exception {
    // Only the camera permission is needed here; the photo comes back through EXTRA_OUTPUT.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
    // a phone's one storage card: the one the app's paths were made from when PublicConstant loaded (earlier tests)
    org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(Paths.get(PublicConstant.BASE_PATH).getParent());
    // Clearing the cache makes FileProvider rebuild its roots from the storage directory just set.
    forgetFileProviderRoots();
    registerOnScreen();
    Intent capture = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
    // Registers a default handler for the capture intent, so the app finds a camera to start.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(capture, cameraApp());
    click(R.id.civ_profile_name_change_avatar);
    // The dialog's camera row starts the capture.
    ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_camera).performClick();
    AppDriver.idle();

    // the camera app writes its photo where EXTRA_OUTPUT points
    Intent camera = startedForResult(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
    // The output URI comes from the app, so writing through the ContentResolver puts the photo
    // where the app will read it.
    Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
    try (java.io.OutputStream o = activity.getContentResolver().openOutputStream(out)) {
      o.write(Files.readAllBytes(photo().toPath()));
    }
    // RESULT_OK with no data intent, because the photo is already at EXTRA_OUTPUT.
    shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    AppDriver.idle();
    assertEquals("SETTING_WATCH_FACES_ADD_CHG_PHOTO_CUT", screen());
    click(R.id.btn_next);
    assertEquals("SET_PROFILE_NAME", screen());
    nameOnScreen("Ada", "Lovelace");
    // Five Next clicks walk the wizard, and each check confirms the step order.
    for (String step : new String[] {"SET_PROFILE_NAME", "SET_PROFILE_GENDER", "SET_PROFILE_BIRTH", "SET_PROFILE_HEIGHT", "SET_PROFILE_WEIGHT"}) {
      assertEquals(step, screen());
      click(R.id.btn_next);
    }
    // No image path is kept before the last step: the avatar waits to be uploaded with the
    // profile.
    assertEquals("", PSP.INSTANCE.getImagePath());
    click(R.id.btn_next);
    // The final Next sends the profile and the photo, after which the path ends with the user's
    // icon name.
    waitUntil(() -> PSP.INSTANCE.getImagePath().endsWith("icons/" + PSP.INSTANCE.getUserInfoId() + ".jpg"));
  }

  @Test
  public void exitKeepsTheLoginAndLogOutClearsItBackToTheLoginScreen() throws Exception {
    loginWithAWatch();
    String token = PSP.INSTANCE.getToken();
    // Back on the home screen asks whether to keep the app running.
    activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
    AppDriver.idle();
    assertTrue(dialogShows(text(R.string.s_keep_app_running)));
    clickInDialog(text(R.string.s_ok_capital));
    // Confirming that exit leaves the token as it was.
    assertEquals(token, PSP.INSTANCE.getToken());

    // The System tab's log-out row, followed by OK in its confirm dialog.
    systemRow(R.string.s_log_out);
    clickInDialog(text(R.string.s_ok_capital));
    assertEquals("LOGIN", screen());
    // Log out clears the token, the watch ID and auto-login.
    assertEquals("", PSP.INSTANCE.getToken());
    assertEquals("", PSP.INSTANCE.getWatchID());
    assertFalse(PSP.INSTANCE.getAutoLogin());
  }

  @Test
  public void aPasswordChangedInSettingsSignsInAndTheOldOneNoLonger() throws Exception {
    loginWithAWatch();
    String email = PSP.INSTANCE.getEmail();
    systemRow(R.string.s_change_password);
    assertEquals("RESET_PASSWORD", screen());
    // Mismatched new passwords are refused at once with the not-same toast; no wait is needed.
    changePassword("secret1", "secret2", "secret3");
    assertEquals(text(R.string.s_password_not_same), ShadowToast.getTextOfLatestToast());
    // A wrong current password comes back from the server with the wrong-password toast, and the
    // screen stays.
    changePassword("wrong12", "other12", "other12");
    waitUntil(() -> text(R.string.s_wrong_password).equals(ShadowToast.getTextOfLatestToast()));
    assertEquals("RESET_PASSWORD", screen());

    changePassword("secret1", "secret2", "secret2"); // refused if the wrong try had changed it
    // A successful change returns to LOGIN and clears the saved password.
    waitUntil(() -> "LOGIN".equals(screen()));
    assertEquals(text(R.string.s_successful), ShadowToast.getTextOfLatestToast());
    assertEquals("", PSP.INSTANCE.getPassword());
    fill(R.id.eul_login, email, "secret1");
    click(R.id.btn_login);
    // The old password is now refused, and only the new one reaches ACTIVITY.
    waitUntil(() -> text(R.string.s_wrong_password).equals(ShadowToast.getTextOfLatestToast()));
    fill(R.id.eul_login, email, "secret2");
    click(R.id.btn_login);
    waitUntil(() -> "ACTIVITY".equals(screen()));
  }

  @Test
  public void aKeptSessionSignsInAtTheNextStartAndAnExpiredOneAsksAgain() throws Exception {
    loginWithAWatch();
    String email = PSP.INSTANCE.getEmail();
    // Stopping and starting with the session kept lands straight on ACTIVITY.
    driver.stop();
    activity = driver.start();
    assertEquals("ACTIVITY", screen());

    driver.stop();
    // The token time is in seconds. One second in the past marks the token expired, so the next
    // start asks for a login.
    PSP.INSTANCE.setTokenTime(System.currentTimeMillis() / 1000 - 1);
    activity = driver.start();
    assertEquals("LOGIN", screen());
    EditUnitLayout form = activity.findViewById(R.id.eul_login);
    assertEquals(email, form.getEditTextSignEmail().getText().toString());
    assertEquals("", form.getEditTextSignPassword().getText().toString()); // the save-password box was left unticked
  }

  @Test
  public void theWeChatAnswerSignsInThroughTheStandInAndTheServer() throws Exception {
    activity = driver.start();
    AppDriver.idleFor(Duration.ofSeconds(1));
    click(R.id.iv_sign_wechat); // the OpenSDK looks for the WeChat app
    // Without the app installed, the button only shows the uninstalled toast.
    assertEquals(text(R.string.s_wechat_uninstalled), ShadowToast.getTextOfLatestToast());

    // where WeChat is installed, it hands the app's WXEntryActivity an authorization code
    com.tencent.mm.opensdk.modelmsg.SendAuth.Resp resp = new com.tencent.mm.opensdk.modelmsg.SendAuth.Resp();
    // A successful authorization response. nanoTime makes each run's code unique.
    resp.errCode = com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_OK;
    resp.code = "code" + System.nanoTime();
    android.os.Bundle b = new android.os.Bundle();
    // The response is packed into a Bundle in the SDK's own format for WXEntryActivity to read
    // back.
    resp.toBundle(b);
    // The checksum comes from the SDK's own routine, built from the same version and package given
    // in the extras beside it.
    Intent answer = new Intent(activity, cn.selnorex.common.wxapi.WXEntryActivity.class).putExtras(b)
        .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        .putExtra("_wxapi_command_type", com.tencent.mm.opensdk.constants.ConstantsAPI.COMMAND_SENDAUTH)
        .putExtra("_mmessage_sdkVersion", 0x27000D00)
        .putExtra("_mmessage_appPackage", "com.tencent.mm")
        .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, 0x27000D00, "com.tencent.mm"));
    // setup() runs the entry activity through create and resume. The wait then covers the sign-in
    // with the server.
    org.robolectric.Robolectric.buildActivity(cn.selnorex.common.wxapi.WXEntryActivity.class, answer).setup();
    waitUntil(() -> !"LOGIN".equals(screen()));
    // The email suffix shows the account came from this sign-in.
    assertTrue(PSP.INSTANCE.getEmail().endsWith("@wechat.signin"));
    assertFalse(PSP.INSTANCE.getToken().isEmpty());
  }

  @Test
  public void theLoginFormAndTheNameStepRefuseWhatTheirChecksCatch() throws Exception {
    activity = driver.start();
    AppDriver.idleFor(Duration.ofSeconds(1));
    // Each case is email, password and expected toast: empty email, empty password, a space in the
    // password, and a three-character password.
    String[][] cases = {{"", "secret1", text(R.string.s_email_null)}, {"a@example.com", "", text(R.string.s_password_null)},
        {"a@example.com", "sec ret1", text(R.string.s_password_can_not_contain_space)},
        {"a@example.com", "abc", text(R.string.s_password_length_tip)}};
    for (String[] c : cases) {
      fill(R.id.eul_login, c[0], c[1]);
      click(R.id.btn_login);
      // Each case is refused at once with its own toast and leaves the screen on LOGIN.
      assertEquals(c[2], ShadowToast.getTextOfLatestToast());
      assertEquals("LOGIN", screen());
    }
    // Stopped so that registerOnScreen starts a fresh app.
    driver.stop();

    registerOnScreen();
    // A blank first name with an empty last name is refused with the name toast.
    nameOnScreen(" ", "");
    click(R.id.btn_next);
    assertEquals(text(R.string.s_input_name), ShadowToast.getTextOfLatestToast());
    // A name holding a surrogate pair is refused with the emoji toast, and the screen stays on the
    // name step.
    nameOnScreen("Ada \uD83D\uDE00", "");
    click(R.id.btn_next);
    assertEquals(text(R.string.s_can_not_contain_emoji), ShadowToast.getTextOfLatestToast());
    assertEquals("SET_PROFILE_NAME", screen());
  }

  // ---- helpers ----

  /** An account with a name and a paired watch on the server, signed in on the login screen: the home screen follows. */
  private void loginWithAWatch() throws Exception {
    // A unique email for each call.
    String email = "watch" + System.nanoTime() + "@example.com";
    // Registers directly through PServer with no callback. The wait ends once the token is in PSP.
    PServer.INSTANCE.register(email, "secret1", 111, null);
    waitUntil(() -> !PSP.INSTANCE.getToken().isEmpty());
    java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
    // Saves the profile that theDrawerShowsTheProfileAndItsEdits expects. answer() throws on any
    // failure reply.
    PServer.INSTANCE.accountEdit("Ada", "Ada", "Ada", "Lovelace", 0, 1990, 1, 1, 170f, 60f, 0, "GB", "", "", "en", 0, answer(done));
    waitUntil(done::get);
    // Device values matching the WatchStandIn started in setUp.
    PSP.INSTANCE.setDeviceType("L38U");
    PSP.INSTANCE.setWatchID("L38U0007");
    PSP.INSTANCE.setDeviceVersion("1.0");
    PSP.INSTANCE.setMAC("C0:FF:EE:00:00:07");
    done.set(false);
    // Sends these device values to the server with this account's session, so the account has the
    // watch when it logs in later.
    PServer.INSTANCE.uploadDeviceVersion(answer(done));
    waitUntil(done::get);
    // Clearing token, auto-login and watch ID makes the app start signed out, on LOGIN.
    PSP.INSTANCE.setToken("");
    PSP.INSTANCE.setAutoLogin(false);
    PSP.INSTANCE.setWatchID("");
    activity = driver.start();
    AppDriver.idleFor(Duration.ofSeconds(1));
    fill(R.id.eul_login, email, "secret1");
    click(R.id.btn_login);
    // The login ends on ACTIVITY, not the wizard, because the account already has a profile and a
    // watch.
    waitUntil(() -> "ACTIVITY".equals(screen()));
  }

  /**
   * Any success overload sets done. Either failure overload throws AssertionError with the request
   * type and reason.
   */
  private static cn.selnorex.presenter.interfaces.PVServerCallback answer(java.util.concurrent.atomic.AtomicBoolean done) {
    return new cn.selnorex.presenter.interfaces.PVServerCallback() {
      @Override public void onSuccess(RequestType type) { done.set(true); }
      @Override public void onSuccess(cn.selnorex.server.mode.base.BaseResponse response, RequestType type) { done.set(true); }
      @Override public void onSuccess(Object o, RequestType type) { done.set(true); }
      @Override public void onFail(RequestType type, int code, String message) { throw new AssertionError(type + " " + code); }
      @Override public void onFail(RequestType type, String message) { throw new AssertionError(type + " " + message); }
    };
  }

  /** Settings, its System tab, and the row showing this text. */
  private void systemRow(int textId) {
    // The bottom Settings tab, then its System button.
    click(R.id.rb_bottom_settings);
    click(R.id.btn_system_device);
    // The first RecyclerView in the current screen's middle view holds the rows.
    android.support.v7.widget.RecyclerView rows = AppDriver.find(UIManager.INSTANCE.getCurrentUI().getMiddle(),
        android.support.v7.widget.RecyclerView.class).get(0);
    // Measured and laid out by hand so the adapter binds its rows. Without a layout pass the list
    // has no children to search.
    rows.measure(1080, 1920);
    rows.layout(0, 0, 1080, 1920);
    // Every text that matches is clicked, not only the first.
    for (TextView t : AppDriver.find(rows, TextView.class)) {
      if (t.getText().toString().equals(text(textId))) {
        // Climbs from the text to the nearest ancestor with a click listener, which is the row.
        View row = t;
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
      }
    }
    AppDriver.idle();
  }

  /**
   * Fills the three password fields, then presses the reset button.
   */
  private void changePassword(String current, String next, String repeat) {
    ((TextView) activity.findViewById(R.id.et_reset_password_old)).setText(current);
    ((TextView) activity.findViewById(R.id.et_reset_password_new)).setText(next);
    ((TextView) activity.findViewById(R.id.et_reset_password_repeat)).setText(repeat);
    click(R.id.btn_reset_password);
  }

  /** The title bar's drawer button, then the frames that slide the drawer open. */
  private void openDrawer() {
    click(R.id.iv_title_left);
    frames();
  }

  /** Drawing frames: a DrawerLayout slides only as its computeScroll runs in draw passes, which Robolectric doesn't make. */
  private void frames() {
    // Sixty passes of 16 ms, about one second, each followed by a computeScroll step.
    View drawer = activity.findViewById(R.id.drawer_layout);
    for (int i = 0; i < 60; i++) {
      drawer.computeScroll();
      AppDriver.idleFor(Duration.ofMillis(16));
    }
  }

  private static String drawerValues(android.view.Menu menu) {
    java.util.List<String> values = new java.util.ArrayList<>();
    for (int id : new int[] {R.id.menu_nav_username, R.id.menu_nav_gender, R.id.menu_nav_birthday,
        R.id.menu_nav_height, R.id.menu_nav_weight, R.id.menu_nav_country}) {
      // getTitle may return a CharSequence, so String.valueOf turns it into a string.
      // List.toString then gives the bracketed, comma-joined form the tests compare.
      values.add(String.valueOf(menu.findItem(id).getTitle()));
    }
    return values.toString();
  }

  /** A 300 x 200 photo on the phone. */
  private static java.io.File photo() throws java.io.IOException {
    // A blank PNG at quality 100 written to the app's cache directory, replaced on each call.
    java.io.File f = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
    try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
      android.graphics.Bitmap.createBitmap(300, 200, android.graphics.Bitmap.Config.ARGB_8888)
          .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
    }
    return f;
  }

  /** The latest activity started for a result with this action (the app's start also asks for permissions). */
  private Intent startedForResult(String action) {
    // Drains the started-for-result queue and skips others such as permission requests. A null
    // action matches an intent without one. Returns null if nothing matches, and drained intents
    // are gone for later calls.
    for (org.robolectric.shadows.ShadowActivity.IntentForResult i; (i = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
      if (java.util.Objects.equals(action, i.intent.getAction())) return i.intent;
    }
    return null;
  }

  private static android.content.pm.ResolveInfo cameraApp() {
    android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
    info.activityInfo = new android.content.pm.ActivityInfo();
    info.activityInfo.packageName = "com.example.camera";
    info.activityInfo.name = "com.example.camera.Capture";
    info.isDefault = true;
    // A default handler with an empty-category match, so the capture intent resolves.
    info.match = android.content.IntentFilter.MATCH_CATEGORY_EMPTY;
    return info;
  }

  /**
   * Starts the app, registers a fresh email with the agreement ticked, and waits for the first
   * profile step.
   */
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
    return account("acc" + System.nanoTime() + "@example.com", "secret1");
  }

  private static String account(String email, String password) throws Exception {
    PServer.INSTANCE.register(email, password, 111, null);
    // The token shows the registration landed. The session fields are then cleared so the app
    // starts on LOGIN.
    waitUntil(() -> !PSP.INSTANCE.getToken().isEmpty());
    PSP.INSTANCE.setToken("");
    PSP.INSTANCE.setAutoLogin(false);
    PSP.INSTANCE.setEmail("");
    PSP.INSTANCE.setPassword("");
    return email;
  }

  private static String screen() {
    // Null while no UI is current, such as before start().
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

  /**
   * Each click gets 300 ms of looper time, so posted work runs before the next check.
   */
  private void click(int id) {
    View v = activity.findViewById(id);
    v.performClick();
    AppDriver.idleFor(Duration.ofMillis(300));
  }

  private static boolean dialogShows(String s) {
    Dialog d = ShadowDialog.getLatestDialog();
    // Only the latest dialog counts, and only while it is showing. contentEquals compares against
    // any CharSequence text.
    if (d == null || !d.isShowing()) return false;
    for (TextView t : AppDriver.find(d.getWindow().getDecorView(), TextView.class)) {
      if (s.contentEquals(t.getText())) return true;
    }
    return false;
  }

  private static void clickInDialog(String s) {
    for (TextView t : AppDriver.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class)) {
      if (s.contentEquals(t.getText())) {
        // Clicks the first matching text and idles once. With no match, an AssertionError names
        // the missing text.
        t.performClick();
        AppDriver.idle();
        return;
      }
    }
    throw new AssertionError("no " + s + " in the dialog");
  }

  static void waitUntil(BooleanSupplier done) throws InterruptedException {
    // Polls for up to 40000 ms. Each turn runs 10 ms of looper time and sleeps 10 ms of real time,
    // so background threads bringing server replies can finish.
    long end = System.currentTimeMillis() + 40000;
    while (!done.getAsBoolean()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
      AppDriver.idleFor(Duration.ofMillis(10));
      Thread.sleep(10);
    }
  }
}
