/*
 * Drives the app from its launcher against StandInServer and a WatchStandIn, and checks the home
 * screen's detail screens, the date picker and the helpers their charts rest on. setUp signs up
 * and binds the watch before any test calls driver.start, so the app opens straight on the home
 * screen. Each screen test seeds readings on the watch or the server, syncs with syncHome, opens a
 * detail row with cell, and reads the screen's private pointDayList or calendar by reflection once
 * the asynchronous load has filled it. The last four tests call ToolUtil and ActivityUtil directly
 * without starting the app.
 */
package cn.selnorex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import cn.selnorex.bluetooth.implement.MBluetooth;
import cn.selnorex.common.device.CustomConfig;
import cn.selnorex.common.model.ActivityDetailPoint;
import cn.selnorex.common.model.DayBean;
import cn.selnorex.common.utils.ActivityUtil;
import cn.selnorex.common.utils.ToolUtil;
import cn.selnorex.db.mode.SleepDB;
import cn.selnorex.common.view.manager.UIManager;
import cn.selnorex.common.view.ui.BaseUI;
import cn.selnorex.common.view.ui.activity.ActivitySportDetailUI;
import cn.selnorex.presenter.implement.PSP;
import cn.selnorex.presenter.implement.PServer;
import cn.selnorex.presenter.interfaces.PVServerCallback;
import cn.selnorex.server.ServerManager;
import cn.selnorex.server.StandInServer;
import cn.selnorex.standin.WatchStandIn;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home screen's detail screens (heart rate, sleep, exercise) and the date picker, after a sync. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDetailScreensTest {
  private static final String MAC = "C0:FF:EE:00:00:18";
  private final AppDriver driver = new AppDriver();
  private WatchStandIn watch;

  /**
   * The order matters: the server and the watch run before the account exists, and the watch's
   * bound flag and firmware are set before bindWatch stores the same device type, version and
   * address on the phone and the server.
   */
  @Before
  public void setUp() throws Exception {
    MBluetooth.INSTANCE.disconnectAll(); // links earlier tests left open
    AppDriver.idle();
    StandInServer.start();
    watch = new WatchStandIn(MAC, "L38U").start(RuntimeEnvironment.getApplication());
    // Granted before driver.start, so the app starts as on a phone where location access was
    // already allowed.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
    AppDriver.signUp("i8d");
    watch.state.bound = true;
    // Matches the version bindWatch passes below, so the watch and the phone report the same
    // firmware.
    watch.state.setFirmwareVersion("L38U_V1.1.8");
    AppDriver.bindWatch("L38U", "L38U0001", "L38U_V1.1.8", MAC);
  }

  @After
  public void tearDown() {
    // Stopping also waits for the app's record upload and download threads, so their server
    // traffic ends within this test.
    driver.stop();
    MBluetooth.INSTANCE.disconnectAll();
    AppDriver.idle();
  }

  /** The month's heart-rate chart shows the server's daily averages, with their highs and lows. */
  @Test
  public void theHeartRateMonthShowsTheServersDailyAverages() throws Exception {
    // Today's date in the yyyy-MM-dd form that countDate takes, formatted with US digits whatever
    // the default locale is.
    String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
    // what the watch uploaded earlier (another phone): 70 and 90 bpm today
    int code = ServerManager.INSTANCE.getUrlService().nbCall("data/heartRate/upload", PSP.INSTANCE.getToken(),
        Map.of("details", List.of(Map.of("watchId", "L38U0001", "countDate", today, "detail", "600&70,610&90,", "heartRate", 80))))
        .execute().body().get("code").getAsInt();
    // A code of 0 means the server accepted the upload; otherwise the test stops here, before the
    // app even starts.
    assertEquals(0, code);
    driver.start();
    cell(5);
    assertEquals("ACTIVITY_DETAIL_HEART_RATE_DAY", ui().getID());
    assertEquals(driver.activity().getString(R.string.s_heart_rate_capital),
        ((TextView) ui().getMiddle().findViewById(R.id.tv_activity_type_name)).getText().toString());
    ui().getMiddle().findViewById(R.id.btn_activity_detail_month).performClick();
    // The month's points load asynchronously, so this polls until the list is filled.
    PairingAndHomeTest.waitFor(() -> !points().isEmpty());
    ActivityDetailPoint day = points().get(0);
    // The day's stored heartRate of 80 becomes the average, while the two readings in its detail
    // give the high of 90 and the low of 70.
    assertEquals(80f, day.getAvg(), 0.01);
    assertEquals(90f, day.getHighestAvg(), 0.01);
    assertEquals(70f, day.getLowestAvg(), 0.01);
  }

  /** A heart rate synced from the watch is drawn in the day chart at the phone-clock time it was taken. */
  @Test
  public void aSyncedHeartRateIsDrawnWhenItWasTaken() throws Exception {
    Calendar day = Calendar.getInstance();
    // Moves the calendar back to the start of its day, so midnight below is today's 00:00 in
    // seconds.
    cn.selnorex.presenter.util.TimeUtil.INSTANCE.resetDayStart(day);
    long midnight = day.getTimeInMillis() / 1000;
    watch.state.seedHeartRate(midnight + 12 * 3600 + 7 * 60, 72); // 12:07
    driver.start();
    // The trailing newline makes the match exact: describe ends each text with one, so 72 can't
    // match a longer value such as 720.
    syncHome("tv_value_right: 72\n");
    cell(5);
    PairingAndHomeTest.waitFor(() -> !points().isEmpty());
    // 12:07 is 43620 s after midnight; the chart files it under the 5-minute slot starting at
    // 43500 s.
    assertEquals(midnight + 12 * 3600 + 5 * 60, points().get(0).getTimeStamp()); // its 5-minute slot, 12:05
  }

  /** A night synced from the watch shows in the sleep week chart, in hours asleep. */
  @Test
  public void aSyncedNightShowsInTheSleepWeek() throws Exception {
    // The night ends three hours ago, or at midnight if that is later, and starts seven hours
    // before that, so it ends today at any hour the test runs.
    watch.state.seedSleep(AppDriver.today(3 * 3600) - 7 * 3600, AppDriver.today(3 * 3600), 120, 240, 20);
    driver.start();
    // Waits for the home screen to show 6 for the synced night before opening the sleep row.
    syncHome("tv_value_right: 6\n");
    cell(1);
    assertEquals("ACTIVITY_DETAIL_SLEEP_DAY", ui().getID());
    ui().getMiddle().findViewById(R.id.btn_activity_detail_week).performClick();
    PairingAndHomeTest.waitFor(() -> !points().isEmpty());
    assertEquals(6f, points().get(0).getAvg(), 0.01); // 120 + 240 min
  }

  /** The day's exercise periods synced from the watch are listed. */
  @Test
  public void theDaysExerciseIsListed() throws Exception {
    // Seeded a minute ago, or at midnight if that is later, so the exercise falls on today's list.
    watch.state.seedSport(AppDriver.today(60), 4321, 210000, 3200, 35);
    driver.start();
    syncHome("tv_value_left: 4321\n");
    cell(6);
    assertEquals("ACTIVITY_EXERCISE", ui().getID());
    ListView list = ui().getMiddle().findViewById(R.id.lv_activity_exercise);
    assertEquals(1, list.getAdapter().getCount());
    // The row's item is checked through its string form, which must carry the 4321 and the 35.
    String shown = String.valueOf(list.getAdapter().getItem(0));
    assertTrue(shown, shown.contains("4321") && shown.contains("35"));
    // The test expects 210000 to show as 210 before the calories label, which is the value divided
    // by 1000.
    assertTrue(shown, shown.contains(" 210 " + driver.activity().getString(R.string.s_calories_capital))); // 210000 cal
  }

  /** An NB watch's exercise records (synced through the NB cloud) are listed, newest first. */
  @Test
  public void theNbWatchsExercisesAreListed() throws Exception {
    // The server learns this device type through the upload below; with it the exercise row leads
    // to the NB exercise screen.
    PSP.INSTANCE.setDeviceType("WNB11-A");
    assertEquals(PVServerCallback.RequestType.UPLOAD_DEVICE_VERSION, AppDriver.await(cb -> PServer.INSTANCE.uploadDeviceVersion(cb)));
    driver.start();
    // Two records 100000 s apart. Only the later one has a distance of 5000, so finding it first
    // shows the newest-first order.
    for (long end : new long[] {1_797_000_000L, 1_797_100_000L}) {
      cn.selnorex.db.mode.RealTimeSportDB r = new cn.selnorex.db.mode.RealTimeSportDB();
      r.setEndTimeStamp(end);
      r.setSportTime(1800);
      r.setDistance(end == 1_797_100_000L ? 5000 : 3000);
      r.setCalories(300000);
      // Saved after the app started but before the row is tapped, so the exercise screen reads
      // both records from the database.
      r.save();
    }
    cell(6);
    assertEquals("ACTIVITY_NB_EXERCISE", ui().getID());
    ListView list = ui().getMiddle().findViewById(R.id.lv_activity_exercise);
    assertEquals(2, list.getAdapter().getCount());
    assertEquals(5000, ((cn.selnorex.db.mode.RealTimeSportDB) list.getAdapter().getItem(0)).getDistance());
  }

  /** A day picked in the date picker becomes the chart's day. */
  @Test
  public void aDayPickedInTheDatePickerIsShown() throws Exception {
    driver.start();
    cell(0);
    assertEquals("ACTIVITY_DETAIL_SPORT_DAY", ui().getID());
    TextView time = ui().getMiddle().findViewById(R.id.tv_activity_time);
    String before = time.getText().toString();
    // The title bar's date icon opens the picker as a popup window.
    driver.activity().findViewById(R.id.iv_title_date).performClick();
    AppDriver.idle();
    View grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rv_show_data);
    RecyclerView rv = (RecyclerView) grid;
    // A RecyclerView creates its rows only during layout, and nothing lays out the popup here, so
    // it is measured 1080 px wide and laid out by hand.
    rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
    rv.layout(0, 0, 1080, rv.getMeasuredHeight());
    // Tapping the date text inside the first cell picks that day, as a finger would.
    rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_wg_calendar_date).performClick(); // the grid's first day
    AppDriver.idle();
    // The screen's private calendar holds the picked day. The checks below expect it to be earlier
    // than today, and the time text to have changed with it.
    Calendar shown = calendarOf(ui());
    assertTrue(shown.before(Calendar.getInstance()));
    assertNotEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), shown.get(Calendar.DAY_OF_YEAR));
    assertNotEquals(before, time.getText().toString());
  }

  // --- the rules the charts rest on ---------------------------------------------------------

  /** A night counts for the week or month it ends in, dated by its end; one not ended yet counts for none. */
  @Test
  public void aNightCountsForTheRangeItEndsIn() {
    // The range is one week, from Monday 2 March 00:00:00 to Sunday 8 March 23:59:59.
    long from = cn.selnorex.presenter.util.TimeUtil.INSTANCE.getTimeStamp("2026-03-02 00:00:00", 1, true);
    long to = cn.selnorex.presenter.util.TimeUtil.INSTANCE.getTimeStamp("2026-03-08 23:59:59", 1, true);
    // Each detail is a comma-separated list of time&value entries. This night is dated 1 March but
    // runs to 06:30 on 2 March, inside the range.
    SleepDB inside = night("2026-03-01", "2026-03-01 23:00:00&1,2026-03-02 06:30:00&4,");
    // It starts on the range's last day but ends on 9 March, after the range, so it is dropped.
    SleepDB after = night("2026-03-08", "2026-03-08 23:00:00&1,2026-03-09 06:30:00&4,");
    // Its last entry ends in 2 rather than the 4 that the other two end with, and the test expects
    // it to count for no range.
    SleepDB unfinished = night("2026-03-05", "2026-03-05 23:00:00&1,2026-03-06 02:00:00&2,");
    List<SleepDB> kept = ToolUtil.INSTANCE.startAddWeekData(new long[] {from, to}, List.of(inside, after, unfinished), 0);
    assertEquals(List.of(inside), kept);
    // Keeping the night also re-dates it to its end day, on the same object that was passed in.
    assertEquals("2026-03-02", inside.getDate());
  }

  /** The day's sleep is the nights' minutes less the time awake, in hours cut (not rounded) to one decimal. */
  @Test
  public void theDaysSleepIsItsNightsLessAwakeInHours() {
    // The setting is global, so its value is saved and put back in finally, even when an assertion
    // fails.
    boolean before = CustomConfig.INSTANCE.getUiSleepAwake();
    try {
      CustomConfig.INSTANCE.setUiSleepAwake(false);
      SleepDB a = night("2026-03-02", "");
      a.setTotal(400);
      a.setAwake(25);
      SleepDB b = night("2026-03-02", "");
      b.setTotal(55);
      // a gives 400 − 25 = 375 minutes, and with b's 55 that makes 430 minutes, or 7.1666 hours.
      // This is cut to 7.1, where rounding would give 7.2.
      assertEquals(7.1f, ActivityUtil.INSTANCE.returnTotalSleep(new java.util.ArrayList<>(List.of(a, b))), 0.0001); // 430 min
    } finally {
      CustomConfig.INSTANCE.setUiSleepAwake(before);
    }
  }

  /** The picker's month grid starts on the Monday before the 1st; in the current month the days after today can't be picked. */
  @Test
  public void thePickersGridStartsOnMondayAndEndsToday() {
    Calendar april = Calendar.getInstance();
    april.set(2026, Calendar.APRIL, 15);
    // Passing false treats April as not the current month, so the days after the 15th stay
    // pickable.
    List<DayBean> grid = ActivityUtil.INSTANCE.returnDayBeanList(april, null, false); // April 1 2026 is a Wednesday
    assertEquals(42, grid.size());
    // April 1 falls on a Wednesday, so the grid opens with Monday 30 and Tuesday 31 March.
    assertEquals(List.of(30, PublicConstant.LAST_MONTH), List.of(grid.get(0).getDay(), grid.get(0).getProperty()));
    assertEquals(List.of(1, PublicConstant.CURRENT_MONTH), List.of(grid.get(2).getDay(), grid.get(2).getProperty()));
    // Index 16 is 14 cells after April 1 at index 2, so the 15th, marked as the calendar's own
    // day.
    assertEquals(List.of(15, PublicConstant.CURRENT_DAY), List.of(grid.get(16).getDay(), grid.get(16).getProperty()));
    assertEquals(List.of(30, PublicConstant.CURRENT_MONTH), List.of(grid.get(31).getDay(), grid.get(31).getProperty()));
    // Index 32 is the cell after April 30, so May 1 starts the trailing days.
    assertEquals(List.of(1, PublicConstant.NEXT_MONTH), List.of(grid.get(32).getDay(), grid.get(32).getProperty()));

    Calendar now = Calendar.getInstance();
    // Cloned, so the call gets its own Calendar and now stays as it is for the checks below.
    List<DayBean> thisMonth = ActivityUtil.INSTANCE.returnDayBeanList((Calendar) now.clone(), null, true);
    int todayCell = 0;
    while (thisMonth.get(todayCell).getProperty() != PublicConstant.CURRENT_DAY) todayCell++;
    assertEquals(now.get(Calendar.DAY_OF_MONTH), thisMonth.get(todayCell).getDay());
    // With true, the cell after today is marked as next month, the mark that keeps a day from
    // being picked.
    assertEquals(PublicConstant.NEXT_MONTH, thisMonth.get(todayCell + 1).getProperty());
  }

  /** Distances show in kilometres, or in miles when the unit is imperial. */
  @Test
  public void distancesFollowTheUnit() {
    // Unit 0 is metric: 3200 m comes back as 3.2 km.
    PSP.INSTANCE.setUnit(0);
    assertEquals(3.2f, ActivityUtil.INSTANCE.returnDistanceValue(3200, PSP.INSTANCE), 0.0001);
    assertEquals(R.string.s_km_lower, ActivityUtil.INSTANCE.returnKmOrMile(PSP.INSTANCE));
    PSP.INSTANCE.setUnit(1);
    // 3200 m is about 1.988 miles; the test expects 2.0, so the value comes back rounded to one
    // decimal.
    assertEquals(2.0f, ActivityUtil.INSTANCE.returnDistanceValue(3200, PSP.INSTANCE), 0.0001); // 1.99 miles
    assertEquals(R.string.s_miles_lower, ActivityUtil.INSTANCE.returnKmOrMile(PSP.INSTANCE));
  }

  /**
   * A night with only its date and detail set, and not saved; callers set totals as they need.
   */
  private static SleepDB night(String date, String detail) {
    SleepDB db = new SleepDB();
    db.setDate(date);
    db.setDetail(detail);
    return db;
  }

  /** A sync from the title bar, until the home screen shows this text. */
  private void syncHome(String shown) throws InterruptedException {
    // Runs on the current screen, so the caller must still be on the home screen.
    ui().goSync();
    // Polls through PairingAndHomeTest.waitFor until the line appears in describe's listing of the
    // window.
    PairingAndHomeTest.waitFor(() -> AppDriver.describe(driver.activity()).contains(shown));
  }

  private static BaseUI ui() {
    return UIManager.INSTANCE.getCurrentUI();
  }

  /** Taps a cell of the home screen's detail rows (0 steps, 1 sleep, ..., 5 heart rate, 6 exercise). */
  private void cell(int index) {
    // The detail rows live in this RecyclerView, which creates row views only when laid out. It is
    // measured 1080 px wide with up to 20000 px of height, so all rows can be bound at once.
    RecyclerView rv = ui().getMiddle().findViewById(R.id.rv_activity_desc);
    rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
    rv.layout(0, 0, 1080, rv.getMeasuredHeight());
    // Each row's view group carries its index as an Integer tag. The first match is clicked and
    // the looper drained, so the new screen is current on return.
    for (ViewGroup g : AppDriver.find(rv, ViewGroup.class)) {
      if (Integer.valueOf(index).equals(g.getTag())) {
        g.performClick();
        AppDriver.idle();
        return;
      }
    }
    throw new AssertionError("no cell " + index);
  }

  @SuppressWarnings("unchecked")
  private static List<ActivityDetailPoint> points() {
    try {
      // pointDayList is declared on ActivitySportDetailUI, so ui() must be that screen; on another
      // screen Field.get throws an IllegalArgumentException, which is not caught here.
      java.lang.reflect.Field f = ActivitySportDetailUI.class.getDeclaredField("pointDayList");
      f.setAccessible(true);
      return (List<ActivityDetailPoint>) f.get(ui());
    } catch (ReflectiveOperationException e) {
      // A missing or renamed field fails the test at once.
      throw new IllegalStateException(e);
    }
  }

  private static Calendar calendarOf(BaseUI ui) throws ReflectiveOperationException {
    // Returns the screen's own Calendar reference, so it shows the day the screen holds at the
    // time of reading.
    java.lang.reflect.Field f = ActivitySportDetailUI.class.getDeclaredField("calendar");
    f.setAccessible(true);
    return (Calendar) f.get(ui);
  }
}
