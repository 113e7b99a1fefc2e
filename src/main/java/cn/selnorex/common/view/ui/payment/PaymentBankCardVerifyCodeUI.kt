/*
 * Takes the CardBean from the number step under BUNDLE_CARD_BEAN and shows its bank name and
 * starred number above a code field. The next button accepts only a code of exactly six digits.
 * The card's isShowAdd is then cleared and the card is handed to PaymentUI under the same key.
 * Nothing is stored on this screen. Back returns to the number step, which starts again with an
 * empty field.
 */
package cn.selnorex.common.view.ui.payment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.model.CardBean
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID

/**
 * Second step of adding a bank card: shows the bank and the masked number; the six-digit
 * verification code confirms the card, which goes back to the wallet as bound.
 */
class PaymentBankCardVerifyCodeUI(context: Context) : BaseUI(context) {

    private var tv_card_name: TextView? = null
    private var tv_card_code: TextView? = null
    private var et_verify_code: EditText? = null
    private var cardBean: CardBean? = null

    override fun getID(): String = ID.PAYMENT_BANK_CARD_VERIFY_CODE

    override fun init() {
        middle = View.inflate(context, R.layout.ui_payment_bank_card_verify_code, null) as ViewGroup
        tv_card_name = middle?.findViewById(R.id.tv_payment_bank_card_name)
        tv_card_code = middle?.findViewById(R.id.tv_payment_bank_card_code)
        et_verify_code = middle?.findViewById(R.id.et_payment_verify_code)
        val btn_next: Button? = middle?.findViewById(R.id.btn_next)
        DiffUIFromCustomTypeUtil.updateBlueButtonDrawable(btn_next!!)
        setOnClickListener(btn_next)
    }

    override fun initData() {
        // Read again each time the screen is shown; with no bundle or key the card is null, and
        // the next button then does nothing.
        cardBean = bundle?.getSerializable(PublicConstant.BUNDLE_CARD_BEAN) as CardBean?
        tv_card_name?.text = cardBean?.cardName
        // cardName and cardCode come from the bean that AppUtil built from the typed number in the
        // previous step.
        tv_card_code?.text = ToolUtil.bankCardReplaceWithStar(cardBean?.cardCode)
        et_verify_code?.setText("")
    }

    override fun onClick(v: View) {
        if (v.id != R.id.btn_next || cardBean == null) {
            return
        }
        // 123456 passes, while 12345 or 12 3456 fail. A missing field gives the text "null", which
        // fails the same way.
        if (!et_verify_code?.text.toString().matches(Regex("\\d{6}"))) {
            ViewUtil.showToast(context, R.string.s_verify_code_wrong)
            return
        }
        // A bound card: PaymentUI adds it to its list and stores the list.
        cardBean!!.isShowAdd = false
        val bundle = Bundle()
        bundle.putSerializable(PublicConstant.BUNDLE_CARD_BEAN, cardBean)
        UIManager.changeUI(PaymentUI::class.java, bundle, false)
    }

    override fun goBack() {
        UIManager.changeUI(PaymentBankCardAddNumberUI::class.java, null, false)
    }
}
