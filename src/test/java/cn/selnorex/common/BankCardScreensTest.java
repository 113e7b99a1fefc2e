/*
 * Robolectric tests drive the wallet screens through UIManager by clicking real views, then check
 * the current screen ID, the latest toast and the values PSP reads back for bank and traffic
 * cards. Each test starts the shared AppDriver, and tearDown stops it. Except for the first test,
 * each test calls openWallet, which starts StandInServer and signs up a fresh account before the
 * app starts. The helpers wrap repeated steps: addCard binds a card and returns to the wallet, row
 * lays out the wallet list so its rows exist, and clickDialogOk confirms the custom dialog.
 * AppDriver.idle runs after clicks that post work, before the next screen is read.
 */
package cn.selnorex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import cn.selnorex.common.view.ui.dialog.CustomNewDialog;
import cn.selnorex.common.view.ui.dialog.WheelCustomDialog;
import cn.selnorex.presenter.implement.PServer;
import cn.selnorex.presenter.interfaces.PVServerCallback;
import cn.selnorex.server.StandInServer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import cn.selnorex.common.view.manager.UIManager;
import cn.selnorex.common.view.ui.BaseUI;
import cn.selnorex.common.view.ui.payment.PaymentBankCardAddNumberUI;
import cn.selnorex.presenter.implement.PSP;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Card wallet: bank cards bound, unbound and chosen as default; a traffic card opened and unbound. */
@RunWith(RobolectricTestRunner.class)
public class BankCardScreensTest {
  /**
   * JUnit creates a new test-class instance for every test method, so each test gets its own
   * driver.
   */
  private final AppDriver driver = new AppDriver();

  @After
  public void tearDown() {
    // Runs after every test, failed ones included, so no test inherits a running app.
    driver.stop();
  }

  @Test
  public void aVerifiedBankCardIsKeptInTheWallet() {
    driver.start();
    UIManager.INSTANCE.changeUI(PaymentBankCardAddNumberUI.class, null, false);
    BaseUI add = UIManager.INSTANCE.getCurrentUI();
    ((EditText) add.getMiddle().findViewById(R.id.et_payment_card_number)).setText("6222021234567890");
    add.getMiddle().findViewById(R.id.btn_next).performClick();
    // Lets posted work run so the verify-code screen is current before it is read.
    AppDriver.idle();

    BaseUI verify = UIManager.INSTANCE.getCurrentUI();
    assertEquals("PAYMENT_BANK_CARD_VERIFY_CODE", verify.getID());
    EditText code = verify.getMiddle().findViewById(R.id.et_payment_verify_code);
    // A five-digit code is refused with a toast and the screen stays put; the six-digit "123456"
    // below passes, and addCard uses the same code.
    code.setText("12345");
    verify.getMiddle().findViewById(R.id.btn_next).performClick();
    assertEquals(text(R.string.s_verify_code_wrong), ShadowToast.getTextOfLatestToast());
    assertEquals("PAYMENT_BANK_CARD_VERIFY_CODE", UIManager.INSTANCE.getCurrentUI().getID());
    code.setText("123456");
    verify.getMiddle().findViewById(R.id.btn_next).performClick();
    AppDriver.idle();

    assertEquals("PAYMENT", UIManager.INSTANCE.getCurrentUI().getID());
    // The stored bank list is turned into a string and searched for the number, so the test does
    // not depend on the stored format.
    assertTrue(String.valueOf(PSP.INSTANCE.getSPValue(PublicConstant.BANK_INFOS, 1)).contains("6222021234567890"));
  }
  @Test
  public void anUnboundBankCardLeavesTheWallet() throws Exception {
    openWallet();
    addCard("6222021234567890");
    // The single bound card is adapter position 0.
    row(0).findViewById(R.id.rl_bank_card_item).performClick();
    BaseUI unbind = UIManager.INSTANCE.getCurrentUI();
    assertEquals("PAYMENT_UNBIND_CARD", unbind.getID());
    unbind.getMiddle().findViewById(R.id.btn_payment_unbind).performClick();
    clickDialogOk();
    assertEquals("PAYMENT", UIManager.INSTANCE.getCurrentUI().getID());
    // After unbinding, the stored bank list is the empty JSON array and the wallet list has no
    // rows.
    assertEquals("[]", PSP.INSTANCE.getSPValue(PublicConstant.BANK_INFOS, 1));
    assertEquals(0, ((RecyclerView) UIManager.INSTANCE.getCurrentUI().getMiddle().findViewById(R.id.rv_payment)).getAdapter().getItemCount());
  }

