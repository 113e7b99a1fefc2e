/*
 * Builds a settings screen of tips for keeping the app running in the background, with the tip set
 * picked by a phone index. `loadDataToView` takes the starting index from `getPhoneIndex`, which
 * matches `Build.BRAND` against the `phone_brands` array. `refreshView` turns `mCurrPhoneIndex`
 * into the "current phone" label and a rebuilt list of title/tip rows. Tapping `tv_change` opens a
 * wheel dialog; confirming a centred entry writes a new `mCurrPhoneIndex` and calls `refreshView`
 * again. `refreshView` depends on the views that `initView` looks up; until then its null-safe
 * calls change nothing.
 */
package cn.selnorex.common.view.ui.setting

import android.app.Activity
import android.content.Context
import android.os.Build
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import cn.selnorex.common.R
import cn.selnorex.common.camera.util.LogUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.UnitUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.dialog.WheelCustomDialog
import cn.selnorex.common.view.ui.widget.WheelLinearLayout

import java.util.LinkedHashMap
import java.util.Locale

class SettingBgRunPermissionUI(context: Context) : BaseUI(context) {

    private var mTvSwitch: TextView? = null
    private var mTvCurrPhone: TextView? = null
    private var mLlTipsContainer: LinearLayout? = null
    /**
     * Index into `bg_permission_phones`, which also chooses the tip branch in `refreshView`.
     * Values 0 to 3 have tip sets, and 3 is the fallback from `getPhoneIndex`.
     */
    private var mCurrPhoneIndex = 0

    override fun init() {
        val view = View.inflate(context, R.layout.ui_setting_bg_run_permission, null)
        setMiddle(view as ViewGroup)
        initView()
    }

    override fun getID(): String {
        return ID.SETTING_BG_RUN_PERMISSION
    }

    override fun initData() {
        loadDataToView()
    }

    override fun goBack() {
        UIManager.changeUI(SettingNotificationUI::class.java, null, false)
    }


    private fun initView() {
        mTvSwitch = middle?.findViewById(R.id.tv_change)
        mTvCurrPhone = middle?.findViewById(R.id.tv_curr_phone)
        mLlTipsContainer = middle?.findViewById(R.id.ll_tips_container)
        setOnClickListener(mTvSwitch)
    }

    private fun loadDataToView() {
        // Recomputed from the device brand each time data loads, so an earlier choice made in the
        // dialog is replaced here.
        mCurrPhoneIndex = getPhoneIndex()
        refreshView()
    }

