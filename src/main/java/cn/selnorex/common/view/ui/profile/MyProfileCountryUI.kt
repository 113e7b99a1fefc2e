/*
 * Shows a wheel of country names sorted by name and saves the chosen country's code as the last
 * profile step. `codes` and `names` are built together in initData, so a wheel index maps straight
 * to a code. The wheel listener keeps the label under the wheel in step with the centred name. The
 * next button writes the code into userInfo, may upload the avatar, and asks the server to save
 * the profile. Only a successful ACCOUNT_EDIT result then updates the watch and moves on.
 */
package cn.selnorex.common.view.ui.profile

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.custom.ProfileWheelWordView
import cn.selnorex.common.view.ui.custom.WheelCustomView
import cn.selnorex.common.view.ui.custom.WordView
import cn.selnorex.common.view.ui.widget.ProfileLinearLayout
import cn.selnorex.library.country.CountryOperator
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.util.LogUtil

/**
 * Profile step 6, the last: the country on a word wheel. Its code goes into the user info, and
 * the whole profile is saved to the server and the watch before the pairing flow (or, from the
 * drawer, the home screen) follows.
 */
class MyProfileCountryUI(context: Context) : MyProfileBaseUI(context), WheelCustomView.OnSelectListener {

    private var pwv_country: ProfileWheelWordView? = null
    private var wv_country_selected: WordView? = null
    /**
     * Parallel to `names`: the same index means the same country in both lists, and both are
     * rebuilt on every initData.
     */
    private var codes: List<String> = listOf()
    private var names: List<String> = listOf()

    companion object {
        private var TAG = "MyProfileCountryUI"
    }

    override fun getID(): String? = ID.SET_PROFILE_COUNTRY

    override fun init() {
        middle = View.inflate(context, R.layout.ui_my_profile_country, null) as ViewGroup
        btn_next = middle?.findViewById(R.id.btn_next) as Button
        pll_profile_top_icon = middle?.findViewById(R.id.pll_profile_top_icon) as ProfileLinearLayout
        pwv_country = middle?.findViewById(R.id.pwv_profile_country)
        wv_country_selected = middle?.findViewById(R.id.wv_profile_country_selected)
        pwv_country?.setOnSelectListener(this)
        setOnClickListener(btn_next)
    }

    override fun initData() {
        showProfileType = PublicConstant.TYPE_MY_PROFILE_COUNTRY
        super.initData()
        // The top icon row is only updated when a bundle was passed; missing user info counts as
        // position 0.
        bundle?.let { pll_profile_top_icon.isAlreadyClick(it, userInfo?.selectPos ?: 0, showProfileType) }
        DiffUIFromCustomTypeUtil.updateProfileWheelWordView(pwv_country, wv_country_selected)
        // The map's entries become (key, value) pairs sorted by value, so the wheel lists
        // countries by displayed name and the keys become the codes.
        val countries = CountryOperator.getCountryMap(context.applicationContext).toList().sortedBy { it.second }
        codes = countries.map { it.first }
        names = countries.map { it.second }
        // A stored country not found among the codes gives -1 from indexOf, which is clamped to 0
        // so the first name is selected.
        val index = Math.max(0, codes.indexOf(userInfo?.country ?: ""))
        pwv_country?.setData(names, index)
        // getOrNull covers an empty country map, which leaves the label blank instead of throwing.
        wv_country_selected?.text = names.getOrNull(index) ?: ""
    }

    /**
     * Called while the wheel is still turning, so the label follows the name under the cursor.
     */
    override fun selecting(v: View, id: Int, text: String) {
        wv_country_selected?.text = text
    }

    /**
     * Sets the label again once the wheel stops, so it shows the final pick.
     */
    override fun endSelect(v: View, id: Int, text: String) {
        wv_country_selected?.text = text
    }

    override fun onClick(v: View) {
        if (v.id != R.id.btn_next) {
            return
        }
        // If the wheel is missing (-1) or its index has no code, as with an empty list, the click
        // does nothing and nothing is saved.
        val country = codes.getOrNull(pwv_country?.getSelected() ?: -1) ?: return
        // The last step saves the whole profile, in registration as from the drawer.
        if (userInfo != null && ToolUtil.showNetResult(context)) {
            userInfo?.country = country
            // The avatar chosen at the name step (kept under SP_REGISTER_HEAD_PATH) goes up with it.
            val head = pvSpCall.getSPValue(PublicConstant.SP_REGISTER_HEAD_PATH, 1) as String? ?: ""
            // The avatar is only uploaded outside the drawer, and only when the stored path names
            // an existing file.
            if (!isDrawerOpen && java.io.File(head).isFile) {
                pvServerCall.uploadImage(head, pvServerCallback)
            }
            // Moving on waits for the server's answer in goServerResult, not for this call.
            saveUserInfoToServer(userInfo)
        }
    }

    override fun goServerResult(requestType: PVServerCallback.RequestType, isSuccess: Boolean) {
        LogUtil.i(TAG, "编辑用户信息--isSuccess: $isSuccess")
        // Other request types and failed saves leave the screen as it is; the watch is only
        // updated after the server accepted the edit.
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