  @Test
  public void aTrafficCardIsOpenedWithATopUpAndUnbound() throws Exception {
    openWallet();
    UIManager.INSTANCE.getCurrentUI().getMiddle().findViewById(R.id.btn_traffic_card).performClick();
    row(0).findViewById(R.id.btn_payment_add).performClick();
    BaseUI pay = UIManager.INSTANCE.getCurrentUI();
    assertEquals("PAYMENT_TRAFFIC_CARD_ADD", pay.getID());
    // Paying before choosing an amount raises the select-amount toast and keeps the payment
    // screen.
    pay.getMiddle().findViewById(R.id.btn_payment_pay).performClick();
    assertEquals(text(R.string.s_select_amount), ShadowToast.getTextOfLatestToast());
    assertEquals("PAYMENT_TRAFFIC_CARD_ADD", UIManager.INSTANCE.getCurrentUI().getID());
    ((RadioButton) pay.getMiddle().findViewById(R.id.rb_payment_amount_50)).setChecked(true);
    pay.getMiddle().findViewById(R.id.btn_payment_pay).performClick();
    assertEquals("PAYMENT", UIManager.INSTANCE.getCurrentUI().getID());
    // The opened card is recorded under BEIJING_TRAFFIC_INFO with its add state off, while
    // SHENZHEN_TRAFFIC_INFO stays an empty string.
    String beijing = (String) PSP.INSTANCE.getSPValue(PublicConstant.BEIJING_TRAFFIC_INFO, 1);
    assertTrue(beijing, beijing.contains("\"isShowAdd\":false"));
    assertEquals("", PSP.INSTANCE.getSPValue(PublicConstant.SHENZHEN_TRAFFIC_INFO, 1));

    // the bound card opens the unbind screen
    row(0).findViewById(R.id.rl_payment_normal).performClick();
    assertEquals("PAYMENT_UNBIND_CARD", UIManager.INSTANCE.getCurrentUI().getID());
    UIManager.INSTANCE.getCurrentUI().getMiddle().findViewById(R.id.btn_payment_unbind).performClick();
    clickDialogOk();
    // Unbinding clears the stored Beijing info back to an empty string.
    assertEquals("", PSP.INSTANCE.getSPValue(PublicConstant.BEIJING_TRAFFIC_INFO, 1));
    assertEquals(View.VISIBLE, row(0).findViewById(R.id.rl_payment_add).getVisibility()); // the wallet shows it unbound
  }

