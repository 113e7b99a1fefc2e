package cn.selnorex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.ToggleButton;
import cn.selnorex.common.view.ui.BaseUI;
import cn.selnorex.common.view.ui.dialog.CustomNewDialog;
import java.util.List;
import org.robolectric.shadows.ShadowToast;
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

/** Reminders: the list the bound watch holds, from the reminder tab; toggle, delete, change, add, the maximum. */
@RunWith(RobolectricTestRunner.class)
public class ReminderScreensTest {
  private static final String MAC = "C0:FF:EE:00:00:10";
  private final AppDriver driver = new AppDriver();

  @After
  public void tearDown() {
    // Stops the activity first; the links are dropped next, and the final idle runs their
    // callbacks before the next test starts.
    driver.stop();
    cn.selnorex.bluetooth.implement.MBluetooth.INSTANCE.disconnectAll();
    AppDriver.idle();
  }

  @Test
  public void theWatchsRemindersAreListed() throws Exception {
    // first visit: nothing stored yet, so the list stays while it reads the watch
    firstVisit(2, state -> {
      state.seedReminder(1, 0, 7, 30, 0x1F, "Wake up");
      state.seedReminder(2, 1, 21, 0, 0x7F, "Pills");
    });
    assertEquals("REMINDER", UIManager.INSTANCE.getCurrentUI().getID());
    // Leaving for another tab and coming back rebuilds REMINDER from the reminders already stored.
    driver.activity().findViewById(R.id.rb_bottom_activity).performClick();
    driver.activity().findViewById(R.id.rb_bottom_reminder).performClick();
    assertEquals("REMINDER", UIManager.INSTANCE.getCurrentUI().getID());
    RecyclerView list = UIManager.INSTANCE.getCurrentUI().getMiddle().findViewById(R.id.rv_reminder);
    // Two reminders give three adapter items, so the adapter holds one item beyond the reminders.
    waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
    String shown = AppDriver.describe(driver.activity());
    assertTrue(shown, shown.contains("07:30") && shown.contains("21:00"));
  }

  @Test
  public void aReminderReadFromTheWatchKeepsItsAccentedLetters() throws Exception {
    firstVisit(1, state -> state.seedReminder(1, 0, 7, 30, 0x1F, "Café"));
    // The content is decoded from the watch's data, so reading it back from PDB shows that the
    // non-ASCII "é" survives.
    assertEquals("Café", PDB.INSTANCE.getReminderList().get(0).getContent());
  }

  @Test
  public void aToggledReminderIsSwitchedOffOnTheWatch() throws Exception {
    WatchStandIn watch = openList(2);
    row(0).findViewById(R.id.tb_item_recycler_edit).performClick();
    // Byte 11 of the first reminder drops to 0 while the second's stays 1, so the toggle switches
    // off only the tapped reminder.
    waitFor(() -> watch.state.reminders.get(0)[11] == 0);
    assertEquals(1, watch.state.reminders.get(1)[11]);
    // The phone's stored copy changes after the watch's does.
    waitFor(() -> !PDB.INSTANCE.getReminderList().get(0).isCheck());
  }

  @Test
  public void aReminderDeletedInEditModeLeavesTheWatch() throws Exception {
    WatchStandIn watch = openList(2);
    // On the list, goSave turns on edit mode, which hides the toggles and offers deletion.
    UIManager.INSTANCE.getCurrentUI().goSave();
    assertEquals(View.GONE, row(0).findViewById(R.id.tb_item_recycler_edit).getVisibility());
    row(1).findViewById(R.id.iv_item_recycler_edit_del).performClick();
    // Deletion asks for confirmation first.
    clickDialogOk();
    waitFor(() -> watch.state.reminders.size() == 1 && PDB.INSTANCE.getReminderCount() == 1);
    // The survivor is the first seed, so the row that was removed is row 1 ("Pills 2").
    assertEquals("Wake up", PDB.INSTANCE.getReminderList().get(0).getContent());
  }

