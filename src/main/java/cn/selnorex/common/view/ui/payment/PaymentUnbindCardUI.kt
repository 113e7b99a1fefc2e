/*
 * Serves both kinds of card. BUNDLE_IS_TRAFFIC_TYPE decides which bundle key the card is read
 * from, which AppUtil list it is removed from, and which key returns it to PaymentUI. The red
 * unbind button only opens a confirmation dialog; unbind runs from its OK callback. After removal
 * the bean's isShowAdd is set to true and the bean goes to PaymentUI. Back returns to PaymentUI
 * without data.
 */
package cn.selnorex.common.view.ui.payment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.model.CardBean
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID

/**
 * Shows a bound bank or traffic card and unbinds it after a confirmation: the card leaves the
 * stored cards and goes back to the wallet marked as not bound.
 */
class PaymentUnbindCardUI(context: Context) : BaseUI(context) {

    private var iv_card_bg: ImageView? = null
    private var tv_card_name: TextView? = null
    private var tv_card_code: TextView? = null
    private var cardBean: CardBean? = null
    /**
     * Set in initData and read again in unbind, so the card is removed from the same kind of store
     * it was read for.
     */
    private var isTraffic = false

    override fun getID(): String = ID.PAYMENT_UNBIND_CARD

    override fun init() {
        middle = View.inflate(context, R.layout.ui_payment_unbind_card, null) as ViewGroup
        iv_card_bg = middle?.findViewById(R.id.iv_payment_card_bg)
        tv_card_name = middle?.findViewById(R.id.tv_payment_bank_card_name)
        tv_card_code = middle?.findViewById(R.id.tv_payment_bank_card_code)
        val btn_unbind: Button? = middle?.findViewById(R.id.btn_payment_unbind)
        DiffUIFromCustomTypeUtil.updateRedButtonDrawable(btn_unbind!!)
        setOnClickListener(btn_unbind)
    }

    override fun initData() {
        // A missing bundle or flag counts as a bank card.
        isTraffic = bundle?.getBoolean(PublicConstant.BUNDLE_IS_TRAFFIC_TYPE) ?: false
        cardBean = bundle?.getSerializable(if (isTraffic) PublicConstant.BUNDLE_TRAFFIC_CARD_BEAN
                else PublicConstant.BUNDLE_CARD_BEAN) as CardBean?
        val bean = cardBean ?: return
        if (bean.cardBgId > 0) {
            iv_card_bg?.setImageResource(bean.cardBgId)
        }
        // A positive name resource id is used first, and the plain cardName otherwise.
        if (bean.cardNameId > 0) tv_card_name?.setText(bean.cardNameId) else tv_card_name?.text = bean.cardName
        // If the starring helper returns null, the raw cardCode is shown instead.
        tv_card_code?.text = ToolUtil.bankCardReplaceWithStar(bean.cardCode) ?: bean.cardCode
    }

    override fun onClick(v: View) {
        if (v.id != R.id.btn_payment_unbind || cardBean == null) {
            return
        }
        // The dialog needs an Activity, and this cast throws if the context is not one.
        DialogUtil.showChooseGrayGoogleDialog(context as Activity, R.string.s_unbind_card, R.string.s_unbind_card_tip,
                object : DialogUtil.DialogOkCallBack {
                    override fun onClickOK() {
                        unbind()
                    }
                })
    }

    private fun unbind() {
        // Checks the card again because unbind runs later, from the dialog's OK.
        val bean = cardBean ?: return
        if (isTraffic) AppUtil.removeTrafficCard(bean) else AppUtil.removeBankCard(bean)
        // Set after removal and sent along, so PaymentUI receives the card marked as no longer
        // bound.
        bean.isShowAdd = true
        val bundle = Bundle()
        bundle.putSerializable(if (isTraffic) PublicConstant.BUNDLE_TRAFFIC_CARD_BEAN else PublicConstant.BUNDLE_CARD_BEAN, bean)
        UIManager.changeUI(PaymentUI::class.java, bundle, false)
    }

    override fun goBack() {
        UIManager.changeUI(PaymentUI::class.java, null, false)
    }
}