  @Test
  public void anotherBankCardIsChosenAsTheDefault() throws Exception {
    openWallet();
    addCard("6222021234567890");
    // The two cards are bound in order, and the first one is expected to show as the default.
    addCard("6228481234567891");
    // a card already bound, a short number, a bank the app doesn't know
    for (String[] c : new String[][] {{"6222021234567890", "s_bank_card_exist"}, {"62220212345", "s_bank_card_number_wrong"},
        {"9999991234567890", "s_unknow_bank_card"}}) {
      UIManager.INSTANCE.getCurrentUI().getMiddle().findViewById(R.id.btn_payment_add_bank_card).performClick();
      BaseUI add = UIManager.INSTANCE.getCurrentUI();
      ((EditText) add.getMiddle().findViewById(R.id.et_payment_card_number)).setText(c[0]);
      add.getMiddle().findViewById(R.id.btn_next).performClick();
      // Resolves the string resource named in c[1] at run time, so the table can hold names
      // instead of R ids.
      int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(c[1], "string", RuntimeEnvironment.getApplication().getPackageName());
      assertEquals(text(id), ShadowToast.getTextOfLatestToast());
      // Goes back to the wallet so the next pass can press its add button again.
      add.goBack();
    }
    TextView change = UIManager.INSTANCE.getCurrentUI().getMiddle().findViewById(R.id.tv_payment_change);
    assertEquals(View.VISIBLE, change.getVisibility());
    // The default card's number is shown in parentheses.
    assertTrue(change.getText().toString(), change.getText().toString().contains("(6222021234567890)"));
    change.performClick();
    AppDriver.idle();
    View wheel = WheelCustomDialog.Companion.getInstance().getView();
    View center = wheel.findViewById(R.id.wv_center);
    center.layout(0, 0, 100, 500); // five rows of 100 px
    // All three events share down time t and are spaced 10 ms apart.
    long t = SystemClock.uptimeMillis();
    // A drag from y=400 to y=300 moves the wheel 100 px, one row's height; the final assertion
    // expects the second bound card to be selected.
    center.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
    center.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 300, 0));
    center.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 300, 0));
    // OK confirms the wheel's selection, which is then written into the change label.
    wheel.findViewById(R.id.tv_ok).performClick();
    AppDriver.idle();
    assertTrue(change.getText().toString(), change.getText().toString().contains("(6228481234567891)"));
  }

  /** A fresh account signed in; the wallet tab. */
  private void openWallet() throws Exception {
    // The server replacement starts first, the account is signed up next, and the app starts only
    // after both.
    StandInServer.start();
    AppDriver.signUp("pay");
    driver.start();
    driver.activity().findViewById(R.id.rb_bottom_payment).performClick();
    assertEquals("PAYMENT", UIManager.INSTANCE.getCurrentUI().getID());
  }

  /** The wallet's add button, the number, the code. */
  private static void addCard(String number) {
    // Expects the wallet to be current and ends by asserting it is current again, so calls can be
    // chained.
    UIManager.INSTANCE.getCurrentUI().getMiddle().findViewById(R.id.btn_payment_add_bank_card).performClick();
    BaseUI add = UIManager.INSTANCE.getCurrentUI();
    ((EditText) add.getMiddle().findViewById(R.id.et_payment_card_number)).setText(number);
    add.getMiddle().findViewById(R.id.btn_next).performClick();
    BaseUI verify = UIManager.INSTANCE.getCurrentUI();
    ((EditText) verify.getMiddle().findViewById(R.id.et_payment_verify_code)).setText("123456");
    verify.getMiddle().findViewById(R.id.btn_next).performClick();
    AppDriver.idle();
    assertEquals("PAYMENT", UIManager.INSTANCE.getCurrentUI().getID());
  }

  private static View row(int position) {
    RecyclerView list = UIManager.INSTANCE.getCurrentUI().getMiddle().findViewById(R.id.rv_payment);
    // Measuring and laying out the list makes the RecyclerView bind its row views; without this,
    // findViewHolderForAdapterPosition returns null and reading itemView throws.
    list.measure(1080, 1920);
    list.layout(0, 0, 1080, 1920);
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  private static void clickDialogOk() {
    // Idles first so the dialog exists before it is fetched from the CustomNewDialog singleton.
    AppDriver.idle();
    android.app.Dialog dialog = CustomNewDialog.Companion.getInstance().getDialog();
    // Clicks every button whose label equals the OK string; if none matches, nothing is clicked
    // and the caller's next assertion fails instead.
    for (android.widget.Button b : AppDriver.find(dialog.getWindow().getDecorView(), android.widget.Button.class)) {
      if (text(R.string.s_ok_capital).contentEquals(b.getText())) b.performClick();
    }
    AppDriver.idle();
  }

  private static String text(int id) {
    // Resolves the string from the application's resources, so toast comparisons follow whatever
    // text the app is built with.
    return RuntimeEnvironment.getApplication().getString(id);
  }
}
