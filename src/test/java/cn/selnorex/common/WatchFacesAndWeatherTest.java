package cn.selnorex.common;

import static cn.selnorex.common.WatchSettingsScreensTest.connect;
import static cn.selnorex.common.WatchSettingsScreensTest.row;
import static cn.selnorex.common.WatchSettingsScreensTest.rv;
import static cn.selnorex.common.WatchSettingsScreensTest.settings;
import static cn.selnorex.common.WatchSettingsScreensTest.settle;
import static cn.selnorex.common.WatchSettingsScreensTest.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import cn.selnorex.presenter.implement.PSP;
import cn.selnorex.presenter.implement.PServer;
import cn.selnorex.presenter.interfaces.PVServerCallback;
import cn.selnorex.server.StandInServer;
import cn.selnorex.standin.WatchStandIn;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Weather, watch faces, notification and time-zone settings, logged in and bound to the watch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WatchFacesAndWeatherTest {
  private static final String MAC = "C0:FF:EE:00:00:0B";
  private final AppDriver driver = new AppDriver();
  /**
   * Installed as the computation scheduler in start and removed by RxJavaPlugins.reset in
   * tearDown.
   */
  private final TestScheduler clock = new TestScheduler();
  private WatchStandIn watch;

  @After
  public void tearDown() {
    driver.stop();
    // Disconnecting before idle lets the disconnect callbacks run before the next test.
    cn.selnorex.bluetooth.implement.MBluetooth.INSTANCE.disconnectAll();
    AppDriver.idle();
    RxJavaPlugins.reset();
    // The sticky event and the static location would otherwise feed the next test's weather
    // lookup.
    org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(cn.selnorex.presenter.mode.LocationInfo.class);
    cn.selnorex.presenter.PPublicVar.locationInfo = new cn.selnorex.presenter.mode.LocationInfo(0.0, 0.0);
  }

  /** A fresh account on the server replacement, a watch of this model bound to it, the app started. */
  private void start(String model) throws Exception {
    StandInServer.start();
    // Installed before the watch and the app start, so Rx timers created after this point run on
    // the test clock.
    RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    watch = new WatchStandIn(MAC, model).start(RuntimeEnvironment.getApplication());
    AppDriver.signUp("face");
    AppDriver.bindWatch(model, model + "0001", "1.0", MAC);
    driver.start();
    settle();
  }

  @Test
  public void theLocatedCitysWeatherGoesToTheWatchInFahrenheit() throws Exception {
    start("L38U");
    connect(clock);
    // the phone's location, as WeatherLocation posts a fix
    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new cn.selnorex.presenter.mode.LocationInfo(22.5, 114.0, "Shenzhen"));
    settings(driver);
    // Opens settings row 11, then the row labelled "Weather".
    row(11);
    row("Weather");
    assertTrue(((android.widget.ToggleButton) ui().getMiddle().findViewById(R.id.tb_weather_auto_switch)).isChecked());
    // Switches the unit to Fahrenheit; PSP.getTemperatureUnit is true afterwards.
    ui().getMiddle().findViewById(R.id.tb_weather_temper_switch).performClick();
    // The forecast arrives asynchronously in a private field, so it is read by reflection and
    // settled up to 500 times until it is non-empty.
    java.lang.reflect.Field field = ui().getClass().getDeclaredField("weather");
    field.setAccessible(true);
    for (int i = 0; i < 500 && ((cn.selnorex.presenter.mode.Weather) field.get(ui())).getForecastList().isEmpty(); i++) settle();
    ui().goSave();
    for (int i = 0; i < 100 && watch.state.weather == null; i++) settle();
    byte[] sent = watch.state.weather;
    assertEquals(1, sent[0]); // Fahrenheit
    // sent[1] is the name's byte length. For "Shenzhen", 8 UTF-16LE chars make 16 bytes, read from
    // index 2.
    assertEquals("Shenzhen", new String(sent, 2, sent[1], java.nio.charset.StandardCharsets.UTF_16LE));
    // With sent[1] = 16, the index is 16+2+1+4+1 = 24; 21 °C × 9/5 + 32 = 69.8, which rounds to
    // 70.
    assertEquals(70, sent[sent[1] + 2 + 1 + 4 + 1]); // 21 °C now
    assertTrue(PSP.INSTANCE.getIsAutoWeather());
    assertTrue(PSP.INSTANCE.getTemperatureUnit());
  }

  @Test
  public void aCityTheServerDoesNotKnowHasNoWeatherToSend() throws Exception {
    start("L38U");
    // Automatic location is off, so the manual city with an empty id is what the screen asks the
    // server for.
    PSP.INSTANCE.setIsAutoWeather(false);
    PSP.INSTANCE.setSelectWeatherCity("Atlantis");
    PSP.INSTANCE.setSelectWeatherCityId("");
    connect(clock);
    settings(driver);
    row(11);
    row("Weather");
    // Settles up to 300 times until the not-obtained toast appears.
    for (int i = 0; i < 300 && !text(R.string.s_not_obtain_weather).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); i++) settle();
    assertEquals(text(R.string.s_not_obtain_weather), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    ui().goSave();
    settle();
    // Saving without weather fails: nothing reaches the watch and the screen stays open.
    assertEquals(text(R.string.s_failed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    assertEquals(null, watch.state.weather);
    assertEquals("SETTING_ADVANCED_SETTING_WEATHER", ui().getID());
  }

  @Test
  @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the face's pixels are sent
  public void aPhotoFaceIsMadeSentReSentAndDeletedOnTheWatch() throws Exception {
    start("X23P");
    connect(clock);
    android.app.Activity activity = driver.activity();
    // Storage permissions are granted before the photo is picked and the temp files are written.
    shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    settings(driver);
    row(10);
    click(R.id.btn_select_my_watch_face);
    assertEquals("SETTING_WATCH_FACES_HOME_PAGE", ui().getID());
    click(R.id.wfhp_setting_watch_face_home_page_add);
    ui().goSave(); // no photo yet
    assertEquals(text(R.string.s_choose_photo_first), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    click(R.id.ll_watch_faces_add_photo);
    // the album answers with a 300 x 200 photo
    android.net.Uri photo = android.net.Uri.parse("content://media/external/images/media/7");
    // Encodes a blank 300x200 PNG and registers it as the content stream for the uri, so the app's
    // resolver can open it.
    java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
    javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(300, 200, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
    shadowOf(activity.getContentResolver()).registerInputStream(photo, new java.io.ByteArrayInputStream(png.toByteArray()));
    org.robolectric.shadows.ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(android.content.Intent.ACTION_GET_CONTENT, album.intent.getAction());
    shadowOf(activity).receiveResult(album.intent, android.app.Activity.RESULT_OK, new android.content.Intent().setData(photo));
    settle();
    // The picked photo leads to the crop screen.
    assertEquals("SETTING_WATCH_FACES_ADD_CHG_PHOTO_CUT", ui().getID());
    click(R.id.btn_next);
    click(R.id.ll_watch_faces_add_widget);
    rv().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_dial_item).performClick(); // steps
    // The two saves leave the widget screen and then the add screen, returning to the face home
    // page.
    ui().goSave();
    settle();
    ui().goSave();
    settle();
    assertEquals("SETTING_WATCH_FACES_HOME_PAGE", ui().getID());
    // The new face fills gallery slot 01.
    assertEquals(View.VISIBLE, ui().getMiddle().findViewById(R.id.wfhp_setting_watch_face_home_page_01).getVisibility());

    click(R.id.wfhp_setting_watch_face_home_page_01); // send
    // Time of the send tap, used below for the gallery's one-tap-a-second limit.
    long sentAt = System.currentTimeMillis();
    press(R.string.s_yes_capital);
    for (int i = 0; i < 300 && watch.state.images.isEmpty(); i++) settle();
    // One face and one image reach the watch.
    assertEquals(1, watch.state.faces.size());
    assertEquals(1, watch.state.images.size());
    cn.selnorex.common.view.ui.widget.WatchFaceSelectedFrameLayout onWatch =
        ui().getMiddle().findViewById(R.id.iv_watch_faces_home_page_select_01);
    View onWatchDelete = onWatch.findViewById(R.id.iv_watch_faces_home_page_select_del);
    // The delete icon on the on-watch slot can appear only after the send completes, so the test
    // settles until it shows.
    for (int i = 0; i < 100 && onWatchDelete.getVisibility() != View.VISIBLE; i++) settle();
    assertEquals(View.VISIBLE, onWatchDelete.getVisibility());

    onWatch.findViewById(R.id.sdv_watch_faces_home_page_select).performClick(); // re-send: the watch has it
    settle();
    press(R.string.s_yes_capital);
    for (int i = 0; i < 100 && watch.received(0x69).size() < 2; i++) settle();
    settle();
    assertEquals(1, watch.state.images.size());

    onWatch.findViewById(R.id.ll_watch_faces_home_page_select_del).performClick();
    settle();
    press(R.string.s_ok_capital);
    // Deleting on the watch empties its face list.
    for (int i = 0; i < 100 && !watch.state.faces.isEmpty(); i++) settle();
    assertTrue(watch.state.faces.isEmpty());

    // Sleeps only for whatever remains of one second since sentAt, or 0 if it has already passed.
    Thread.sleep(Math.max(0, 1000 - (System.currentTimeMillis() - sentAt))); // the gallery takes one tap a second
    // The gallery's big image for slot 1: the temp path with "Temp" replaced by "1"; the gallery
    // delete below removes it.
    java.io.File big = new java.io.File(PublicConstant.PATH_WATCH_FACE_TAKE_PHOTO_BIG_TEMP.replace("Temp", "1"));
    assertTrue(big.exists());
    View gallery = ui().getMiddle().findViewById(R.id.wfhp_setting_watch_face_home_page_01);
    gallery.findViewById(R.id.iv_watch_faces_home_page_select_del).performClick();
    settle();
    press(R.string.s_ok_capital);
    assertEquals(View.GONE, gallery.getVisibility());
    assertTrue(!big.exists());
  }

  @Test
  public void aBuiltInFaceChosenIsSetOnTheWatchAndShownAsCurrent() throws Exception {
    start("X23P");
    connect(clock);
    settings(driver);
    row(10);
    assertEquals("SETTING_WATCH_FACES", ui().getID());
    click(R.id.btn_select_default_watch_face);
    assertEquals("SETTING_WATCH_FACES_STABLE", ui().getID());
    rv().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_item).performClick();
    for (int i = 0; i < 100 && !"SETTING_WATCH_FACES".equals(ui().getID()); i++) settle();
    assertEquals("SETTING_WATCH_FACES", ui().getID());
    // Byte 5 of setting 0x20 and the stored background style both equal 1, the chosen adapter
    // position.
    assertEquals(1, watch.state.setting(0x20)[5]);
    assertEquals(1, PSP.INSTANCE.getBackgroundStyle());
  }

  @Test
  public void theBackgroundRunGuideFollowsThePhonesBrand() throws Exception {
    // Set before start so the guide reads this brand; lowercase "samsung" is shown as "Samsung".
    org.robolectric.shadows.ShadowBuild.setBrand("samsung");
    start("L38U");
    settings(driver);
    // Settings row 7, then row 7 on the screen it opens.
    row(7);
    row(7);
    assertEquals("SETTING_BG_RUN_PERMISSION", ui().getID());
    // Collects the text visible in the activity, which is also used as the assertion message.
    String shown = AppDriver.describe(driver.activity());
    assertTrue(shown, shown.contains("Current phone: Samsung"));
    assertTrue(shown, shown.contains(RuntimeEnvironment.getApplication().getString(R.string.s_third_app_security)));
  }

  @Test
  public void aBrandWithoutItsOwnGuideGetsTheGeneralSteps() throws Exception {
    // This brand falls back to the general "Others" guide.
    org.robolectric.shadows.ShadowBuild.setBrand("Xiaomi");
    start("L38U");
    settings(driver);
    row(7);
    row(7);
    String shown = AppDriver.describe(driver.activity());
    assertTrue(shown, shown.contains("Current phone: Others"));
    assertTrue(shown, shown.contains(text(R.string.s_others_battery_settings)));
  }

  @Test
  public void theSecondTimeZoneOpensTheCityChooserAndComesBack() throws Exception {
    start("L42A");
    settings(driver);
    row(5);
    assertEquals("SETTING_SECOND_TIME_ZONE", ui().getID());
    assertTrue(AppDriver.describe(driver.activity()).contains("Beijing"));
    row(0);
    assertEquals("SETTING_CHOOSE_CITY", ui().getID());
    android.widget.ListView zones = ui().getMiddle().findViewById(R.id.list_timezone);
    // Position 15 is the last of the 16 entries.
    assertEquals(16, zones.getAdapter().getCount()); // R.xml.timezones
    assertEquals("Pacific/Auckland", ((java.util.Map<?, ?>) zones.getAdapter().getItem(15)).get("id"));
    // Back from the chooser returns to the time-zone screen.
    ui().goBack();
    settle();
    assertEquals("SETTING_SECOND_TIME_ZONE", ui().getID());
    // Row 0 of the shortcut tab leads to the same second-time-zone screen.
    driver.activity().findViewById(R.id.rb_bottom_shortcut_settings).performClick();
    settle();
    assertEquals("SHORTCUT_SETTINGS", ui().getID());
    row(0);
    assertEquals("SETTING_SECOND_TIME_ZONE", ui().getID());
  }

  private static String text(int id) {
    return RuntimeEnvironment.getApplication().getString(id);
  }

  /**
   * Taps a view in the current screen's middle, then settles.
   */
  private void click(int id) throws InterruptedException {
    ui().getMiddle().findViewById(id).performClick();
    settle();
  }

  /** Taps the button of the dialog on top. */
  private static void press(int label) throws InterruptedException {
    // Matches the latest dialog's buttons by label, clicks the first match and settles; throws
    // AssertionError when no button matches.
    String text = RuntimeEnvironment.getApplication().getString(label);
    android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    for (android.widget.Button b : AppDriver.find(d.getWindow().getDecorView(), android.widget.Button.class)) {
      if (text.contentEquals(b.getText())) {
        b.performClick();
        settle();
        return;
      }
    }
    throw new AssertionError("no button " + text);
  }

}
