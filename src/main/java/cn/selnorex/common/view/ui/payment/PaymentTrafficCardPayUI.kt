/*
 * Shows the traffic card passed under BUNDLE_TRAFFIC_CARD_BEAN, with its background and name
 * resources, above a group of amount buttons. Pay goes ahead only once an amount is checked. The
 * card's isShowAdd is then cleared, the card is saved through AppUtil.saveTrafficBean, and it is
 * handed to PaymentUI under the same key. Back returns to PaymentUI without data.
 */
package cn.selnorex.common.view.ui.payment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.model.CardBean
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID

/**
 * Opens a traffic card (Beijing or Shenzhen) on the watch: the user picks the first top-up amount
 * and pays; the card is stored as bound in its city's slot and the wallet shows it.
 */
class PaymentTrafficCardPayUI(context: Context) : BaseUI(context) {

    private var iv_card_bg: ImageView? = null
    private var tv_card_name: TextView? = null
    private var rg_amount: RadioGroup? = null
    private var cardBean: CardBean? = null

    override fun getID(): String = ID.PAYMENT_TRAFFIC_CARD_ADD

    override fun init() {
        middle = View.inflate(context, R.layout.ui_payment_traffic_card_pay, null) as ViewGroup
        iv_card_bg = middle?.findViewById(R.id.iv_payment_card_bg)
        tv_card_name = middle?.findViewById(R.id.tv_payment_bank_card_name)
        rg_amount = middle?.findViewById(R.id.rg_payment_amount)
        val btn_pay: Button? = middle?.findViewById(R.id.btn_payment_pay)
        DiffUIFromCustomTypeUtil.updateBlueButtonDrawable(btn_pay!!)
        setOnClickListener(btn_pay)
    }

    override fun initData() {
        cardBean = bundle?.getSerializable(PublicConstant.BUNDLE_TRAFFIC_CARD_BEAN) as CardBean?
        val bean = cardBean ?: return
        // A resource id of 0 or less counts as none; the view then keeps whatever it showed
        // before.
        if (bean.cardBgId > 0) iv_card_bg?.setImageResource(bean.cardBgId)
        if (bean.cardNameId > 0) tv_card_name?.setText(bean.cardNameId)
    }

    override fun onClick(v: View) {
        if (v.id != R.id.btn_payment_pay || cardBean == null) {
            return
        }
        // RadioGroup reports -1 when no button is checked, so the user must pick an amount first.
        if (rg_amount?.checkedRadioButtonId == -1) {
            ViewUtil.showToast(context, R.string.s_select_amount)
            return
        }
        val bean = cardBean!!
        // Cleared before saving, so the stored copy is already in its bound form.
        bean.isShowAdd = false
        AppUtil.saveTrafficBean(bean)
        val bundle = Bundle()
        bundle.putSerializable(PublicConstant.BUNDLE_TRAFFIC_CARD_BEAN, bean)
        UIManager.changeUI(PaymentUI::class.java, bundle, false)
    }

    override fun goBack() {
        UIManager.changeUI(PaymentUI::class.java, null, false)
    }
}
