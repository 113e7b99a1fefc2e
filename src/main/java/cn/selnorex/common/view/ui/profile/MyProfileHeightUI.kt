/*
 * Lets the user pick a height on a wheel filled from one of two prebuilt lists, chosen by the
 * `unit` field (0 metric, 1 imperial). The height always passes between methods in centimetres:
 * showHeight turns a cm value into a wheel index, and selectedHeight turns the index back into cm.
 * A unit tap reads the height before flipping `unit`, then refills the wheel. From the drawer,
 * Next saves to the server and waits for goServerResult before updating the watch and leaving. In
 * registration, Next only stores the values in userInfo and goes on.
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
 * Profile step 4: the height on a wheel, in centimetres or in feet.inches (unit 1). The height
 * is kept in centimetres; the unit chosen here is stored when the step is left.
 */
class MyProfileHeightUI(context: Context) : MyProfileBaseUI(context) {

    private var wv_height: Wheel3DView? = null
    private var tv_unit_metric: TextView? = null
    private var tv_unit_imperial: TextView? = null
    /**
     * There are 151 entries for 100 to 250 cm, and index i stands for 100 + i cm.
     */
    private val metricList = (MIN_CM..MAX_CM).map { it.toString() }
    /**
     * distinct drops repeated converted values from neighbouring centimetres. This means an index
     * here no longer equals a cm offset, so selectedHeight converts the entry back with
     * heightInchToMetric.
     */
    private val imperialList = (MIN_CM..MAX_CM).map { ToolUtil.heightMetricToInch(it.toDouble()) }.distinct()
    /**
     * 0 means centimetres and 1 means the imperial list. Any stored unit other than 1 is treated
     * as 0 by initData.
     */
    private var unit = 0

    companion object {
        private var TAG = "MyProfileHeightUI"
        private const val MIN_CM = 100
        private const val MAX_CM = 250
        private const val DEFAULT_CM = 170.0
    }

    override fun getID(): String? = ID.SET_PROFILE_HEIGHT

    override fun init() {
        middle = View.inflate(context, R.layout.ui_my_profile_height, null) as ViewGroup
        btn_next = middle?.findViewById(R.id.btn_next) as Button
        pll_profile_top_icon = middle?.findViewById(R.id.pll_profile_top_icon) as ProfileLinearLayout
        wv_height = middle?.findViewById(R.id.wv_profile_height)
        tv_unit_metric = middle?.findViewById(R.id.tv_profile_unit_metric)
        tv_unit_imperial = middle?.findViewById(R.id.tv_profile_unit_imperial)
        setOnClickListener(btn_next, tv_unit_metric, tv_unit_imperial)
    }

    override fun initData() {
        showProfileType = PublicConstant.TYPE_MY_PROFILE_HEIGHT
        super.initData()
        bundle?.let { pll_profile_top_icon.isAlreadyClick(it, userInfo?.selectPos ?: 0, showProfileType) }
        resetProfileWheelColor(showProfileType, wv_height)
        unit = if (userInfo?.unit == 1) 1 else 0
        // A missing, zero or negative height starts the wheel at 170 cm.
        showHeight(userInfo?.height?.takeIf { it > 0 } ?: DEFAULT_CM)
    }

    /** Fills the wheel in the current unit and selects the given height (cm). */
    private fun showHeight(cm: Double) {
        tv_unit_metric?.isSelected = unit == 0
        tv_unit_imperial?.isSelected = unit == 1
        if (unit == 1) {
            wv_height?.setEntries(*imperialList.toTypedArray())
            // If the converted value is not in the list, indexOf gives -1 and the wheel falls back
            // to the first entry.
            wv_height?.setCurrentIndex(Math.max(0, imperialList.indexOf(ToolUtil.heightMetricToInch(cm))))
        } else {
            wv_height?.setEntries(*metricList.toTypedArray())
            // The height is rounded, then clamped to 100..250. For example, 172.6 cm becomes index
            // 73, and 90 cm becomes index 0.
            wv_height?.setCurrentIndex(Math.round(cm).toInt().coerceIn(MIN_CM, MAX_CM) - MIN_CM)
        }
    }

    /** The wheel's height in centimetres. */
    private fun selectedHeight(): Double {
        val index = wv_height?.getCurrentIndex() ?: 0
        // In metric, index 73 gives 173.0 cm. In imperial, the entry is converted back, so it need
        // not match the cm value it came from.
        return if (unit == 1) ToolUtil.heightInchToMetric(imperialList[index]) else (MIN_CM + index).toDouble()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_profile_unit_metric, R.id.tv_profile_unit_imperial -> {
                // The current height is read before `unit` changes, because selectedHeight reads
                // the index in the unit that is showing.
                val cm = selectedHeight()
                unit = if (v.id == R.id.tv_profile_unit_imperial) 1 else 0
                showHeight(cm)
            }
            R.id.btn_next -> {
                val height = selectedHeight()
                if (isDrawerOpen) {
                    if (userInfo != null && ToolUtil.showNetResult(context)) {
                        userInfo?.height = height
                        userInfo?.unit = unit
                        saveUserInfoToServer(userInfo)
                    }
                    // The return keeps the step from being left before the server answers;
                    // goServerResult does the leaving.
                    return
                }
                userInfo?.height = height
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
