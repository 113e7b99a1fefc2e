/*
 * Lets the user pick a weight on a wheel of whole kilograms or whole pounds, chosen by the `unit`
 * field (0 or 1). The weight passes between methods in kilograms: showWeight turns a kg value into
 * a wheel index, and selectedWeight turns the index back into kg. A unit tap reads the weight in
 * the old unit, flips `unit`, and refills the wheel. From the drawer, Next saves to the server and
 * only goServerResult updates the watch and leaves. In registration, Next only stores the values
 * and goes on.
 */
package cn.selnorex.common.view.ui.profile

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.widget.ProfileLinearLayout
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.util.LogUtil

import com.cncoderx.wheelview.Wheel3DView

/**
 * Profile step 5: the weight on a wheel, in kilograms or in pounds (unit 1). The weight is kept in
 * kilograms; the unit chosen here is stored when the step is left.
 */
class MyProfileWeightUI(context: Context) : MyProfileBaseUI(context) {

    private var wv_weight: Wheel3DView? = null
    private var tv_unit_metric: TextView? = null
    private var tv_unit_imperial: TextView? = null
    /**
     * There are 241 entries for 10 to 250 kg, and index i stands for 10 + i kg.
     */
    private val metricList = (MIN_KG..MAX_KG).map { it.toString() }
    /**
     * Whole pounds from WEIGHT_LBS_MIN to 551, where index i stands for MIN_LB + i pounds.
     */
    private val imperialList = (MIN_LB..MAX_LB).map { it.toString() }
    /**
     * 0 means kilograms and 1 means pounds. Any stored unit other than 1 is treated as 0 by
     * initData.
     */
    private var unit = 0

    companion object {
        private var TAG = "MyProfileWeightUI"
        private const val MIN_KG = 10
        private const val MAX_KG = 250
        private val MIN_LB = PublicConstant.WEIGHT_LBS_MIN.toInt()
        private const val MAX_LB = 551
        private const val DEFAULT_KG = 60f
    }

    override fun getID(): String? = ID.SET_PROFILE_WEIGHT

    override fun init() {
        middle = View.inflate(context, R.layout.ui_my_profile_weight, null) as ViewGroup
        btn_next = middle?.findViewById(R.id.btn_next) as Button
        pll_profile_top_icon = middle?.findViewById(R.id.pll_profile_top_icon) as ProfileLinearLayout
        wv_weight = middle?.findViewById(R.id.wv_profile_weight)
        tv_unit_metric = middle?.findViewById(R.id.tv_profile_unit_metric)
        tv_unit_imperial = middle?.findViewById(R.id.tv_profile_unit_imperial)
        setOnClickListener(btn_next, tv_unit_metric, tv_unit_imperial)
    }

    override fun initData() {
        showProfileType = PublicConstant.TYPE_MY_PROFILE_WEIGHT
        super.initData()
        bundle?.let { pll_profile_top_icon.isAlreadyClick(it, userInfo?.selectPos ?: 0, showProfileType) }
        resetProfileWheelColor(showProfileType, wv_weight)
        unit = if (userInfo?.unit == 1) 1 else 0
        // A missing, zero or negative weight starts the wheel at 60 kg.
        showWeight(userInfo?.weight?.takeIf { it > 0 } ?: DEFAULT_KG)
    }

    /** Fills the wheel in the current unit and selects the given weight (kg). */
    private fun showWeight(kg: Float) {
        tv_unit_metric?.isSelected = unit == 0
        tv_unit_imperial?.isSelected = unit == 1
        if (unit == 1) {
            wv_weight?.setEntries(*imperialList.toTypedArray())
            // The kilograms are converted with weightMetricToInch, rounded to a whole number and
            // clamped to MIN_LB..MAX_LB, so an out-of-range result lands on the first or last
            // entry.
            wv_weight?.setCurrentIndex(Math.round(ToolUtil.weightMetricToInch(kg)).coerceIn(MIN_LB, MAX_LB) - MIN_LB)
        } else {
            wv_weight?.setEntries(*metricList.toTypedArray())
            // The weight is rounded, then clamped to 10..250. For example, 60.4 kg becomes index
            // 50, and 5 kg becomes index 0.
            wv_weight?.setCurrentIndex(Math.round(kg).coerceIn(MIN_KG, MAX_KG) - MIN_KG)
        }
    }

    /** The wheel's weight in kilograms. */
    private fun selectedWeight(): Float {
        val index = wv_weight?.getCurrentIndex() ?: 0
        // In metric, index 50 gives 60 kg. In pounds, MIN_LB + index is converted back, so
        // switching units can shift the value slightly.
        return if (unit == 1) ToolUtil.weightInchToMetric((MIN_LB + index).toFloat(), true) else (MIN_KG + index).toFloat()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_profile_unit_metric, R.id.tv_profile_unit_imperial -> {
                // The weight is read before `unit` changes, because selectedWeight reads the index
                // in the unit that is showing.
                val kg = selectedWeight()
                unit = if (v.id == R.id.tv_profile_unit_imperial) 1 else 0
                showWeight(kg)
            }
            R.id.btn_next -> {
                val weight = selectedWeight()
                if (isDrawerOpen) {
                    if (userInfo != null && ToolUtil.showNetResult(context)) {
                        userInfo?.weight = weight
                        userInfo?.unit = unit
                        saveUserInfoToServer(userInfo)
                    }
                    // The return keeps the step from being left before the server answers;
                    // goServerResult does the leaving.
                    return
                }
                userInfo?.weight = weight
                userInfo?.unit = unit
                // In registration nothing is sent yet; the values ride in userInfo to the later
                // steps.
                goNext0rBack(true)
            }
        }
    }

    override fun goServerResult(requestType: PVServerCallback.RequestType, isSuccess: Boolean) {
        LogUtil.i(TAG, "编辑用户信息--isSuccess: $isSuccess")
        // Failures and other request types keep the user on this screen.
        if (requestType == PVServerCallback.RequestType.ACCOUNT_EDIT && isSuccess) {
            updateUserInfoToWatch()
            goNext0rBack(true)
        }
    }

    override fun onResume() {
        super.onResume()
        // From the drawer the step header is hidden and the button reads OK instead of Next.
        pll_profile_top_icon.visibility = if (isDrawerOpen) View.GONE else View.VISIBLE
        btn_next.text = context.getString(if (isDrawerOpen) R.string.s_ok else R.string.s_next)
    }
}
