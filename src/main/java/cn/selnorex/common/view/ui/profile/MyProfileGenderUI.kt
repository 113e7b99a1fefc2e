/*
 * Gender step of profile setup: init inflates the layout and wires clicks, and initData fixes the
 * type, runs the base loading, then normalizes and draws the gender. Tapping an avatar records
 * updateGender and redraws. In the registration flow the choice is written into userInfo at once
 * and btn_next simply navigates. In the drawer flow btn_next uploads a changed gender and waits
 * for goServerResult, which moves on when the upload succeeds or restores the old value when it
 * fails.
 */
package cn.selnorex.common.view.ui.profile

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.widget.ProfileLinearLayout
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.sp.SPDefaultCommonValue

class MyProfileGenderUI(context: Context) : MyProfileBaseUI(context) {
    private var iv_profile_gender_man: ImageView? = null
    private var iv_profile_gender_women: ImageView? = null

    /**
     * -1 means no avatar tapped since initData; a tap sets 0 for man or 1 for woman.
     */
    private var updateGender: Int = 0
    /**
     * Holds the gender from before an upload so that a failed upload can restore it.
     */
    private var genderBeforeUpload: Int? = null

    companion object {
        private var TAG = "MyProfileGenderUI"
    }

    override fun getID(): String? {
        return ID.SET_PROFILE_GENDER
    }

    override fun init() {
        middle = View.inflate(context, R.layout.ui_my_profile_gender, null) as ViewGroup
        btn_next = middle?.findViewById(R.id.btn_next) as Button
        pll_profile_top_icon = middle?.findViewById(R.id.pll_profile_top_icon) as ProfileLinearLayout
        iv_profile_gender_women = middle?.findViewById(R.id.iv_profile_gender_women) as ImageView?
        iv_profile_gender_man = middle?.findViewById(R.id.iv_profile_gender_man) as ImageView?

        setOnClickListener(iv_profile_gender_man, iv_profile_gender_women, btn_next)
    }

    override fun initData() {
        showProfileType = PublicConstant.TYPE_MY_PROFILE_GENDER
        // Set before super.initData, because the base reads showProfileType.
        updateGender = -1

        super.initData()
        // The progress bar is only updated when a bundle exists.
        bundle?.let { pll_profile_top_icon.isAlreadyClick(it, userInfo?.selectPos ?: 0, showProfileType) }

        initGender()
        setGenderImage()
    }

    /**
     * 用户信息中的性别无效时 使用默认性别
     * 性别：0:男 、1:女
     */
    private fun initGender() {
        // A negative stored gender is replaced by the default, e.g. -1 becomes DEFAULT_GENDER.
        userInfo?.gender = if (userInfo?.gender!! < 0) SPDefaultCommonValue.DEFAULT_GENDER else userInfo?.gender!!
    }

    /**
     * 根据性别显示不同的图片
     */
    private fun setGenderImage() {
        // A tapped value wins; otherwise the stored gender is used, e.g. updateGender -1 with a
        // stored gender of 1 selects the woman avatar.
        val gender = updateGender.takeIf { it>=0 } ?: userInfo?.gender
        // Any gender other than 0, null included, shows the woman avatar as selected.
        iv_profile_gender_women?.setImageResource(if (gender != 0) R.mipmap.profile_avatar_women_sel else R.mipmap.profile_avatar_women)
        iv_profile_gender_man?.setImageResource(if (gender != 0) R.mipmap.profile_avatar_man else R.mipmap.profile_avatar_man_sel)
    }

    /**
     * 本地：跳转到MyProfileBirthdayUI
     * 服务器：更新服务器用户信息
     * @param v
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_next -> {
                if (isDrawerOpen) {
                    // In drawer mode an upload happens only when an avatar was tapped and its
                    // gender differs from the stored one; otherwise control falls through to
                    // navigation.
                    if (!isDrawerOpen || userInfo?.gender != updateGender && updateGender >= 0) {
                        if (ToolUtil.showNetResult(context)) {
                            genderBeforeUpload = userInfo?.gender
                            userInfo?.gender = updateGender
                            saveUserInfoToServer(userInfo!!)
                        }
                        // Returning here makes navigation wait for the server result, and nothing
                        // happens if showNetResult reported no network.
                        return
                    }
                }
                goNext0rBack(true)
                return
            }
            R.id.iv_profile_gender_women -> updateGender = 1
            else -> updateGender = 0
        }
        setGenderImage()
        // The registration flow stores the choice immediately, while the drawer flow waits for the
        // upload.
        if (!isDrawerOpen && userInfo != null) {
            userInfo?.gender = updateGender
        }
    }

    override fun goServerResult(requestType: PVServerCallback.RequestType, isSuccess: Boolean) {
        // Results for other request types are ignored.
        if (requestType == PVServerCallback.RequestType.ACCOUNT_EDIT) {
            LogUtil.i(TAG, "编辑用户信息--isSuccess: $isSuccess")
            if (isSuccess) {
                if (userInfo != null) {
                    userInfo?.gender = updateGender
                }
                updateUserInfoToWatch()
                goNext0rBack(true)
            } else {
                // After a failure the old gender is restored and the screen stays open.
                genderBeforeUpload?.let { userInfo?.gender = it }
            }
        }
    }

    /**
     * 从抽屉打开：底部按钮文字为OK，隐藏进度条
     * 从注册页打开：底部按钮文字为下一步，显示进度条
     */
    override fun onResume() {
        super.onResume()
        LogUtil.i(TAG, "isOpen :" + isDrawerOpen)
        //从抽屉打开时隐藏进度条
        pll_profile_top_icon?.visibility = if (isDrawerOpen) View.GONE else View.VISIBLE
        btn_next?.text = context.getString(if (isDrawerOpen) R.string.s_ok else R.string.s_next)
    }
}
