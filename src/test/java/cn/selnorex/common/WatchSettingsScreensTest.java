/*
 * End-to-end Robolectric tests of the watch settings screens, each run with a logged-in account, a
 * bound watch and a live `WatchStandIn` link. `setUp` starts `StandInServer` and sends RxJava's
 * computation scheduler to a `TestScheduler`, all before `driver.start()`. It then starts a
 * `WatchStandIn` whose type comes from the test name, signs up, records the binding and launches
 * the app. `connect` advances that clock so the app's background task links to the watch.
 * `settings`, `advanced` and `row` tap through the current `BaseUI`'s settings list, and `settle`
 * drains the main looper after each tap. Each test then checks three things: the bytes the watch
 * keeps in `watch.state`, the values `PSP` stores, and the screen ID `UIManager` reports.
 */
package cn.selnorex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import java.util.concurrent.TimeUnit;
import cn.selnorex.common.view.manager.UIManager;
import cn.selnorex.common.view.ui.BaseUI;
import cn.selnorex.presenter.implement.PBluetooth;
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

/** Watch settings from the settings tab, logged in and bound to the watch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WatchSettingsScreensTest {
  /**
   * Address the `WatchStandIn` answers on and `bindWatch` records; the developer-mode test expects
   * it on screen.
   */
  private static final String MAC = "C0:FF:EE:00:00:09";
  /**
   * Owns the activity under test; started at the end of `setUp`, after sign-up and binding, and
   * stopped first in `tearDown`.
   */
  private final AppDriver driver = new AppDriver();
  private WatchStandIn watch;
  /**
   * Stands in for RxJava's computation scheduler, so its timers move only when a test calls
   * `advanceTimeBy`; this is how `connect` fires the background task without waiting six real
   * minutes.
   */
  private final TestScheduler clock = new TestScheduler();
  /** Tests named onAHybrid... pair an analog watch with the newer protocol (P02A); the rest an L38U. */
  @org.junit.Rule public final org.junit.rules.TestName name = new org.junit.rules.TestName();

  /**
   * Stops the activity, drops every Bluetooth link and drains the looper before resetting the
   * RxJava hooks, so the next test's `setUp` installs its own clock.
   */
  @After
  public void tearDown() {
    driver.stop();
    cn.selnorex.bluetooth.implement.MBluetooth.INSTANCE.disconnectAll();
    AppDriver.idle();
    RxJavaPlugins.reset();
  }

  @Before
  public void setUp() throws Exception {
    StandInServer.start();
    // Must come before `driver.start()`, so every computation timer the app creates runs on
    // `clock`; otherwise the six-minute advance in `connect` would fire nothing.
    RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    // For example `onAHybridThePowerOffModeChosenIsSaved` gets P02A and
    // `theUnitIsSentToTheWatchAndToTheProfile` gets L38U. The watch and the binding below use the
    // same type.
    String type = name.getMethodName().startsWith("onAHybrid") ? "P02A" : "L38U";
    watch = new WatchStandIn(MAC, type).start(RuntimeEnvironment.getApplication());
    AppDriver.signUp("set");
    // The serial becomes `type + "0001"`, e.g. "L38U0001", and firmware "1.0" is shown as "V1.0"
    // on the info screen.
    AppDriver.bindWatch(type, type + "0001", "1.0", MAC);
    driver.start();
    settle();
  }

  /**
   * The watch starts in 24 h, which the screen marks; picking row 0 and saving must write 2 to
   * byte 1 of the watch's 0x20 setting and store 2 in PSP.
   */
  @Test
  public void theTimeFormatChosenIsSentToTheWatchAndKept() throws Exception {
    connect(clock);
    advanced("Time format");
    assertEquals(0, toggle(1)); // the watch's 24 h (1) is shown
    row(0);
    ui().goSave();
    settle();
    assertEquals(2, watch.state.setting(0x20)[1]); // 12 h
    assertEquals(2, PSP.INSTANCE.getTimeFormat());
    assertEquals("SETTING_ADVANCED_SETTING", ui().getID());
  }

  @Test
  public void theVibrationStrengthIsReadFromTheWatchAndSaved() throws Exception {
    // The watch holds 75 before the link, so the vibration screen has to read it from the watch
    // rather than from a stored default.
    watch.state.set(0x24, 75);
    connect(clock);
    advanced("Vibration");
    assertEquals(1, PSP.INSTANCE.getShockStrength() == 75 ? 1 : 0);
    row("Strong");
    ui().goSave();
    settle();
    // The byte is masked with 0xFF because Java bytes are signed; 100 fits either way, but any
    // value above 127 would read back negative without the mask.
    assertEquals(100, watch.state.setting(0x24)[0] & 0xFF);
    assertEquals(100, PSP.INSTANCE.getShockStrength());
    assertEquals("SETTING_ADVANCED_SETTING", ui().getID());
  }

  /**
   * `connect` is never called, so the clock never reaches the background tick and the watch stays
   * unlinked; the save must fail with the disconnected toast and keep the vibration screen open.
   */
  @Test
  public void withTheWatchAwayASaveIsRefusedWithAToast() throws Exception {
    advanced("Vibration");
    row(2);
    ui().goSave();
    settle();
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.s_public_ble_disconnected),
        org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    assertEquals("SETTING_ADVANCED_SETTING_VIBRATION", ui().getID());
  }

  @Test
  public void theUnitIsSentToTheWatchAndToTheProfile() throws Exception {
    connect(clock);
    settings(driver);
    // On the settings tab, row 2 opens the unit screen.
    row(2);
    row("Pounds & miles");
    ui().goSave();
    settle();
    assertEquals(1, watch.state.setting(0x22)[0]);
    assertEquals(1, PSP.INSTANCE.getUnit());
    assertEquals("SETTING", ui().getID());
    // Holds whatever the callback delivers (a response, an object, an error code or a message), so
    // that Gson can render it and the loop can search the text.
    AtomicReference<Object> info = new AtomicReference<>();
    // the profile save may still be on its way when the screen closes: ask until it has landed
    for (int tries = 0; tries < 50 && !new com.google.gson.Gson().toJson(info.get()).contains("\"unit\":1"); tries++) {
      // Cleared before each query, so the inner wait below stops on the new reply and not the
      // previous one.
      info.set(null);
      PServer.INSTANCE.accountQuery(new PVServerCallback() {
        @Override public void onSuccess(RequestType type) {}
        @Override public void onSuccess(BaseResponse response, RequestType type) { info.set(response); }
        @Override public void onSuccess(Object o, RequestType type) { info.set(o); }
        @Override public void onFail(RequestType type, int code, String message) { info.set(code); }
        @Override public void onFail(RequestType type, String message) { info.set(message); }
      });
      // Waits for this query's callback, for up to 300 settles of five looper drains each.
      for (int i = 0; i < 300 && info.get() == null; i++) settle();
    }
    assertTrue(new com.google.gson.Gson().toJson(info.get()).contains("\"unit\":1"));
  }

  @Test
  public void theInfoScreenShowsTheBoundWatch() throws Exception {
    connect(clock);
    settings(driver);
    // `btn_system_device` opens the device screen; its "Info" row shows the bound watch.
    driver.activity().findViewById(R.id.btn_system_device).performClick();
    settle();
    row("Info");
    // `rv()` lays the list out so every row is bound before `describe` collects the text.
    rv();
    String shown = AppDriver.describe(driver.activity());
    assertTrue(shown, shown.contains("L38U0001"));
    assertTrue(shown, shown.contains("V1.0"));
    assertTrue(shown, shown.contains("V 1.0.0")); // the app's own version
  }

  @Test
  public void theScreenOnTimeChosenIsSentToTheWatch() throws Exception {
    // At the other end, 300 seconds is 44 + 1 × 256, so the watch must then hold the bytes 44 and
    // 1.
    watch.state.set(0x27, 10, 0); // seconds, two bytes little-endian
    connect(clock);
    advanced("Screen time out");
    assertEquals(10, PSP.INSTANCE.getBrightScreenTime());
    assertEquals(0, toggle(1)); // only "10 s" is marked
    assertEquals(1, toggle(0));
    row("5 min");
    ui().goSave();
    settle();
    byte[] seconds = watch.state.setting(0x27);
    // Rebuilds the two little-endian bytes: the low byte, plus the high byte shifted left by 8.
    assertEquals(300, (seconds[0] & 0xFF) | (seconds[1] & 0xFF) << 8);
    assertEquals(300, PSP.INSTANCE.getBrightScreenTime());
  }

  @Test
  public void theInactivityAlertKeepsItsWeekdaysAndWindow() throws Exception {
    watch.state.set(0x2B, 1, 5, 60, 9, 0, 18, 0); // on, Monday + Wednesday, every 60 min, 09:00-18:00
    connect(clock);
    advanced("Inactivity alert");
    android.widget.ToggleButton tuesday = ui().getMiddle().findViewById(R.id.tb_reminder_add_chg_tuesday);
    assertTrue(((android.widget.ToggleButton) ui().getMiddle().findViewById(R.id.tb_reminder_add_chg_wednesday)).isChecked());
    assertTrue(!tuesday.isChecked());
    // Tuesday starts unchecked; tapping it moves the weekday byte from 5 to 7, so by these asserts
    // Tuesday is worth 2.
    tuesday.performClick();
    ui().goSave();
    settle();
    // Only the weekday byte may change; the switch, the interval and the 09:00 to 18:00 window
    // must come back as the watch sent them.
    assertEquals("[1, 7, 60, 9, 0, 18, 0]", java.util.Arrays.toString(watch.state.setting(0x2B)));
    assertEquals(7, PSP.INSTANCE.getInactivityAlertCycle());
  }

  @Test
  public void anIntervalLongerThanTheWindowIsRefused() throws Exception {
    // The window 09:00 to 09:30 lasts 30 minutes, which is shorter than the 60-minute interval, so
    // saving the values as read must be refused.
    watch.state.set(0x2B, 1, 127, 60, 9, 0, 9, 30);
    connect(clock);
    advanced("Inactivity alert");
    ui().goSave();
    settle();
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.s_reminder_interval_tip),
        org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    // Nothing under 0x4B may reach the watch once the screen refuses the values.
    assertEquals(0, watch.received(0x4B).size());
  }

  @Test
  public void aPresetBandFaceChosenIsSetOnTheWatch() throws Exception {
    connect(clock);
    settings(driver);
    // On the settings tab, row 10 opens the band-face grid.
    row(10);
    assertEquals("SETTING_BAND_FACE", ui().getID());
    assertTrue(ui().getMiddle().findViewById(R.id.btn_12_hours).isShown());
    android.widget.GridView grid = ui().getMiddle().findViewById(R.id.grid_band_face);
    cn.selnorex.common.model.BandWatchFace face = (cn.selnorex.common.model.BandWatchFace) grid.getAdapter().getItem(1);
    assertEquals(1, face.getTimeFormat()); // the watch's 24 h faces
    // Clicks grid position 1 with item ID 1; no view is needed for the click listener.
    grid.performItemClick(null, 1, 1);
    settle();
    // The watch's 0x20 bytes 5 and 4 must take the tapped face's background style and screen
    // format.
    assertEquals(face.getBackgroudStyle(), watch.state.setting(0x20)[5]);
    assertEquals(face.getScreenFormat(), watch.state.setting(0x20)[4]);
    assertTrue(face.isSelect());
  }

  @Test
  public void aCityFoundOnTheServerHasItsWeatherSentToTheWatch() throws Exception {
    connect(clock);
    advanced("Weather");
    // Turns weather on, then opens the city finder from the city row.
    ui().getMiddle().findViewById(R.id.tb_weather_select_switch).performClick();
    settle();
    ui().getMiddle().findViewById(R.id.ll_show_city_name).performClick();
    settle();
    assertEquals("SETTING_ADVANCED_SETTING_WEATHER_FIND_CITY", ui().getID());
    ((android.widget.EditText) ui().getMiddle().findViewById(R.id.etSearchContent)).setText("Shenzhen");
    ui().getMiddle().findViewById(R.id.ivSearch).performClick();
    android.widget.ListView cities = ui().getMiddle().findViewById(R.id.lv_setting_advanced_setting_city_list);
    // Search results come from the server asynchronously; waits up to 300 settles for the list to
    // fill, then taps the first city.
    for (int i = 0; i < 300 && (cities.getAdapter() == null || cities.getAdapter().getCount() == 0); i++) settle();
    cities.performItemClick(null, 0, 0);
    for (int i = 0; i < 100 && !"SETTING_ADVANCED_SETTING_WEATHER".equals(ui().getID()); i++) settle();
    String shown = AppDriver.describe(driver.activity());
    assertTrue(shown, shown.contains("Shenzhen"));
    // Reads the screen's private `weather` field by reflection, to wait until the chosen city's
    // forecast has been fetched before saving.
    java.lang.reflect.Field field = ui().getClass().getDeclaredField("weather");
    field.setAccessible(true);
    for (int i = 0; i < 500 && !"Shenzhen".equals(((cn.selnorex.presenter.mode.Weather) field.get(ui())).city); i++) settle(); // the city's weather
    ui().goSave();
    // `watch.state.weather` stays null until weather reaches the watch, so the loop waits for the
    // send and the assert proves it arrived.
    for (int i = 0; i < 100 && watch.state.weather == null; i++) settle();
    assertTrue(watch.state.weather != null);
    assertEquals("Shenzhen", PSP.INSTANCE.getSelectWeatherCity());
  }

  @Test
  public void chosenContactsAreSentToTheWatchWithProgress() throws Exception {
    // Registers the two-person `Contacts` provider under the contacts authority, so the app's
    // address-book query reads those rows.
    org.robolectric.Robolectric.buildContentProvider(Contacts.class).create(android.provider.ContactsContract.AUTHORITY);
    connect(clock);
    settings(driver);
    row(3);
    RecyclerView list = null;
    long end = System.currentTimeMillis() + 40000; // the address book is read on its own thread
    while ((list = rv()).getAdapter().getItemCount() < 2 && System.currentTimeMillis() < end) settle();
    assertEquals(2, list.getAdapter().getItemCount());
    list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_show_detail).performClick();
    // Calls `rv()` again, so the list is laid out afresh after the first tap before the second row
    // is looked up.
    rv().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_show_detail).performClick();
    ui().getMiddle().findViewById(R.id.btn_next).performClick();
    settle();
    assertEquals("SETTING_PHONE_BOOK_PAIR", ui().getID());
    for (int i = 0; i < 300 && !"SETTING_PHONE_BOOK".equals(ui().getID()); i++) {
      // Moves the main looper's clock on by 100 ms per round, so delayed posts from the transfer
      // run; 300 rounds allow 30 s of looper time.
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
      settle();
    }
    assertEquals(2, watch.state.contacts.size());
    assertEquals("SETTING_PHONE_BOOK", ui().getID());
  }

  @Test
  public void inManualCalibrationTheArrowsMoveTheHands() throws Exception {
    connect(clock);
    settings(driver);
    // Row 6 of the settings tab opens manual calibration.
    row(6);
    assertEquals("SETTING_ADVANCED_SETTING_AUTOMATIC_TIME", ui().getID());
    ui().getMiddle().findViewById(R.id.btn_system_device).performClick();
    settle();
    ui().getMiddle().findViewById(R.id.btn_next).performClick(); // unlock the hands
    settle();
    assertTrue(ui().getMiddle().findViewById(R.id.iv_increase).isShown());
    // The arrow tap must add at least one 0x73 command to what the watch has received.
    int before = watch.received(0x73).size();
    ui().getMiddle().findViewById(R.id.iv_increase).performClick();
    settle();
    assertTrue(watch.received(0x73).size() > before);
    int times = watch.received(0x04).size();
    // Of the three steps, only the last may send a time command, so the 0x04 count grows by
    // exactly one.
    for (int step = 0; step < 3; step++) { // hour hand, minute hand, then sync the time
      ui().getMiddle().findViewById(R.id.btn_next).performClick();
      settle();
    }
    assertEquals(times + 1, watch.received(0x04).size());
    assertTrue(!"SETTING_ADVANCED_SETTING_AUTOMATIC_TIME".equals(ui().getID()));
  }

  /** A lost link reaches the screen showing: home's sync spinner stops, calibration says so. */
  @Test
  public void aLostLinkStopsTheHomeSyncAndEndsCalibration() throws Exception {
    connect(clock);
    ui().goSync();
    // Reads the private `syncView`; `goSync` must have started an animation on it, and the lost
    // link must clear it.
    View spinner = getField(ui(), "syncView", View.class);
    assertTrue(spinner.getAnimation() != null);
    watch.disconnectAll();
    settle();
    assertEquals(null, spinner.getAnimation());
    // The link is gone, so `connect` runs again before the calibration half of the test.
    connect(clock);
    settings(driver);
    row(6);
    assertEquals("SETTING_ADVANCED_SETTING_AUTOMATIC_TIME", ui().getID());
    watch.disconnectAll();
    settle();
    android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    assertTrue(d.isShowing());
    // `AppDriver.find` collects every TextView in the dialog; one must show the disconnected text.
    assertTrue(AppDriver.find(d.getWindow().getDecorView(), TextView.class).stream().anyMatch(t ->
        RuntimeEnvironment.getApplication().getString(R.string.s_ble_disconnected).contentEquals(t.getText())));
  }

  @Test
  public void aCallVibrationPatternChosenIsSetOnTheWatch() throws Exception {
    connect(clock);
    settings(driver);
    row(7);
    row("Incoming call");
    assertEquals("SETTING_NOTIFICATIONS_SHOCK", ui().getID());
    // The expected mode is read from row 2's tag before the tap, so the test does not depend on a
    // fixed number.
    int mode = ((cn.selnorex.common.view.ui.adapter.SettingTypeRecyclerAdapter) rv().getAdapter()).getItemData(2).getTag();
    row(2);
    assertEquals(2, watch.state.setting(0x38)[0]); // the call category
    assertEquals(mode, watch.state.setting(0x38)[1]);
    assertEquals(mode, PSP.INSTANCE.getCallShock());
    // The tapped row reads 0 (marked) and the first row 1 (unmarked).
    assertEquals(0, toggle(2)); // only the chosen row is marked
    assertEquals(1, toggle(0));
  }

  @Test
  public void thePresetSleepWindowIsReadFromTheWatchAndSaved() throws Exception {
    // The window is 22:30 to 06:45, and it crosses midnight.
    watch.state.set(0x2A, 22, 30, 6, 45, 127);
    connect(clock);
    advanced("Preset sleep");
    String shown = AppDriver.describe(driver.activity());
    assertTrue(shown, shown.contains("22 : 30") && shown.contains("06 : 45")); // 24 h: no AM/PM
    // Row 0's switch turns automatic sleep off; saving must clear the watch's switch bit and leave
    // the window bytes as read.
    rv().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tb_item_switch).performClick(); // auto sleep off
    ui().goSave();
    settle();
    // `<<` binds tighter than `&`, so this is `switches & 8`: bit 3 must be clear.
    assertEquals(0, watch.state.switches & 1 << 3);
    assertEquals("[22, 30, 6, 45, 127]", java.util.Arrays.toString(watch.state.setting(0x2A)));
    assertTrue(!PSP.INSTANCE.getAutoSleepSwitch());
    assertEquals("SETTING_ADVANCED_SETTING", ui().getID());
  }

  @Test
  public void onA12HourWatchTheSleepWindowShowsAmAndPm() throws Exception {
    watch.state.set(0x20, 1, 2, 1, 0, 0, 0, 1, 1); // 12 h
    // 00:15 and 13:05 must be shown as "12 : 15AM" and "01 : 05PM": hour 0 becomes 12, and 13
    // becomes 01.
    watch.state.set(0x2A, 0, 15, 13, 5, 127);
    connect(clock);
    PSP.INSTANCE.setTimeFormat(2); // what the time-format screen stores for 12 h
    advanced("Preset sleep");
    String shown = AppDriver.describe(driver.activity());
    assertTrue(shown, shown.contains("12 : 15AM") && shown.contains("01 : 05PM"));
  }

  @Test
  public void aSleepWindowThatEndsWhenItStartsIsRefused() throws Exception {
    // Start and end are both 22:00, so the save must be refused and nothing under 0x4A may reach
    // the watch.
    watch.state.set(0x2A, 22, 0, 22, 0, 127);
    connect(clock);
    advanced("Preset sleep");
    ui().goSave();
    settle();
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.s_start_not_same_end),
        org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    assertEquals(0, watch.received(0x4A).size());
  }

  @Test
  public void theSnoozeChosenOnTheWheelIsSentToTheWatch() throws Exception {
    watch.state.set(0x28, 7);
    connect(clock);
    advanced("Snooze");
    TextView minutes = ui().getMiddle().findViewById(R.id.tv_item_value_c);
    assertEquals("7", minutes.getText().toString());
    // Tapping the row opens the shared `WheelCustomDialog`, reached through its companion
    // `getInstance()`.
    ui().getMiddle().findViewById(R.id.ll_parent).performClick();
    settle();
    View wheel = cn.selnorex.common.view.ui.dialog.WheelCustomDialog.Companion.getInstance().getView();
    cn.selnorex.common.view.ui.widget.WheelLinearLayout wheels = wheel.findViewById(R.id.wll_show);
    wheels.endSelect(wheels.findViewById(R.id.wv_center), 0, "12"); // the centre wheel stops at 12
    wheel.findViewById(R.id.tv_ok).performClick();
    settle();
    // OK copies the wheel's value into the row before any save.
    assertEquals("12", minutes.getText().toString());
    ui().goSave();
    settle();
    assertEquals(12, watch.state.setting(0x28)[0]);
    assertEquals(12, PSP.INSTANCE.getSnoozeTime());
    assertEquals("SETTING_ADVANCED_SETTING", ui().getID());
  }

  @Test
  public void aSnoozeOutsideOneToTwentyMinutesIsShownInBounds() throws Exception {
    // The watch holds 25, which must be shown as 20; after the watch is set to 0, the reopened
    // screen must show 10, not 1.
    watch.state.set(0x28, 25);
    connect(clock);
    advanced("Snooze");
    assertEquals("20", ((TextView) ui().getMiddle().findViewById(R.id.tv_item_value_c)).getText().toString());
    watch.state.set(0x28, 0);
    // Going back and reopening the row makes the screen read the watch's new value of 0.
    ui().goBack();
    settle();
    row("Snooze");
    assertEquals("10", ((TextView) ui().getMiddle().findViewById(R.id.tv_item_value_c)).getText().toString());
  }

  @Test
  public void theScreenBrightnessIsReadFromTheWatchAndSaved() throws Exception {
    watch.state.set(0x26, 2);
    connect(clock);
    advanced("Brightness");
    // The watch's level 2 marks row 2; "Weakest" then writes 0 to both the watch and PSP.
    assertEquals(0, toggle(2)); // the watch's level: maximum
    row("Weakest");
    ui().goSave();
    settle();
    assertEquals(0, watch.state.setting(0x26)[0]);
    assertEquals(0, PSP.INSTANCE.getScreenBrightness());
    assertEquals("SETTING_ADVANCED_SETTING", ui().getID());
  }

  @Test
  public void onAHybridTheCaloriesTypeChosenIsSaved() throws Exception {
    connect(clock);
    advanced("Calories type");
    row("Active + resting calories");
    ui().goSave();
    settle();
    assertEquals(1, watch.state.setting(0x23)[0]);
    assertTrue(PSP.INSTANCE.getCaloriesType());
    assertEquals("SETTING_ADVANCED_SETTING", ui().getID());
  }

  @Test
  public void onAHybridThePowerOffModeChosenIsSaved() throws Exception {
    connect(clock);
    advanced("Power off mode");
    row("Hands running + activity tracking");
    ui().goSave();
    settle();
    assertEquals(1, watch.state.setting(0x25)[0]);
    assertEquals(1, PSP.INSTANCE.getPowerOffMode());
    assertEquals("SETTING_ADVANCED_SETTING", ui().getID());
  }

  @Test
  public void onAHybridTheNightModeFaceTappedIsSetOnTheWatch() throws Exception {
    connect(clock);
    advanced("Night mode");
    RecyclerView faces = rv();
    // Tapping the left scale of row 1 must send [2, 1] and store mode 2; reopening the screen must
    // show that scale as selected.
    faces.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.wfi_watch_face_scale_left).performClick(); // face 2
    settle();
    assertEquals("[2, 1]", java.util.Arrays.toString(watch.state.setting(0x2D))); // mode 2, reversed
    assertEquals(2, PSP.INSTANCE.getAnalogModeType());
    assertEquals("SETTING_ADVANCED_SETTING", ui().getID());
    row("Night mode"); // shown again as chosen
    assertTrue(((cn.selnorex.common.model.WatchScale) getField(ui(), "watchScales", java.util.List.class).get(1)).isSelectLeft());
    // Tapping row 3's left scale must send [1, 0].
    rv().findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.wfi_watch_face_scale_left).performClick(); // face 7
    settle();
    assertEquals("[1, 0]", java.util.Arrays.toString(watch.state.setting(0x2D))); // the last row: mode 1, not reversed
  }

  @Test
  public void onAHybridACaloriesTypeTheWatchRefusesIsTurnedBack() throws Exception {
    // The watch rejects every 0x23 write, so the app must show the failure toast, turn the choice
    // back to active calories and keep the screen open.
    watch.state.refused.add(0x23);
    connect(clock);
    advanced("Calories type");
    row("Active + resting calories");
    ui().goSave();
    settle();
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.s_failed),
        org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    assertEquals(0, toggle(0)); // active calories again
    assertTrue(!PSP.INSTANCE.getCaloriesType());
    assertEquals("SETTING_ADVANCED_SETTING_CALORIES_TYPE", ui().getID());
  }

  @Test
  public void onAHybridAnUnchangedCaloriesTypeTheWatchRefusesStaysAsStored() throws Exception {
    // Same refusal with no change made: the list must still mark the stored choice.
    watch.state.refused.add(0x23);
    connect(clock);
    advanced("Calories type");
    ui().goSave();
    settle();
    assertEquals(0, toggle(0)); // active calories, as stored
    assertEquals(1, toggle(1));
  }

  @Test
  public void onAHybridTheCameraCalibrationHandsEachFrameToTheHandFinder() throws Exception {
    connect(clock);
    advanced("Calibration");
    assertEquals("SETTING_ADVANCED_SETTING_AUTOMATIC_TIME", ui().getID());
    assertTrue(watch.received(0x73).size() > 0); // the hands are let go for the camera
    // The camera permission is granted before the surface callbacks run, so the screen can open
    // its camera when it gets the surface.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
    android.view.SurfaceView preview = ui().getMiddle().findViewById(R.id.capture_surfaceview);
    for (android.view.SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
      cb.surfaceCreated(preview.getHolder()); // the phone hands the screen its preview surface
    }
    settle();
    // Reads the private `mCamera` the screen opened, to feed preview frames of its configured
    // size.
    android.hardware.Camera camera = getField(ui(), "mCamera", android.hardware.Camera.class);
    android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
    // Feeds frames until any toast appears, for at most 300 frames.
    for (int i = 0; i < 300 && org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == null; i++) {
      // Each frame is sized width × height × 3/2 bytes, so a 640×480 preview would take 460800.
      shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
      settle();
    }
    // Robolectric has no JPEG encoder for YuvImage: the frame saved for the finder is empty, so it finds no hands
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.s_low_light_areas_tips),
        org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void developerModeOpensAfterFiftyTapsOnTheAppVersion() throws Exception {
    connect(clock);
    settings(driver);
    driver.activity().findViewById(R.id.btn_system_device).performClick();
    settle();
    row("Info");
    // Taps row 0 fifty times; after that, developer mode must be on in stored preferences.
    for (int i = 0; i < 50; i++) row(0);
    assertEquals(true, PSP.INSTANCE.getSPValue(PublicConstant.SP_DEVELOP_TYPE, 4));
    // With developer mode on, the last row of the info list opens the developer screen; on that
    // screen its last row turns the mode off again.
    row(rv().getAdapter().getItemCount() - 1);
    assertEquals("SETTING_DEVELOP_TYPE", ui().getID());
    String shown = AppDriver.describe(driver.activity());
    assertTrue(shown, shown.contains(MAC) && shown.contains("L38U0001"));
    row(rv().getAdapter().getItemCount() - 1); // close developer mode
    assertEquals(false, PSP.INSTANCE.getSPValue(PublicConstant.SP_DEVELOP_TYPE, 4));
    assertEquals("SETTING_INFO", ui().getID());
  }

  /**
   * `getDeclaredField` looks only at the runtime class of `o`, not its superclasses; a missing
   * field or the wrong type throws.
   */
  static <T> T getField(Object o, String field, Class<T> type) throws Exception {
    java.lang.reflect.Field f = o.getClass().getDeclaredField(field);
    f.setAccessible(true);
    return type.cast(f.get(o));
  }

  /** The phone's address book: two people. */
  public static class Contacts extends android.content.ContentProvider {
    @Override public boolean onCreate() { return true; }
    @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sort) {
      android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
      c.addRow(new Object[] {"Anna", "138 0000 0001", "Anna"});
      c.addRow(new Object[] {"Bert", "138-0000-0002", "Bert"});
      return c;
    }
    @Override public String getType(android.net.Uri uri) { return null; }
    @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
    @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
    @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
  }

  /** The background task's first tick (6 min after the start) finds the bound watch and connects. */
  static void connect(TestScheduler clock) throws InterruptedException {
    android.app.Application app = RuntimeEnvironment.getApplication();
    // Grants location and turns GPS on before the clock moves, so both are in place when the tick
    // runs.
    shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
    shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
        .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
    // `TestScheduler` runs every task due by the new time, on the calling thread.
    clock.advanceTimeBy(6, TimeUnit.MINUTES);
    // The link itself completes through the looper, so this waits for up to 100 settles before
    // asserting.
    for (int i = 0; i < 100 && !PBluetooth.INSTANCE.isConnect(); i++) settle();
    assertTrue(PBluetooth.INSTANCE.isConnect());
  }

  static void settings(AppDriver driver) throws InterruptedException {
    driver.activity().findViewById(R.id.rb_bottom_settings).performClick();
    settle();
  }

  /** Settings tab, its advanced row, then the named row there. */
  private void advanced(String rowName) throws InterruptedException {
    settings(driver);
    // On the settings tab, row 11 opens the advanced list.
    row(11);
    row(rowName);
  }

  /**
   * By these tests' asserts, 0 marks the chosen row and 1 an unchosen one; for example, the
   * screen-time test expects 0 at row 1 ("10 s") and 1 at row 0.
   */
  static int toggle(int position) {
    return ((cn.selnorex.common.view.ui.adapter.SettingTypeRecyclerAdapter) rv().getAdapter()).getItemData(position).isCheck();
  }

  /**
   * Compares each row's description text in full and taps the first match; if no row matches, it
   * fails with the name. It relies on `rv()` having bound every row, or
   * `findViewHolderForAdapterPosition` would return null.
   */
  static void row(String name) throws InterruptedException {
    RecyclerView rv = rv();
    for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
      TextView t = rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_item_desc);
      if (name.contentEquals(t.getText())) {
        row(i);
        return;
      }
    }
    throw new AssertionError("no row " + name);
  }

  static BaseUI ui() {
    return UIManager.INSTANCE.getCurrentUI();
  }

  /**
   * Measures the list 1080 px wide and up to 20000 px tall, then lays it out. Outside a real
   * window RecyclerView binds rows only on layout, and the large height lets every row get a view
   * holder. Call it again whenever the data may have changed.
   */
  static RecyclerView rv() {
    RecyclerView rv = ui().getMiddle().findViewById(R.id.rv_activity_show);
    rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
    rv.layout(0, 0, 1080, rv.getMeasuredHeight());
    return rv;
  }

  /** Taps a row of the current screen's settings list. */
  static void row(int position) throws InterruptedException {
    // Taps the row's `ll_parent`, then settles so the next screen is current.
    rv().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ll_parent).performClick();
    settle();
  }

  /**
   * Five rounds of draining the main looper with a 2 ms sleep after each, which gives other
   * threads time to post results back between drains.
   */
  static void settle() throws InterruptedException {
    for (int i = 0; i < 5; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(2);
    }
  }

}
