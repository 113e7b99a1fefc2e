package cn.selnorex.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import cn.selnorex.common.model.EmergencyInfo;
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
    assertEquals(PVServerCallback.RequestType.REGISTER, await(cb -> PServer.INSTANCE.register(email, "secret1", 111, cb)));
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

  private static Object await(java.util.function.Consumer<PVServerCallback> request) throws InterruptedException {
    AtomicReference<Object> answer = new AtomicReference<>();
    request.accept(new PVServerCallback() {
      @Override public void onSuccess(RequestType type) { answer.set(type); }
      @Override public void onSuccess(BaseResponse response, RequestType type) { answer.set(type); }
      @Override public void onSuccess(Object o, RequestType type) { answer.set(type); }
      @Override public void onFail(RequestType type, int code, String message) { answer.set(code); }
      @Override public void onFail(RequestType type, String message) { answer.set(message); }
    });
    long end = System.currentTimeMillis() + 15000;
    while (answer.get() == null && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    return answer.get();
  }
}
