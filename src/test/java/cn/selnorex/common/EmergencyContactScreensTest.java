package cn.selnorex.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import cn.selnorex.common.model.EmergencyInfo;
import cn.selnorex.common.model.SMSTemplateInfo;
import cn.selnorex.common.view.manager.UIManager;
import cn.selnorex.common.view.ui.BaseUI;
import cn.selnorex.common.view.ui.setting.SettingAddOrUpdateEmergencyContactUI;
import cn.selnorex.presenter.implement.PSP;
import cn.selnorex.presenter.implement.PServer;
import cn.selnorex.presenter.interfaces.PVServerCallback;
import cn.selnorex.server.StandInServer;
import cn.selnorex.server.mode.base.BaseResponse;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SOS: a contact added on the add screen is kept by the server and listed on the contacts screen. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyContactScreensTest {
  private final AppDriver driver = new AppDriver();

  @After
  public void tearDown() {
    driver.stop();
  }

  @Test
  public void anAddedContactIsListed() throws Exception {
    StandInServer.start();
    String email = "sos" + System.nanoTime() + "@example.com";
    assertEquals(PVServerCallback.RequestType.REGISTER, AppDriver.await(cb -> PServer.INSTANCE.register(email, "secret1", 111, cb)));
    PSP.INSTANCE.setAutoLogin(true);
    driver.start();

    UIManager.INSTANCE.changeUI(SettingAddOrUpdateEmergencyContactUI.class, null, true);
    BaseUI add = UIManager.INSTANCE.getCurrentUI();
    ((EditText) add.getMiddle().findViewById(R.id.edit_name)).setText("Mum");
    ((EditText) add.getMiddle().findViewById(R.id.edit_phone_num)).setText("13800000000");
    add.goSave();

    long end = System.currentTimeMillis() + 15000;
    while (!"SETTING_EMERGENCY_CONTACT".equals(UIManager.INSTANCE.getCurrentUI().getID())
        && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    ListView list = UIManager.INSTANCE.getCurrentUI().getMiddle().findViewById(R.id.list_emergency_contact);
    assertEquals(1, list.getAdapter().getCount());
    assertEquals("Mum", ((EmergencyInfo) list.getAdapter().getItem(0)).getName());
  }

  @Test
  public void aTemplateOpenedFromTheListIsChangedOnTheServer() throws Exception {
    StandInServer.start();
    String email = "sms" + System.nanoTime() + "@example.com";
    assertEquals(PVServerCallback.RequestType.REGISTER, AppDriver.await(cb -> PServer.INSTANCE.register(email, "secret1", 111, cb)));
    PSP.INSTANCE.setAutoLogin(true);
    driver.start();
    // settings tab, SOS row (no watch bound), then the SMS template row
    driver.activity().findViewById(R.id.rb_bottom_settings).performClick();
    clickRow(UIManager.INSTANCE.getCurrentUI().getMiddle(), 2);
    assertEquals("SETTING_SOS", UIManager.INSTANCE.getCurrentUI().getID());
    clickRow(UIManager.INSTANCE.getCurrentUI().getMiddle(), 2);
    BaseUI templates = UIManager.INSTANCE.getCurrentUI();
    assertEquals("SETTING_SMS_TEMPLATE", templates.getID());
    ListView list = templates.getMiddle().findViewById(R.id.list_sms_template);
    waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

    // in edit mode a tap opens nothing
    templates.goSave();
    list.performItemClick(null, 0, 0);
    assertEquals("SETTING_SMS_TEMPLATE", UIManager.INSTANCE.getCurrentUI().getID());
    templates.goSave();
    list.performItemClick(null, 0, 0);
    BaseUI edit = UIManager.INSTANCE.getCurrentUI();
    assertEquals("SETTING_ADD_SMS_TEMPLATE", edit.getID());
    EditText content = edit.getMiddle().findViewById(R.id.edit_sms_content);
    assertEquals("I need help. This is my location.", content.getText().toString());
    content.setText("Call me back");
    edit.goSave();
    waitFor(() -> "SETTING_SMS_TEMPLATE".equals(UIManager.INSTANCE.getCurrentUI().getID()));
    ListView after = UIManager.INSTANCE.getCurrentUI().getMiddle().findViewById(R.id.list_sms_template);
    waitFor(() -> after.getAdapter() != null && after.getAdapter().getCount() == 1
        && "Call me back".equals(((SMSTemplateInfo) after.getAdapter().getItem(0)).getContent()));
  }

  private static void clickRow(android.view.View screen, int position) {
    android.support.v7.widget.RecyclerView rv = AppDriver.find(screen, android.support.v7.widget.RecyclerView.class).get(0);
    rv.measure(1080, 1920);
    rv.layout(0, 0, 1080, 1920);
    android.view.View row = rv.findViewHolderForAdapterPosition(position).itemView;
    for (android.view.View v : AppDriver.find(row, android.view.View.class)) {
      if (v.hasOnClickListeners()) {
        v.performClick();
        break;
      }
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 15000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    org.junit.Assert.assertTrue(done.getAsBoolean());
  }

}
