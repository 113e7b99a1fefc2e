/*
 * Robolectric tests cover the SOS settings screens: first-aid info, emergency contacts, SMS
 * templates and the record of sent messages. Most tests start StandInServer, sign up a fresh
 * account and start the app, then move between screens by tapping RecyclerView rows and ListView
 * items while checking screen IDs, toasts and list adapters. Server-side state is set up or read
 * back by calling PServer directly, and answer captures the BaseResponse it hands back.
 * Asynchronous results are awaited with waitFor, which idles the main looper in 10 ms steps for up
 * to 40 seconds and then asserts the condition. tearDown stops the shared driver after every test.
 */
package cn.selnorex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import cn.selnorex.common.model.EmergencyInfo;
import cn.selnorex.common.model.SMSRecordInfo;
import cn.selnorex.common.model.SMSTemplateInfo;
import cn.selnorex.common.view.manager.UIManager;
import cn.selnorex.common.view.ui.dialog.CustomNewDialog;
import cn.selnorex.common.view.ui.BaseUI;
import cn.selnorex.common.view.ui.setting.SettingAddOrUpdateEmergencyContactUI;
import cn.selnorex.presenter.implement.PSP;
import cn.selnorex.presenter.implement.PServer;
import cn.selnorex.presenter.interfaces.PVServerCallback;
import cn.selnorex.server.ServerManager;
import cn.selnorex.server.StandInServer;
import cn.selnorex.server.mode.base.BaseResponse;
import cn.selnorex.server.mode.sos.QueryEmergencyContactResponse;
import cn.selnorex.server.mode.sos.QuerySMSTemplateResponse;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.robolectric.shadows.ShadowToast;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SOS: first-aid info, emergency contacts, SMS templates and records, from the settings tab against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyContactScreensTest {
  /**
   * JUnit builds a new instance for each test, so each test has its own driver.
   */
  private final AppDriver driver = new AppDriver();

  @After
  public void tearDown() {
    driver.stop();
  }

  @Test
  public void anAddedContactIsListed() throws Exception {
    // goSave is called on the filled add screen, sending the new contact.
    newContact("Mum", "13800000000").goSave();

    // This is the same polling loop as waitFor but without its final assertion, so if the list
    // screen never appears, the list lookup or count check below fails instead.
    long end = System.currentTimeMillis() + 40000;
    while (!"SETTING_EMERGENCY_CONTACT".equals(UIManager.INSTANCE.getCurrentUI().getID())
        && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    ListView list = UIManager.INSTANCE.getCurrentUI().getMiddle().findViewById(R.id.list_emergency_contact);
    assertEquals(1, list.getAdapter().getCount());
    assertEquals("Mum", ((EmergencyInfo) list.getAdapter().getItem(0)).getName());
  }

  /** A new account's add-contact screen, filled in but not saved. */
  private BaseUI newContact(String name, String phone) throws Exception {
    // Opens the add-contact screen directly with changeUI rather than through the SOS rows.
    StandInServer.start();
    AppDriver.signUp("sos");
    driver.start();
    UIManager.INSTANCE.changeUI(SettingAddOrUpdateEmergencyContactUI.class, null, true);
    BaseUI add = UIManager.INSTANCE.getCurrentUI();
    ((EditText) add.getMiddle().findViewById(R.id.edit_name)).setText(name);
    ((EditText) add.getMiddle().findViewById(R.id.edit_phone_num)).setText(phone);
    return add;
  }

  /** A contact saved without a connection is refused with the net tip, and no dialog is left open. */
  @Test
  public void aContactSavedOfflineIsRefusedWithoutADialog() throws Exception {
    BaseUI add = newContact("Mum", "13800000000");
    // Clearing the active network info makes the connectivity shadow report no connection before
    // saving.
    shadowOf((android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
        .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    add.goSave();
    // Idles so the toast and any dialog posted by the save are handled before they are checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(text(R.string.s_net_unconnect), ShadowToast.getTextOfLatestToast());
    android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    // The check passes whether no dialog was ever created or the latest one is closed.
    assertTrue(dialog == null || !dialog.isShowing());
  }

  @Test
  public void aTemplateOpenedFromTheListIsChangedOnTheServer() throws Exception {
    openSos(); // no watch bound
    // then the SMS template row
    clickRow(UIManager.INSTANCE.getCurrentUI().getMiddle(), 2);
    BaseUI templates = UIManager.INSTANCE.getCurrentUI();
    assertEquals("SETTING_SMS_TEMPLATE", templates.getID());
    ListView list = templates.getMiddle().findViewById(R.id.list_sms_template);
    // A new account starts with exactly one template, whose default text is checked after the item
    // is opened.
    waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

    // in edit mode a tap opens nothing
    templates.goSave();
    // Position 0 is clicked with a null view and id 0; only the position matters to the list's
    // item handler here.
    list.performItemClick(null, 0, 0);
    assertEquals("SETTING_SMS_TEMPLATE", UIManager.INSTANCE.getCurrentUI().getID());
    // A second goSave leaves edit mode, so the same tap now opens the template editor.
    templates.goSave();
    list.performItemClick(null, 0, 0);
    BaseUI edit = UIManager.INSTANCE.getCurrentUI();
    assertEquals("SETTING_ADD_SMS_TEMPLATE", edit.getID());
    EditText content = edit.getMiddle().findViewById(R.id.edit_sms_content);
    assertEquals("I need help. This is my location.", content.getText().toString());
    content.setText("Call me back");
    edit.goSave();
    // The list screen returns once the server has answered the save.
    waitFor(() -> "SETTING_SMS_TEMPLATE".equals(UIManager.INSTANCE.getCurrentUI().getID()));
    ListView after = UIManager.INSTANCE.getCurrentUI().getMiddle().findViewById(R.id.list_sms_template);
    // The content is polled rather than read once, because the list may be refilled after the
    // screen appears.
    waitFor(() -> after.getAdapter() != null && after.getAdapter().getCount() == 1
        && "Call me back".equals(((SMSTemplateInfo) after.getAdapter().getItem(0)).getContent()));
  }

  @Test
  public void firstAidInfoIsKeptAndShownAgain() throws Exception {
    openSos();
    clickRow(UIManager.INSTANCE.getCurrentUI().getMiddle(), 0);
    BaseUI aid = UIManager.INSTANCE.getCurrentUI();
    assertEquals("SETTING_FIRST_AID", aid.getID());
    ((EditText) aid.getMiddle().findViewById(R.id.edit_name)).setText("Ann Lee");
    EditText phone = aid.getMiddle().findViewById(R.id.edit_phone_num);
    phone.setText("12345");
    aid.goSave();
    assertEquals(text(R.string.s_input_correct_phone_num), ShadowToast.getTextOfLatestToast());
    assertEquals("SETTING_FIRST_AID", UIManager.INSTANCE.getCurrentUI().getID());
    phone.setText("13800000000");
    aid.goSave();
    assertEquals("SETTING_SOS", UIManager.INSTANCE.getCurrentUI().getID());

    clickRow(UIManager.INSTANCE.getCurrentUI().getMiddle(), 0);
    BaseUI again = UIManager.INSTANCE.getCurrentUI();
    assertEquals("Ann Lee", ((EditText) again.getMiddle().findViewById(R.id.edit_name)).getText().toString());
    assertEquals("13800000000", ((EditText) again.getMiddle().findViewById(R.id.edit_phone_num)).getText().toString());
  }

  @Test
  public void aContactIsChangedThenDeletedOnTheServer() throws Exception {
    openSos();
    // The signed-up account's id is used for the direct PServer calls below.
    int user = PSP.INSTANCE.getUserInfoId();
    // The contact is added on the server without the UI; await yields the request type reported on
    // success.
    assertEquals(PVServerCallback.RequestType.ADD_EMERGENCY_CONTACT,
        AppDriver.await(cb -> PServer.INSTANCE.addEmergencyContact(user, "Mum", "13800000000", cb)));
    clickRow(UIManager.INSTANCE.getCurrentUI().getMiddle(), 1);
    BaseUI contacts = UIManager.INSTANCE.getCurrentUI();
    assertEquals("SETTING_EMERGENCY_CONTACT", contacts.getID());
    ListView list = contacts.getMiddle().findViewById(R.id.list_emergency_contact);
    list.performItemClick(null, 0, 0);
    BaseUI edit = UIManager.INSTANCE.getCurrentUI();
    assertEquals("SETTING_ADD_EMERGENCY_CONTACT", edit.getID());
    EditText name = edit.getMiddle().findViewById(R.id.edit_name);
    EditText phone = edit.getMiddle().findViewById(R.id.edit_phone_num);
    assertEquals("13800000000", phone.getText().toString());
    // the checks run in order: name, phone, phone format
    name.setText(" ");
    edit.goSave();
    assertEquals(text(R.string.s_input_name), ShadowToast.getTextOfLatestToast());
    name.setText("Mother");
    // A seven-digit number passes the empty check but fails the format check, and the edit screen
    // stays current.
    phone.setText("1380000");
    edit.goSave();
    assertEquals(text(R.string.s_input_correct_phone_num), ShadowToast.getTextOfLatestToast());
    assertEquals("SETTING_ADD_EMERGENCY_CONTACT", UIManager.INSTANCE.getCurrentUI().getID());
    phone.setText("13900000000");
    edit.goSave();
    waitFor(() -> "SETTING_EMERGENCY_CONTACT".equals(UIManager.INSTANCE.getCurrentUI().getID()));
    // Reads the contacts back from the server, so the edit is confirmed there and not only in the
    // list.
    QueryEmergencyContactResponse held = (QueryEmergencyContactResponse) answer(cb -> PServer.INSTANCE.queryEmergencyContact(user, cb));
    assertEquals(1, held.sosUserEmergencyContactVos.size());
    assertEquals("Mother", held.sosUserEmergencyContactVos.get(0).emergencyContactName);
    assertEquals("13900000000", held.sosUserEmergencyContactVos.get(0).emergencyContactPhone);

    // edit mode, the row's delete mark, then OK
    BaseUI shown = UIManager.INSTANCE.getCurrentUI();
    // goSave switches the contact list into edit mode, where rows carry a delete mark.
    shown.goSave();
    ListView rows = shown.getMiddle().findViewById(R.id.list_emergency_contact);
    // The row is built with the adapter's getView instead of being laid out, and its delete mark
    // is clicked directly.
    rows.getAdapter().getView(0, null, rows).findViewById(R.id.img_del).performClick();
    clickDialogButton(R.string.s_ok_capital);
    waitFor(() -> rows.getAdapter().getCount() == 0);
    held = (QueryEmergencyContactResponse) answer(cb -> PServer.INSTANCE.queryEmergencyContact(user, cb));
    assertEquals(0, held.sosUserEmergencyContactVos.size());
    // Deleting the last contact also clears the stored contact info to an empty string.
    assertEquals("", PSP.INSTANCE.getSPValue(PublicConstant.EMERGENCY_CONTACT_IFNO, 1));
  }

  @Test
  public void aTemplateIsAddedThenDeletedOnTheServer() throws Exception {
    openSos();
    int user = PSP.INSTANCE.getUserInfoId();
    clickRow(UIManager.INSTANCE.getCurrentUI().getMiddle(), 2);
    BaseUI templates = UIManager.INSTANCE.getCurrentUI();
    ListView list = templates.getMiddle().findViewById(R.id.list_sms_template);
    waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    templates.getMiddle().findViewById(R.id.text_add_sms_template).performClick();
    BaseUI add = UIManager.INSTANCE.getCurrentUI();
    assertEquals("SETTING_ADD_SMS_TEMPLATE", add.getID());
    // blank text sends nothing
    add.goSave();
    // Idles so any work posted by the blank save runs before the screen check.
    AppDriver.idle();
    assertEquals("SETTING_ADD_SMS_TEMPLATE", UIManager.INSTANCE.getCurrentUI().getID());
    ((EditText) add.getMiddle().findViewById(R.id.edit_sms_content)).setText("Fell down, come quickly");
    ((android.widget.ToggleButton) add.getMiddle().findViewById(R.id.toggle_set_default)).setChecked(true);
    add.goSave();
    waitFor(() -> "SETTING_SMS_TEMPLATE".equals(UIManager.INSTANCE.getCurrentUI().getID()));
    ListView after = UIManager.INSTANCE.getCurrentUI().getMiddle().findViewById(R.id.list_sms_template);
    waitFor(() -> after.getAdapter().getCount() == 2);
    QuerySMSTemplateResponse held = (QuerySMSTemplateResponse) answer(cb -> PServer.INSTANCE.querySMSTemplate(user, cb));
    // The new template sits at index 1, after the account's first template at index 0.
    assertEquals("Fell down, come quickly", held.sosUserEmergencyContactSmsTemplateVos.get(1).emergencyContactSmsTemplateValue);
    assertEquals(1, held.sosUserEmergencyContactSmsTemplateVos.get(1).isDefault);

    // goSave switches the template list into edit mode so the delete marks can be used.
    UIManager.INSTANCE.getCurrentUI().goSave();
    after.getAdapter().getView(1, null, after).findViewById(R.id.img_del).performClick();
    clickDialogButton(R.string.s_ok_capital);
    waitFor(() -> after.getAdapter().getCount() == 1);
    held = (QuerySMSTemplateResponse) answer(cb -> PServer.INSTANCE.querySMSTemplate(user, cb));
    assertEquals(1, held.sosUserEmergencyContactSmsTemplateVos.size());
    // Only the account's first template remains, with its original text.
    assertEquals("I need help. This is my location.", held.sosUserEmergencyContactSmsTemplateVos.get(0).emergencyContactSmsTemplateValue);
  }

  @Test
  public void theMessagesAnSosSentAreListed() throws Exception {
    openSos();
    int user = PSP.INSTANCE.getUserInfoId();
    assertEquals(PVServerCallback.RequestType.ADD_EMERGENCY_CONTACT,
        AppDriver.await(cb -> PServer.INSTANCE.addEmergencyContact(user, "Mum", "13800000000", cb)));
    // the NB watch's SOS button, on the watch's side of the server replacement
    String token = PSP.INSTANCE.getToken();
    // Registers a watch under this account's token; code 0 in the reply body is taken as success.
    java.util.Map<String, Object> device = new java.util.HashMap<>();
    device.put("devSerial", "860000000000099");
    device.put("name", "W1");
    assertEquals(0, ServerManager.INSTANCE.getUrlService().nbCall("nb/device/register", token, device).execute().body().get("code").getAsInt());
    // The SOS call names the same serial as the registration, which ties it to the registered
    // watch and so to this account's contact.
    assertEquals(0, ServerManager.INSTANCE.getUrlService().nbCall("nb/device/sos", token,
        java.util.Collections.singletonMap("imei", "860000000000099")).execute().body().get("code").getAsInt());

    // Row 3 of the SOS screen opens the SMS records.
    clickRow(UIManager.INSTANCE.getCurrentUI().getMiddle(), 3);
    BaseUI records = UIManager.INSTANCE.getCurrentUI();
    assertEquals("SETTING_SMS_RECORD", records.getID());
    ListView list = records.getMiddle().findViewById(R.id.list_sms_record);
    waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    SMSRecordInfo record = (SMSRecordInfo) list.getAdapter().getItem(0);
    assertEquals("Mum", record.getReceiveName());
    assertEquals("I need help. This is my location.", record.getSmsContent());
    // updateTime is compared in seconds with the current time divided by 1000, allowing up to 600
    // seconds of difference.
    assertTrue(Math.abs(System.currentTimeMillis() / 1000 - record.getUpdateTime()) < 600);
  }

  @Test
  public void fiveTemplatesTakeNoMore() throws Exception {
    openSos();
    int user = PSP.INSTANCE.getUserInfoId();
    // The loop starts at 2 because a new account already holds one template; with a cap of five, i
    // runs from 2 to 5 and adds four, for five in total.
    for (int i = 2; i <= PublicConstant.MAX_SMS_TEMPLATE_COUNT; i++) {
      // Each template gets distinct text, and the per-iteration variable is effectively final, so
      // the lambda can capture it.
      String text = "Template " + i;
      // Each added template is sent with isDefault 0, leaving the first template as the default.
      assertEquals(PVServerCallback.RequestType.ADD_SMS_TEMPLATE, AppDriver.await(cb -> PServer.INSTANCE.addSMSTemplate(user, text, 0, cb)));
    }
    clickRow(UIManager.INSTANCE.getCurrentUI().getMiddle(), 2);
    BaseUI templates = UIManager.INSTANCE.getCurrentUI();
    ListView list = templates.getMiddle().findViewById(R.id.list_sms_template);
    waitFor(() -> list.getAdapter().getCount() == PublicConstant.MAX_SMS_TEMPLATE_COUNT);
    // Once the list holds the maximum number of templates, the add entry is hidden.
    assertEquals(android.view.View.GONE, templates.getMiddle().findViewById(R.id.text_add_sms_template).getVisibility());
  }

  /** A fresh account on the server replacement, signed in; the settings tab's SOS row. */
  private void openSos() throws Exception {
    // Row 2 of the settings tab opens the SOS screen, which every SOS test starts from.
    StandInServer.start();
    AppDriver.signUp("sos");
    driver.start();
    driver.activity().findViewById(R.id.rb_bottom_settings).performClick();
    clickRow(UIManager.INSTANCE.getCurrentUI().getMiddle(), 2);
    assertEquals("SETTING_SOS", UIManager.INSTANCE.getCurrentUI().getID());
  }

  /** The answer PServer hands on for a request. */
  private static BaseResponse answer(java.util.function.Consumer<PVServerCallback> request) throws InterruptedException {
    // An AtomicReference carries the response from the callback, which may run on another thread,
    // to the polling loop.
    AtomicReference<BaseResponse> got = new AtomicReference<>();
    request.accept(new PVServerCallback() {
      @Override public void onSuccess(RequestType type) { }
      // Only the response-carrying success stores anything; failures and the other success forms
      // leave the reference null, so waitFor times out after 40 seconds and fails.
      @Override public void onSuccess(BaseResponse response, RequestType type) { got.set(response); }
      @Override public void onSuccess(Object o, RequestType type) { }
      @Override public void onFail(RequestType type, int code, String message) { }
      @Override public void onFail(RequestType type, String message) { }
    });
    waitFor(() -> got.get() != null);
    return got.get();
  }

  /**
   * The first button whose label matches is clicked and the looper idled; if none matches, an
   * AssertionError names the missing label.
   */
  private void clickDialogButton(int label) {
    AppDriver.idle();
    android.app.DialogFragment dialog = CustomNewDialog.Companion.getInstance();
    for (android.widget.Button b : AppDriver.find(dialog.getDialog().getWindow().getDecorView(), android.widget.Button.class)) {
      if (text(label).contentEquals(b.getText())) {
        b.performClick();
        AppDriver.idle();
        return;
      }
    }
    throw new AssertionError("no button " + text(label));
  }

  private static String text(int id) {
    return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
  }

  private static void clickRow(android.view.View screen, int position) {
    // Takes the first RecyclerView that AppDriver.find returns under the screen.
    android.support.v7.widget.RecyclerView rv = AppDriver.find(screen, android.support.v7.widget.RecyclerView.class).get(0);
    // Measuring and laying out binds row views, so findViewHolderForAdapterPosition has a holder
    // to return.
    rv.measure(1080, 1920);
    rv.layout(0, 0, 1080, 1920);
    android.view.View row = rv.findViewHolderForAdapterPosition(position).itemView;
    // Clicks the first view under the row, in find's order, that has a click listener, then stops.
    for (android.view.View v : AppDriver.find(row, android.view.View.class)) {
      if (v.hasOnClickListeners()) {
        v.performClick();
        break;
      }
    }
    // Idles so the screen change posted by the click has happened before the caller reads the
    // current UI.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
    // Uses a 40-second wall-clock deadline; each pass idles the main looper and sleeps 10 ms so
    // background threads can make progress.
    long end = System.currentTimeMillis() + 40000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    // Rechecks the condition once more, so a timeout fails the test instead of returning quietly.
    org.junit.Assert.assertTrue(done.getAsBoolean());
  }

}