    private fun refreshView() {
        val phones = context.resources.getStringArray(R.array.bg_permission_phones)
        val phoneList = phones.asList()
        mTvCurrPhone?.text = context.resources.getString(
            R.string.s_curr_phone,
            phoneList[mCurrPhoneIndex]
        )
        val linkHashMap = LinkedHashMap<Int, Int>(4) //指定容量，避免重新装入
        // Each branch maps a title string resource to a tip string resource. Because the map is a
        // `LinkedHashMap`, rows appear in the order they are put here. For example, index 1
        // produces three title/tip pairs and index 3 produces two.
        when (mCurrPhoneIndex) {
            0 -> {
                linkHashMap.put(
                    R.string.s_auto_start_manager,
                    R.string.s_oppo_auto_start_manager_tip
                )
                linkHashMap.put(
                    R.string.s_association_start_manager,
                    R.string.s_association_start_manager_tip
                )
                linkHashMap.put(
                    R.string.s_power_manager,
                    R.string.s_oppo_power_manager_tip
                )
                linkHashMap.put(R.string.s_lock_app, R.string.s_oppo_lock_app_tip)
            }
            1 -> {
                linkHashMap.put(
                    R.string.s_auto_start_manager,
                    R.string.s_samsung_auto_start_manager_tip
                )
                linkHashMap.put(
                    R.string.s_app_lock_and_white_list,
                    R.string.s_samsung_lock_and_white_list_tip
                )
                linkHashMap.put(
                    R.string.s_third_app_security,
                    R.string.s_samsung_third_security_tip
                )
            }
            2 -> {
                linkHashMap.put(
                    R.string.s_auto_start_manager,
                    R.string.s_vivo_auto_start_manager_tip
                )
                linkHashMap.put(
                    R.string.s_power_manager,
                    R.string.s_vivo_power_manager_tip
                )
                linkHashMap.put(
                    R.string.s_application_white_list,
                    R.string.s_vivo_white_list_tip
                )
            }
            3 -> {
                linkHashMap.put(
                    R.string.s_others_accessibility_settings,
                    R.string.s_others_accessibility_settings_tip
                )
                linkHashMap.put(
                    R.string.s_others_battery_settings,
                    R.string.s_others_battery_settings_tip
                )
            }
        }

        // Clears the old rows first, so choosing a phone again replaces the list instead of
        // appending to it.
        mLlTipsContainer?.removeAllViews()
        linkHashMap.keys.forEachIndexed { _, id ->
            val tvTitle = TextView(context)
            val tvContent = TextView(context)
            // The views are added before their layout params are cast. `addView` is what gives
            // them `LinearLayout.LayoutParams`; a new `TextView` has null params, so the cast on
            // the next lines would fail if done earlier.
            mLlTipsContainer?.addView(tvTitle)
            mLlTipsContainer?.addView(tvContent)

            tvTitle.setText(id)
            tvTitle.setTextColor(ContextCompat.getColor(context, android.R.color.black))
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            tvTitle.maxLines = 1
            tvTitle.ellipsize = TextUtils.TruncateAt.END
            // Margins are set on the params object already attached to the view, so they take
            // effect at the next layout pass without calling `setLayoutParams`.
            val layoutParams = tvTitle.layoutParams as LinearLayout.LayoutParams
            layoutParams.topMargin = UnitUtil.dp2px(context, 20f)
            layoutParams.leftMargin = UnitUtil.dp2px(context, 10f)

            // Each tip is a format string filled with the app's own label as its argument.
            tvContent.text = context.resources.getString(
                linkHashMap[id] as Int,
                context.packageManager.getApplicationLabel(context.applicationInfo)
            )
            tvContent.setTextColor(ContextCompat.getColor(context, R.color.grgray))
            tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            val contentParams = tvContent.layoutParams as LinearLayout.LayoutParams
            contentParams.topMargin = UnitUtil.dp2px(context, 10f)
            contentParams.leftMargin = UnitUtil.dp2px(context, 10f)
        }

    }

    private fun showPhoneSelectDialog() {
        val phones = context.resources.getStringArray(R.array.bg_permission_phones)
        val phoneList = phones.asList()
        var wheelCustomDialog = DialogUtil.initWheelCustomDialog(object :
            WheelCustomDialog.OnWheelDialogStatusClickListener {

            // Stays -1 until the wheel reports a centred item, so pressing OK without scrolling
            // leaves the current index unchanged.
            var endIndex = -1

            override fun onOkWheelStatusClick() {
                LogUtil.i(TAG, "onOkWheelStatusClick")
                if (endIndex >= 0) {
                    mCurrPhoneIndex = endIndex
                    refreshView()
                }
            }

            override fun endSelect(v: View, id: Int, text: String) {
                // Only the item with the centre tag counts as selected. Its text is mapped back to
                // a position with `indexOf`; text that is not in the list gives -1, which OK
                // ignores.
                if (v.tag as Int == WheelLinearLayout.CENTER_TAG) {
                    endIndex = phoneList.indexOf(text)
                    LogUtil.i(TAG, "showPhoneSelectDialog->text: $text")
                }
            }


        })

        wheelCustomDialog?.setSelectedFont(WheelLinearLayout.CENTER_TAG, 20f)
        // Preselects the entry matching the current index so the wheel opens on the phone already
        // shown.
        wheelCustomDialog?.setData(
            null, 0,
            phoneList,
            mCurrPhoneIndex,
            null,
            0
        )
        // Needs `context` to be an `Activity`; any other context throws `ClassCastException` here.
        wheelCustomDialog?.show(context as Activity)
    }

    private fun getPhoneIndex(): Int {
        // The brand is lowercased and tested with `contains`, and the first array entry found
        // inside it wins. For example, brand "Abc-Mobile" becomes "abc-mobile", which matches an
        // entry "abc" at index 2, so 2 is returned. If nothing matches, the result is 3.
        val curr = Build.BRAND.toLowerCase(Locale.CHINA)
        context.resources.getStringArray(R.array.phone_brands).forEachIndexed { index, phoneBrand ->
            if (curr.contains(phoneBrand)) {
                return index
            }
        }
        return 3
    }

    /**
     * Only `tv_change` is handled; clicks from any other registered view do nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_change -> {
                showPhoneSelectDialog()
            }

        }
    }

    companion object {

        val TAG = "SettingBgRunPermissionUI"

    }
}
