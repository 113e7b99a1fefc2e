/*
 * Shows the payment screen, where two tab buttons switch a single RecyclerView between a bank-card
 * adapter and a traffic-card adapter. initData builds both lists. The traffic list starts as two
 * fixed entries, which saved preference entries or a card returned in the bundle then replace by
 * indexType. The bank list is rebuilt from preferences, a card returned from the bind or unbind
 * screens is added or removed, and the list is written back. Tapping a card stores it in the
 * bundle and moves to the unbind or traffic-pay screen, while a wheel dialog picks the default
 * bank card shown in the change text. When the watch is connected, a bank-count request is sent
 * over Bluetooth, and its result is only logged.
 */
package cn.selnorex.common.view.ui.payment

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import cn.selnorex.bluetooth.BluetoothVar
import cn.selnorex.bluetooth.util.ParseUtil
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.listener.OnRecyclerItemClickListener
import cn.selnorex.common.model.CardBean
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.adapter.BankCardRecyclerAdapter
import cn.selnorex.common.view.ui.adapter.TrafficCardRecyclerAdapter
import cn.selnorex.common.view.ui.dialog.WheelCustomDialog
import cn.selnorex.presenter.implement.PBluetooth
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.util.LogUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class PaymentUI(context: Context) : BaseUI(context) {
    companion object {
        private var TAG = "PaymentUI"
    }

    private var rv_payment: RecyclerView? = null
    private var btn_bank_card: Button? = null
    private var btn_traffic_card: Button? = null
    private var btn_payment_add_bank_card: Button? = null
    private var tv_payment_card_tip: TextView? = null
    private var tv_payment_change: TextView? = null
    private var v_payment: View? = null

    private var bankCardAdapter: BankCardRecyclerAdapter? = null
    private var trafficCardAdapter: TrafficCardRecyclerAdapter? = null

    /**
     * False means the bank tab is selected; initButtonAndTextView and showRecyclerList both branch
     * on it.
     */
    private var isTrafficCardType: Boolean = false
    /**
     * Card handed back by the bind or unbind screens, applied to the bank list by initAdapter; it
     * is set to null after leaving this screen so the same card is not applied twice.
     */
    private var cardBean: CardBean? = null

    /**
     * 交通卡信息.
     */
    private var trafficCardBean: CardBean? = null

    /**
     * 选择的银行卡索引.
     */
    private var selectBankCardPos: Int = 0

    /**
     * 银行卡列表.
     */
    private var bankCardBeanList: MutableList<CardBean> = arrayListOf()

    /**
     * 交通卡列表.
     */
    private var trafficCardBeanList: MutableList<CardBean> = arrayListOf()

    override fun init() {
        initView()
    }

    private fun initView() {
        // The inflated layout is assigned to middle, and every findViewById call that follows
        // reads from it.
        middle = View.inflate(context, R.layout.ui_payment, null) as ViewGroup
        rv_payment = ViewUtil.setRecyclerView(context, middle?.findViewById(R.id.rv_payment) as RecyclerView)
        btn_bank_card = middle?.findViewById(R.id.btn_bank_card) as Button?
        btn_traffic_card = middle?.findViewById(R.id.btn_traffic_card) as Button?
        btn_payment_add_bank_card = middle?.findViewById(R.id.btn_payment_add_bank_card) as Button?
        tv_payment_card_tip = middle?.findViewById(R.id.tv_payment_card_tip) as TextView?
        tv_payment_change = middle?.findViewById(R.id.tv_payment_change) as TextView?
        v_payment = middle?.findViewById(R.id.v_payment)
        // This is only the starting state, because initButtonAndTextView sets the tip's visibility
        // again from the selected tab and the bank card count.
        if (AppUtil.isSupportNFC()) {
            tv_payment_card_tip?.visibility = View.GONE
        }
        setOnClickListener(btn_bank_card, btn_traffic_card, btn_payment_add_bank_card, tv_payment_change)
    }

    private fun initList() {
        // The guard stops repeated initData calls from appending the fixed entries again; their
        // positions 0 and 1 are the slots that indexType later replaces, so a saved card with
        // indexType 1 overwrites the second entry.
        if (trafficCardBeanList.size == 0) {
            trafficCardBeanList.add(CardBean(R.string.s_beijing_tong, R.mipmap.traffic_card_beijingtong2, R.mipmap.beijingtong, true))
            trafficCardBeanList.add(CardBean(R.string.s_shenzhen_tong, R.mipmap.traffic_card_shenzhentong2, R.mipmap.shenzhentong, true))
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_bank_card, R.id.btn_traffic_card -> {
                // Any id other than the bank button, which here can only be the traffic button,
                // selects the traffic tab.
                isTrafficCardType = !(v.id == R.id.btn_bank_card)
                initButtonAndTextView()
                showRecyclerList()
            }
            R.id.btn_payment_add_bank_card -> {
                UIManager.changeUI(PaymentBankCardAddNumberUI::class.java)
                // Cleared so initAdapter does not add or remove an earlier returned card again
                // when this screen is set up next.
                this.cardBean = null
            }
            R.id.tv_payment_change -> {
                if (bankCardBeanList.isNotEmpty()) {
                    val bankList: MutableList<String> = arrayListOf()
                    for (bean in bankCardBeanList) {
                        // Each label is the resource name when cardNameId is positive, otherwise
                        // cardName, followed by the code with asterisks removed; for example, a
                        // code of "****1234" gives "Name (1234) ".
                        bankList.add((if (bean.cardNameId > 0) context.getString(bean.cardNameId) else bean.cardName) + " (" + bean.cardCode
                                ?.replace("\\*".toRegex(), "") + ") ")
                    }
                    DialogUtil.showWheelCustomDialog(context as Activity, null, 0, bankList, selectBankCardPos, null, 0,
                            object : WheelCustomDialog.OnWheelDialogStatusClickListener {
                                // Starts at the current selection, so pressing OK without
                                // scrolling keeps the same card.
                                private var selectBankCardTempPos: Int = selectBankCardPos

                                override fun onOkWheelStatusClick() {
                                    // The choice is committed only on OK, and any other way of
                                    // closing the dialog leaves selectBankCardPos unchanged.
                                    selectBankCardPos = selectBankCardTempPos
                                    updateDefaultView()
                                }

                                // The index is found by matching the label text, so when two cards
                                // produce the same label the first one wins.
                                override fun endSelect(view: View, i: Int, text: String) {
                                    LogUtil.i(TAG, "id: $i")
                                    for (j: Int in 0 until bankList.size) {
                                        if (text == bankList[j]) {
                                            selectBankCardTempPos = j
                                            break
                                        }
                                    }
                                }
                            })
                }
            }
        }
    }

    override fun initData() {
        initList()
        if (bundle != null) {
            // 从银行卡绑定或从解绑界面返回的数据.
            if (UIManager.lastUI == PaymentBankCardVerifyCodeUI::class.java.simpleName
                    || UIManager.lastUI == PaymentUnbindCardUI::class.java.simpleName) {
                // The unbind screen hands back only the traffic card when it unbinds one.
                this.cardBean = bundle?.getSerializable(PublicConstant.BUNDLE_CARD_BEAN) as CardBean?
            } else {
                // Coming from any other screen, a card in the bundle is ignored so it cannot be
                // added to the bank list.
                this.cardBean = null
            }
            this.trafficCardBean = bundle?.getSerializable(PublicConstant.BUNDLE_TRAFFIC_CARD_BEAN) as CardBean?
            if (this.trafficCardBean != null) {
                // indexType holds the row position set by showUnbindUI; it must be 0 or 1 because
                // initList guarantees only two entries.
                val indexType: Int = this.trafficCardBean!!.indexType
                trafficCardBeanList[indexType] = this.trafficCardBean!!
            }
        }
        // Reset so updateDefaultView indexes a valid card whenever the freshly loaded list is not
        // empty.
        selectBankCardPos = 0
        // Without NFC support neither list is loaded from preferences, so the bank list keeps its
        // current contents and the traffic list keeps only the fixed or bundle entries.
        if (AppUtil.isSupportNFC()) {
            loadBankCardList()
            loadTrafficCardList()
        }
        initAdapter()
        initButtonAndTextView()
    }

    /**
     * 加载绑定的银行卡信息.
     */
    private fun loadBankCardList() {
        // The list is rebuilt from preferences on every load; initAdapter stores a card that
        // comes back from the add or unbind screens.
        bankCardBeanList = arrayListOf()
        // Stored as a JSON array of CardBean, which is parsed below.
        val bankInfo: String? = pvSpCall.getSPValue(PublicConstant.BANK_INFOS, 1) as String?
        if (!TextUtils.isEmpty(bankInfo)) {
            val cardInfos: MutableList<CardBean> = Gson().fromJson(bankInfo, object : TypeToken<MutableList<CardBean>>() {}.type)
            this.bankCardBeanList.addAll(cardInfos)
        }
        // Sent only while the watch is connected, and the reply arrives in onBluetoothSuccess.
        if (ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)) {
            PBluetooth.getNBBankCount(pvBluetoothCallback)
        }
    }

    /**
     * 加载绑定的交通卡信息.
     */
    private fun loadTrafficCardList() {
        // Every slot is first marked as addable, and the saved cards below then replace their
        // slots with isShowAdd false, so a slot with nothing saved shows the add state.
        if (this.trafficCardBeanList.size > 0) {
            for (bean in this.trafficCardBeanList) {
                bean.isShowAdd = true
            }
        }
        var trafficInfo: String? = pvSpCall.getSPValue(PublicConstant.BEIJING_TRAFFIC_INFO, 1) as String?
        if (!TextUtils.isEmpty(trafficInfo)) {
            val bean: CardBean? = Gson().fromJson(trafficInfo, CardBean::class.java)
            bean!!.isShowAdd = false
            val indexType: Int = bean.indexType
            // The saved indexType chooses which of the two slots this card replaces.
            this.trafficCardBeanList[indexType] = bean
        }
        trafficInfo = pvSpCall.getSPValue(PublicConstant.SHENZHEN_TRAFFIC_INFO, 1) as String?
        if (!TextUtils.isEmpty(trafficInfo)) {
            val bean: CardBean? = Gson().fromJson(trafficInfo, CardBean::class.java)
            bean!!.isShowAdd = false
            val indexType: Int = bean.indexType
            this.trafficCardBeanList[indexType] = bean
        }
    }

    private fun initAdapter() {
        if (this.cardBean != null) {
            // A returned card with isShowAdd set was unbound, so it is removed by CardBean
            // equality; otherwise it was just bound and is appended.
            if (this.cardBean!!.isShowAdd) {
                bankCardBeanList.remove(this.cardBean!!)
            } else {
                bankCardBeanList.add(this.cardBean!!)
            }
            // Written back so the next loadBankCardList reads the updated list.
            pvSpCall.setSPValue(PublicConstant.BANK_INFOS, Gson().toJson(bankCardBeanList))
        }
        LogUtil.i(TAG, "bankCardBeanList: " + bankCardBeanList.size)
        // Adapters and their click listeners are created only once, and later calls just pass them
        // the current lists.
        if (bankCardAdapter == null) {
            this.bankCardAdapter = BankCardRecyclerAdapter()
            bankCardAdapter!!.setOnRecyclerViewItemClickListener(object : OnRecyclerItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    if (bankCardBeanList.size > position) {
                        // A bank card always opens the unbind screen, with its row position stored
                        // as indexType.
                        showUnbindUI(bankCardBeanList[position], true, position, false)
                    }
                }
            })
        }
        if (trafficCardAdapter == null) {
            this.trafficCardAdapter = TrafficCardRecyclerAdapter()
            trafficCardAdapter!!.setOnRecyclerViewItemClickListener(object : OnRecyclerItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // The view tag must be an Int, and a negative tag makes the tap do nothing.
                    val tag = view.tag as Int
                    if (tag >= 0) {
                        if (trafficCardBeanList.size > position) {
                            val bean = trafficCardBeanList[position]
                            // A bound card (isShowAdd false) opens the unbind screen, and an
                            // unbound slot opens the traffic-card pay screen.
                            showUnbindUI(bean, !bean.isShowAdd, position, true)
                        }
                    }
                }
            })
        }
        trafficCardAdapter!!.addDatas(trafficCardBeanList)
        bankCardAdapter!!.addDatas(bankCardBeanList)
        // Attaches whichever adapter matches the currently selected tab.
        showRecyclerList()
    }

    /**
     * @param isChangeUnbind 为true跳转解绑界面, false跳转交通卡支付界面
     */
    fun showUnbindUI(bean: CardBean?, isChangeUnbind: Boolean, position: Int, isTraffic: Boolean) {
        if (bean == null) {
            return
        }
        if (bundle == null) {
            bundle = Bundle()
        }
        // The row position is stored so that the returning screen's card goes back into the same
        // slot in initData.
        bean.indexType = position
        if (bundle != null) {
            // The key depends on the card type, matching the two keys that initData reads.
            bundle!!.putSerializable(if (isTraffic) PublicConstant.BUNDLE_TRAFFIC_CARD_BEAN else PublicConstant.BUNDLE_CARD_BEAN, bean)
        }
        bundle?.putBoolean(PublicConstant.BUNDLE_IS_TRAFFIC_TYPE, isTraffic)
        UIManager.changeUI(if (isChangeUnbind) PaymentUnbindCardUI::class.java else PaymentTrafficCardPayUI::class.java, bundle, false)
        cardBean = null
    }

    override fun goBack() {
        // The bank list is cleared before the exit prompt is shown.
        bankCardBeanList.clear()
        ViewUtil.showExitApp(context as Activity)
    }

    override fun getID(): String {
        return ID.PAYMENT
    }

    private fun initButtonAndTextView() {
        // The selected tab gets white text on the blue selector, and the other tab gets the light
        // colour on the blank image.
        btn_bank_card?.setTextColor(if (isTrafficCardType) context.resources.getColor(R.color.colorTextCustomLight) else Color.WHITE)
        btn_traffic_card?.setTextColor(if (isTrafficCardType) Color.WHITE else context.resources.getColor(R.color.colorTextCustomLight))
        btn_bank_card?.background = if (isTrafficCardType) context.resources.getDrawable(R.mipmap.setting_img_floor_blank) else context.resources.getDrawable(R.drawable.blue_button_selector)
        btn_traffic_card?.background = if (isTrafficCardType) context.resources.getDrawable(R.drawable.blue_button_selector) else context.resources.getDrawable(R.mipmap.setting_img_floor_blank)
        btn_payment_add_bank_card?.visibility = if (isTrafficCardType) View.GONE else View.VISIBLE
        tv_payment_card_tip?.setText(if (isTrafficCardType) R.string.s_traffic_card_tip else R.string.s_bank_card_desc)
        val size: Int = bankCardBeanList.size
        // The change link appears only on the bank tab with at least one card, and it is always
        // hidden when NFC is supported.
        tv_payment_change?.visibility = if (isTrafficCardType.not() && size > 0) View.VISIBLE else View.GONE
        if (AppUtil.isSupportNFC()) {
            tv_payment_change?.visibility = View.GONE
        }
        // The tip and v_payment show on the traffic tab or when there are no bank cards; on the
        // bank tab with two cards, both hide and the default-card text is refreshed.
        tv_payment_card_tip?.visibility = if (isTrafficCardType.not() && size > 0) View.GONE else View.VISIBLE
        v_payment?.visibility = if (isTrafficCardType.not() && size > 0) View.GONE else View.VISIBLE
        if (isTrafficCardType.not() && size > 0) {
            updateDefaultView()
        }
    }

    private fun showRecyclerList() {
        rv_payment?.adapter = (if (isTrafficCardType) trafficCardAdapter else bankCardAdapter)
    }

    private fun updateDefaultView() {
        // This requires selectBankCardPos to be below the list size; a code of "****5678" produces
        // the change text followed by "(5678) >".
        tv_payment_change?.text = context.getString(R.string.s_change_default_bank_card) +
                "(" + bankCardBeanList[selectBankCardPos].cardCode?.replace("\\*".toRegex(), "") + ")" + " >"
    }

    override fun onBluetoothSuccess(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        when (bluetoothCommandType) {
            PVBluetoothCallback.BluetoothCommandType.GET_NB_BANK_COUNT -> {
                // The reply is read from the BluetoothVar registered for deviceMac.
                val bluetoothVar: BluetoothVar? = PBluetooth.getBluetoothVarByMAC(deviceMac)
                if (bluetoothVar != null) {
                    LogUtil.i(TAG, "获取银行卡条数成功:" + ParseUtil.byteArrayToHexString(bluetoothVar.customResponseByteArray))
                    // The first response byte is read as the bank card count.
                    val count: Byte = bluetoothVar.customResponseByteArray[0]
                } else {
                    // A missing BluetoothVar is handled as a failure, which only writes a log
                    // line.
                    onBluetoothFail(bluetoothCommandType)
                }
            }
            else -> {}
        }
    }

    /**
     * A failure only writes a log line, and neither card list is changed.
     */
    override fun onBluetoothFail(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        when (bluetoothCommandType) {
            PVBluetoothCallback.BluetoothCommandType.GET_NB_BANK_COUNT -> {
                LogUtil.i(TAG, "获取银行卡条数失败")
            }
            else -> {}
        }
    }
}
