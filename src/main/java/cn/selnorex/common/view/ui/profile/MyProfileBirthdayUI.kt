/*
 * Fills three wheels with the years from 1900 to the current year, months 1 to 12 and days 1 to
 * 31, and maps each index back by adding the first value (year = 1900 + index, month or day = 1 +
 * index). initData puts the stored birthday on the wheels, with a fallback for each part. The next
 * button builds the date, caps the day at the month's length and rejects dates after now. From the
 * drawer the date is saved only after a network check, and the screen moves on once the server
 * confirms the edit, which also pushes the info to the watch. In registration the date is set on
 * userInfo and the screen moves on at once.
 */
package cn.selnorex.common.view.ui.profile

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import java.util.Calendar

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.widget.ProfileLinearLayout
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.util.LogUtil

import com.cncoderx.wheelview.Wheel3DView

/**
 * Profile step 3: the birthday on year, month and day wheels. In registration the date goes into
 * the user info; from the drawer it is saved to the server and the watch.
 */
class MyProfileBirthdayUI(context: Context) : MyProfileBaseUI(context) {

    private var wv_year: Wheel3DView? = null
    private var wv_month: Wheel3DView? = null
    private var wv_day: Wheel3DView? = null
    /**
     * Filled in init; each year sits at index year minus FIRST_YEAR, so 1990 is at index 90.
     */
    private val years = mutableListOf<String>()
    private val months = (1..12).map { it.toString() }
    private val days = (1..31).map { it.toString() }

    companion object {
        private var TAG = "MyProfileBirthdayUI"
        private const val FIRST_YEAR = 1900
        private const val DEFAULT_YEAR = 1990
    }

    override fun getID(): String? = ID.SET_PROFILE_BIRTH

    override fun init() {
        middle = View.inflate(context, R.layout.ui_my_profile_birthday, null) as ViewGroup
        btn_next = middle?.findViewById(R.id.btn_next) as Button
        pll_profile_top_icon = middle?.findViewById(R.id.pll_profile_top_icon) as ProfileLinearLayout
        wv_year = middle?.findViewById(R.id.wv_profile_birth_year)
        wv_month = middle?.findViewById(R.id.wv_profile_birth_month)
        wv_day = middle?.findViewById(R.id.wv_profile_birth_day)
        // The range includes the current year, so a birthday in the current year can be chosen.
        for (year in FIRST_YEAR..Calendar.getInstance().get(Calendar.YEAR)) {
            years.add(year.toString())
        }
        wv_year?.setEntries(*years.toTypedArray())
        wv_month?.setEntries(*months.toTypedArray())
        wv_day?.setEntries(*days.toTypedArray())
        setOnClickListener(btn_next)
    }

    override fun initData() {
        showProfileType = PublicConstant.TYPE_MY_PROFILE_BIRTHDAY
        super.initData()
        // The top icon row is updated only when the screen was opened with a bundle.
        bundle?.let { pll_profile_top_icon.isAlreadyClick(it, userInfo?.selectPos ?: 0, showProfileType) }
        resetProfileWheelColor(showProfileType, wv_year, wv_month, wv_day)
        // An unset birthday starts the wheels on 1 January 1990.
        val year = userInfo?.birthdayYear?.takeIf { it >= FIRST_YEAR } ?: DEFAULT_YEAR
        // A missing year, or one before 1900, shows 1990 at index 90.
        wv_year?.setCurrentIndex(year - FIRST_YEAR)
        // A missing month or day, or one outside 1..12 or 1..31, starts at index 0, which is 1.
        wv_month?.setCurrentIndex((userInfo?.birthdayMonth?.takeIf { it in 1..12 } ?: 1) - 1)
        wv_day?.setCurrentIndex((userInfo?.birthdayDay?.takeIf { it in 1..31 } ?: 1) - 1)
    }

    override fun onClick(v: View) {
        if (v.id != R.id.btn_next) {
            return
        }
        val year = FIRST_YEAR + (wv_year?.getCurrentIndex() ?: 0)
        val month = 1 + (wv_month?.getCurrentIndex() ?: 0)
        val calendar = Calendar.getInstance()
        // Calendar months count from 0, hence month - 1; setting day 1 first lets getActualMaximum
        // give the chosen month's length.
        calendar.set(year, month - 1, 1)
        // A day past the month's end (31 April) becomes its last day.
        val day = Math.min(1 + (wv_day?.getCurrentIndex() ?: 0), calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        // February of a non-leap year with day 30 on the wheel gives min(30, 28) = 28.
        calendar.set(Calendar.DAY_OF_MONTH, day)
        // The built date keeps the current time of day, so today passes and only later days are
        // rejected.
        if (calendar.after(Calendar.getInstance())) {
            ViewUtil.showToast(context, R.string.s_birthday_after_today)
            return
        }
        // Values are written only when userInfo exists and the network check passes; in drawer
        // mode the screen stays until goServerResult sees success.
        if (isDrawerOpen) {
            if (userInfo != null && ToolUtil.showNetResult(context)) {
                userInfo?.birthdayYear = year
                userInfo?.birthdayMonth = month
                userInfo?.birthdayDay = day
                saveUserInfoToServer(userInfo)
            }
            return
        }
        // Registration only sets the values on userInfo without saving them, then moves to the
        // next step.
        userInfo?.birthdayYear = year
        userInfo?.birthdayMonth = month
        userInfo?.birthdayDay = day
        goNext0rBack(true)
    }

    override fun goServerResult(requestType: PVServerCallback.RequestType, isSuccess: Boolean) {
        LogUtil.i(TAG, "编辑用户信息--isSuccess: $isSuccess")
        // Any other request type, or a failed edit, leaves the screen as it is.
        if (requestType == PVServerCallback.RequestType.ACCOUNT_EDIT && isSuccess) {
            updateUserInfoToWatch()
            goNext0rBack(true)
        }
    }

    override fun onResume() {
        super.onResume()
        // Drawer mode hides the step icons and labels the button OK instead of Next.
        pll_profile_top_icon.visibility = if (isDrawerOpen) View.GONE else View.VISIBLE
        btn_next.text = context.getString(if (isDrawerOpen) R.string.s_ok else R.string.s_next)
    }
}