  @Test
  public void aChangedReminderIsChangedOnTheWatch() throws Exception {
    WatchStandIn watch = openList(2);
    row(0).findViewById(R.id.ll_item_recycler_edit).performClick();
    BaseUI edit = UIManager.INSTANCE.getCurrentUI();
    assertEquals("REMINDER_ADD_CHG", edit.getID());
    TimePicker time = edit.getMiddle().findViewById(R.id.tp_reminder_add_chg_time);
    // The edit screen opens with the seeded 7:30, so it shows hour 7.
    assertEquals(7, (int) time.getCurrentHour());
    time.setCurrentHour(8);
    time.setCurrentMinute(15);
    ((EditText) edit.getMiddle().findViewById(R.id.et_reminder_add_chg_content)).setText("Get up");
    edit.goSave();
    waitFor(() -> "REMINDER".equals(UIManager.INSTANCE.getCurrentUI().getID()) && watch.state.reminders.get(0)[7] == 8);
    assertEquals(15, watch.state.reminders.get(0)[8]);
    // The reminder is changed in place, so the count stays at 2.
    assertEquals(2, watch.state.reminders.size());
    waitFor(() -> AppDriver.describe(driver.activity()).contains("08:15"));
  }

  @Test
  public void anAddedReminderReachesTheWatch() throws Exception {
    WatchStandIn watch = openList(1);
    UIManager.INSTANCE.getCurrentUI().getMiddle().findViewById(R.id.fab_reminder).performClick();
    BaseUI grid = UIManager.INSTANCE.getCurrentUI();
    assertEquals("REMINDER_ADD_ONE", grid.getID());
    RecyclerView types = grid.getMiddle().findViewById(R.id.rv_reminder_grid);
    // The list has never been laid out in the test, so it has no view holders until measure and
    // layout create them.
    types.measure(1080, 1920);
    types.layout(0, 0, 1080, 1920);
    types.findViewHolderForAdapterPosition(2).itemView.performClick();
    BaseUI add = UIManager.INSTANCE.getCurrentUI();
    assertEquals("REMINDER_ADD_CHG", add.getID());
    // no week day: refused
    List<ToggleButton> days = AppDriver.find(add.getMiddle(), ToggleButton.class);
    // With every week day off, saving is refused with a toast and nothing is sent.
    for (ToggleButton day : days) day.setChecked(false);
    add.goSave();
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.s_inactivity_alert_no_select_cycle_tip),
        ShadowToast.getTextOfLatestToast());
    days.get(0).setChecked(true);
    TimePicker time = add.getMiddle().findViewById(R.id.tp_reminder_add_chg_time);
    time.setCurrentHour(12);
    time.setCurrentMinute(30);
    ((EditText) add.getMiddle().findViewById(R.id.et_reminder_add_chg_content)).setText("Lunch");
    add.goSave();
    waitFor(() -> watch.state.reminders.size() == 2);
    byte[] added = watch.state.reminders.get(1);
    assertEquals(3, added[2]); // the grid's third type
    assertEquals(12, added[7]);
    assertEquals(1, added[10]); // Mondays
    waitFor(() -> "REMINDER".equals(UIManager.INSTANCE.getCurrentUI().getID()) && PDB.INSTANCE.getReminderCount() == 2);
    // it has an id of its own on the watch, so it can be switched like the others
    assertEquals(2, added[0]);
    // The list ignores taps until the watch has answered again, so the toggle waits for that.
    waitForReady();
    row(1).findViewById(R.id.tb_item_recycler_edit).performClick();
    waitFor(() -> watch.state.reminders.get(1)[11] == 0);
  }

  @Test
  public void aFullWatchTakesNoMoreReminders() throws Exception {
    // Fills the watch to its limit: ids 1 to REMINDER_MAX_COUNT.
    WatchStandIn watch = openList(PublicConstant.REMINDER_MAX_COUNT);
    View add = UIManager.INSTANCE.getCurrentUI().getMiddle().findViewById(R.id.fab_reminder);
    assertEquals(View.GONE, add.getVisibility());
    // performClick still runs the listener of a GONE view, which checks the guard's toast on its
    // own.
    add.performClick();
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.s_reminder_toast_max_count),
        ShadowToast.getTextOfLatestToast());
    assertEquals("REMINDER", UIManager.INSTANCE.getCurrentUI().getID());
    assertEquals(PublicConstant.REMINDER_MAX_COUNT, watch.state.reminders.size());
  }

  /** A bound, linked watch holding count reminders; the reminder tab once they are read. */
  /**
   * A bound L38U holding the reminders seeds puts on it, linked as the pairing screen leaves it
   * (nothing in the start reconnects a bound watch); the reminder tab is opened until the phone
   * holds count of them.
   */
  private WatchStandIn firstVisit(int count, java.util.function.Consumer<cn.selnorex.standin.WatchState> seeds) throws Exception {
    StandInServer.start();
    WatchStandIn watch = new WatchStandIn(MAC, "L38U").start(RuntimeEnvironment.getApplication());
    seeds.accept(watch.state);
    AppDriver.signUp("rem");
    AppDriver.bindWatch("L38U", "L38U0001", "1.0", MAC);
    driver.start();
    PBluetooth.INSTANCE.connect(MAC);
    waitFor(() -> PBluetooth.INSTANCE.isConnect());
    driver.activity().findViewById(R.id.rb_bottom_reminder).performClick();
    waitFor(() -> PDB.INSTANCE.getReminderCount() == count);
    return watch;
  }

  private WatchStandIn openList(int count) throws Exception {
    // Seeds "Wake up" at 7:30 as id 1, then ids 2 to count as "Pills i" at hour 9 + i; with count
    // 2 that adds "Pills 2" at 11:00.
    WatchStandIn watch = firstVisit(count, state -> {
      state.bound = true;
      state.seedReminder(1, 0, 7, 30, 0x1F, "Wake up");
      for (int i = 2; i <= count; i++) state.seedReminder(i, 1, 9 + i, 0, 0x7F, "Pills " + i);
    });
    // Leaves the tab and reopens it, so the list is built from what was stored.
    driver.activity().findViewById(R.id.rb_bottom_leaderboard).performClick();
    driver.activity().findViewById(R.id.rb_bottom_reminder).performClick();
    assertEquals("REMINDER", UIManager.INSTANCE.getCurrentUI().getID());
    waitForReady();
    // the home screen's sync, started by the link, ends too (its answers close dialogs)
    for (int i = 0; i < 50; i++) {
      AppDriver.idleFor(java.time.Duration.ofMillis(200));
      Thread.sleep(10);
    }
    return watch;
  }

  /** The list takes taps once the watch has answered again. */
  private static void waitForReady() throws Exception {
    // getDeclaredField finds only fields declared on that exact class, so this throws
    // NoSuchFieldException if the current UI is of another class.
    java.lang.reflect.Field ready = UIManager.INSTANCE.getCurrentUI().getClass().getDeclaredField("isSupportClick");
    ready.setAccessible(true);
    waitFor(() -> {
      try {
        // Looks up the current UI on every poll, not the one captured when waiting began.
        return ready.getBoolean(UIManager.INSTANCE.getCurrentUI());
      } catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    });
  }

  private static View row(int position) {
    RecyclerView list = UIManager.INSTANCE.getCurrentUI().getMiddle().findViewById(R.id.rv_reminder);
    list.measure(1080, 1920);
    list.layout(0, 0, 1080, 1920);
    // If the position was not laid out within 1920 px, the holder is null and this throws
    // NullPointerException.
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  private static void clickDialogOk() {
    AppDriver.idle();
    String ok = RuntimeEnvironment.getApplication().getString(R.string.s_ok_capital);
    // Reads the dialog from CustomNewDialog's shared instance rather than from the latest shown
    // dialog.
    android.app.Dialog dialog = CustomNewDialog.Companion.getInstance().getDialog();
    for (android.widget.Button b : AppDriver.find(dialog.getWindow().getDecorView(), android.widget.Button.class)) {
      // There is no break, so every button labelled OK is clicked.
      if (ok.contentEquals(b.getText())) b.performClick();
    }
    AppDriver.idle();
  }

  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    // The deadline is measured in wall-clock time, not in looper time.
    long end = System.currentTimeMillis() + 40000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      AppDriver.idleFor(java.time.Duration.ofMillis(200));
      Thread.sleep(10);
    }
    assertTrue(done.getAsBoolean());
  }

}
