/*
 * Inflates the card-number form and, on the next button, checks the typed number three times in
 * order: its form, that it is not already stored, and that AppUtil knows its bank. Each failed
 * check shows its own toast and keeps the user here. A number passing all three goes to
 * PaymentBankCardVerifyCodeUI with the CardBean that AppUtil built, under BUNDLE_CARD_BEAN.
 * initData empties the field each time the screen is shown, and back returns to PaymentUI without
 * data.
 */
package cn.selnorex.common.view.ui.payment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID

/**
 * First step of adding a bank card: the user types the card number; a number of a known bank
 * that is not bound yet goes on to the verification step with its card.
 */
class PaymentBankCardAddNumberUI(context: Context) : BaseUI(context) {

    private var et_card_number: EditText? = null

    override fun getID(): String = ID.PAYMENT_BANK_CARD_ADD

    override fun init() {
        middle = View.inflate(context, R.layout.ui_payment_bank_card_add_number, null) as ViewGroup
        et_card_number = middle?.findViewById(R.id.et_payment_card_number)
        val btn_next: Button? = middle?.findViewById(R.id.btn_next)
        // The layout must contain btn_next; the !! throws if it does not.
        DiffUIFromCustomTypeUtil.updateBlueButtonDrawable(btn_next!!)
        setOnClickListener(btn_next)
    }

    override fun initData() {
        et_card_number?.setText("")
    }

    override fun onClick(v: View) {
        if (v.id != R.id.btn_next) {
            return
        }
        // Spaces are removed first, so a number typed in groups of four is checked as plain
        // digits.
        val cardNumber = et_card_number?.text.toString().replace(" ", "")
        // Bank card numbers have 16 to 19 digits.
        if (TextUtils.isEmpty(cardNumber) || !cardNumber.matches(Regex("\\d{16,19}"))) {
            ViewUtil.showToast(context, R.string.s_bank_card_number_wrong)
            return
        }
        // This runs before the bank lookup, so a card that is already stored reports as existing
        // even when its bank is known.
        if (AppUtil.isExistSameBankCard(cardNumber)) {
            ViewUtil.showToast(context, R.string.s_bank_card_exist)
            return
        }
        val cardBean = AppUtil.getBankCardByCode(cardNumber, context)
        if (cardBean == null) {
            ViewUtil.showToast(context, R.string.s_unknow_bank_card)
            return
        }
        val bundle = Bundle()
        bundle.putSerializable(PublicConstant.BUNDLE_CARD_BEAN, cardBean)
        UIManager.changeUI(PaymentBankCardVerifyCodeUI::class.java, bundle, false)
    }

    override fun goBack() {
        UIManager.changeUI(PaymentUI::class.java, null, false)
    }
}
