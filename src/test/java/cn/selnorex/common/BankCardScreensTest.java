package cn.selnorex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import cn.selnorex.common.view.manager.UIManager;
import cn.selnorex.common.view.ui.BaseUI;
import cn.selnorex.common.view.ui.payment.PaymentBankCardAddNumberUI;
import cn.selnorex.presenter.implement.PSP;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Card wallet: a bank card of a known bank, confirmed with its code, is bound and kept. */
@RunWith(RobolectricTestRunner.class)
public class BankCardScreensTest {
  private final AppDriver driver = new AppDriver();

  @After
  public void tearDown() {
    driver.stop();
  }

  @Test
  public void aVerifiedBankCardIsKeptInTheWallet() {
    driver.start();
    UIManager.INSTANCE.changeUI(PaymentBankCardAddNumberUI.class, null, false);
    BaseUI add = UIManager.INSTANCE.getCurrentUI();
    ((EditText) add.getMiddle().findViewById(R.id.et_payment_card_number)).setText("6222021234567890");
    add.getMiddle().findViewById(R.id.btn_next).performClick();
    AppDriver.idle();

    BaseUI verify = UIManager.INSTANCE.getCurrentUI();
    assertEquals("PAYMENT_BANK_CARD_VERIFY_CODE", verify.getID());
    ((EditText) verify.getMiddle().findViewById(R.id.et_payment_verify_code)).setText("123456");
    verify.getMiddle().findViewById(R.id.btn_next).performClick();
    AppDriver.idle();

    assertEquals("PAYMENT", UIManager.INSTANCE.getCurrentUI().getID());
    assertTrue(String.valueOf(PSP.INSTANCE.getSPValue(PublicConstant.BANK_INFOS, 1)).contains("6222021234567890"));
  }
}
