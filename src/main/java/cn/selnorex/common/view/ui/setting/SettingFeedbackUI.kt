/*
 * Collects feedback text and up to four picked images on a settings screen, then sends them to the
 * server. init inflates the layout and wires the click and text listeners, and initData resets the
 * editor and leaves the image strip holding only the add button. Each picked image is inserted
 * just before that button, and its path is appended to imgPathList, so list index and child index
 * stay aligned for deletion. Submitting checks the text first and then calls userFeedBack, and a
 * successful response returns to SettingUI through goBack.
 */
package cn.selnorex.common.view.ui.setting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.selnorex.common.GlobalApplication
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.custom.EditTextMost
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.util.ImageUtil
import cn.selnorex.server.mode.base.BaseResponse
import cn.selnorex.server.ServerVal

import com.bilibili.boxing.Boxing
import com.bilibili.boxing.model.entity.impl.ImageMedia
import com.vdurmont.emoji.EmojiParser

/**
 * 文件描述：意见反馈界面
 */
class SettingFeedbackUI(context: Context) : BaseUI(context), EditTextMost.OnTextChangeListener {
    private var et_setting_feedback_think: EditTextMost? = null
    private var mTextCount: TextView? = null
    private var btn_submit: Button? = null
    private val imgPathArray = arrayOfNulls<String>(4)              //保存上传图片的地址
    private var touchNum = -1
    /**
     * Used both as the editor's length limit (set in initData) and as the denominator of the
     * character counter.
     */
    private val maxLen = 500
    private var bitmaps = arrayOfNulls<Bitmap>(4)
    /**
     * Thumbnail paths in the same order as the image views in the strip, which deletion relies on
     * by removing both at one index.
     */
    private var imgPathList = ArrayList<String>()
    private var iv_setting_feedback_add: ImageView? = null
    private var rl_parent: RelativeLayout? = null
    private var mLayoutFeedbackImgContainer: LinearLayout? = null

    companion object {
        private val TAG = SettingFeedbackUI::class.java.simpleName
    }

    override fun init() {
        val ui = View.inflate(context, R.layout.ui_setting_feedback, null) as ViewGroup
        setMiddle(ui)

        mLayoutFeedbackImgContainer =
            middle?.findViewById(R.id.layout_feedback_img_container) as LinearLayout?
        rl_parent = middle?.findViewById(R.id.rl_parent) as RelativeLayout?
        et_setting_feedback_think = middle?.findViewById(R.id.et_setting_feedback_think)
        iv_setting_feedback_add = middle?.findViewById(R.id.iv_setting_feedback_add)
                as ImageView?
        btn_submit = middle?.findViewById(R.id.btn_setting_feedback_submit) as Button?
        mTextCount = middle?.findViewById(R.id.text_count)
        setOnClickListener(iv_setting_feedback_add, btn_submit, rl_parent)
        et_setting_feedback_think?.setTextChangeListener(this)
        // The character counter is made visible only for these custom types; for any other type
        // its visibility stays as the layout sets it.
        when (DiffUIFromCustomTypeUtil.returnCustomType()) {
            "TianWangINO",
            "TechFusion",
            "aigo",
            "titan",
            "selnorex" -> {
                mTextCount?.visibility = View.VISIBLE
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_setting_feedback_add -> {
                // The picked image comes back through onActivityResult under this same request
                // code.
                AppUtil.openDocument(context as Activity, PublicConstant.REQUEST_CODE_IMAGE)
            }
            R.id.btn_setting_feedback_submit -> {
                val think = et_setting_feedback_think?.text.toString()
                if (ViewUtil.judgeTextIsEmpty(think)) {
                    ViewUtil.showToast(context, R.string.s_feedback_not_empty)
                    return
                }

                //判断提交内容是否包含表情的字符
                val isEmoji = EmojiParser.removeAllEmojis(think) != think
                if (isEmoji) {
                    ViewUtil.showToast(context, R.string.s_can_not_contain_emoji)
                    return
                }

                // Nothing is sent unless showNetResult returns true; the loading dialog is shown
                // before the request goes out.
                if (ToolUtil.showNetResult(context)) {
                    DialogUtil.showLoadingDialog(context, true)
                    val photo0 = ""
                    val photo1 = ""
                    // An extra address is sent only when the running package equals the titan
                    // package name; otherwise an empty string is passed.
                    val mail =
                        if (PublicConstant.titanPackageName == GlobalApplication.context!!.packageName) PublicConstant.titanUserFeedBackEmail else ""
                    // Images go as an array of thumbnail paths in display order; onServerSuccess
                    // below reacts to the ACCOUNT_FEED_BACK request type.
                    pvServerCall.userFeedBack(
                        think,
                        photo0,
                        photo1,
                        pvSpCall.email,
                        mail,
                        imgPathList.toTypedArray(),
                        pvServerCallback
                    )
                }
            }
            R.id.rl_parent -> {
                // Visits every child but the last, which is the add button and has no delete icon;
                // with three images plus the button, i runs 0..2.
                for (i in 0 until (mLayoutFeedbackImgContainer?.childCount!! - 1)) {
                    mLayoutFeedbackImgContainer?.getChildAt(i)?.findViewById<View>(R.id.img_del)?.visibility = View.GONE
                }
            }
            // The delete icon sits two levels below the item root, so v.parent.parent is the item,
            // and its container index also indexes imgPathList.
            R.id.img_del ->
                updateView(mLayoutFeedbackImgContainer?.indexOfChild(v.parent.parent as View)!!, false)
            R.id.img_feedback ->
                updateView(
                    mLayoutFeedbackImgContainer?.indexOfChild(v.parent.parent as View)!!,
                    true
                )
        }
    }

    override fun textChange(s: CharSequence) {
        // Text longer than maxLen leaves the counter showing its last value.
        if (s.length <= maxLen) {
            mTextCount?.text = "(" + s.length + "/" + maxLen + ")"
        }
    }

    /**
     * 更新 ui 效果
     */
    private fun updateView(i: Int, showImage: Boolean) {
        if (showImage) {
            mLayoutFeedbackImgContainer?.getChildAt(i)?.findViewById<View>(R.id.img_del)?.visibility = View.VISIBLE
        } else {
            DialogUtil.showChooseGrayGoogleDialog(context as Activity, R.string.s_delete, R.string.s_determine_delete, object : DialogUtil.DialogOkCallBack {
                override fun onClickOK() {
                    // Path and view are removed at the same index to keep them aligned, and the
                    // add button is shown again because a slot is now free.
                    imgPathList.removeAt(i)
                    mLayoutFeedbackImgContainer?.removeViewAt(i)
                    iv_setting_feedback_add?.visibility = View.VISIBLE
                }
            })
        }
    }

    /**
     * Clears any earlier text and images each time the screen's data is initialised.
     */
    override fun initData() {
        et_setting_feedback_think?.maxLen = maxLen
        et_setting_feedback_think?.setText("")
        et_setting_feedback_think?.setHint(R.string.s_star_give_feedback_content)
        showImageView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PublicConstant.REQUEST_CODE_IMAGE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // Only the first picked result is used; a result that is not an ImageMedia, or has
                // an empty thumbnail path, is ignored.
                val imagePath = Boxing.getResult(data)?.get(0)
                if (imagePath is ImageMedia) {
                    val thumbnailPath: String = imagePath.thumbnailPath
                    if (!TextUtils.isEmpty(thumbnailPath)) {
                        val size = mLayoutFeedbackImgContainer?.childCount!!
                        // childCount includes the add button, so below 5 means fewer than four
                        // images; with 4 children (three images) one more is accepted and the
                        // count reaches 5.
                        if (size < 5) {
                            imgPathList.add(thumbnailPath)
                            val bitmap = ImageUtil.getBitmapByImagePath(thumbnailPath)
                            // The item is shown without its delete icon, which appears only after
                            // the image itself is tapped.
                            val view = View.inflate(context, R.layout.item_feedback_img, LinearLayout(context))
                            val img_feedback = view.findViewById<View>(R.id.img_feedback) as ImageView
                            val img_del = view.findViewById<View>(R.id.img_del) as ImageView
                            img_feedback.setImageBitmap(bitmap)
                            img_del.visibility = View.GONE
                            DiffUIFromCustomTypeUtil.updateSettingFeedbackDeleteIcon(context, img_del)
                            // Inserting at childCount - 1 places the item just before the add
                            // button, keeping the button last and matching the order of
                            // imgPathList.
                            mLayoutFeedbackImgContainer?.addView(
                                view,
                                mLayoutFeedbackImgContainer?.childCount!! - 1
                            )
                            // With four images and the button making 5 children, the button is
                            // hidden until one is deleted.
                            iv_setting_feedback_add?.visibility =
                                if (mLayoutFeedbackImgContainer?.childCount == 5) View.GONE else View.VISIBLE
                            img_del.setOnClickListener(this)
                            img_feedback.setOnClickListener(this)
                        }
                    }
                }
            }
        }
    }

    override fun goBack() {
        // Clears the bitmap slots and closes the keyboard before switching back to SettingUI.
        bitmaps = arrayOfNulls(4)
        AppUtil.closeInputMethod(context, et_setting_feedback_think!!)
        UIManager.changeUI(SettingUI::class.java, true)
    }

    override fun onServerSuccess(requestType: PVServerCallback.RequestType, baseResponse: BaseResponse?) {
        if (requestType == PVServerCallback.RequestType.ACCOUNT_FEED_BACK) {
            // The package name decides between a feedback-specific toast and the generic success
            // toast.
            if (("co.in.titan.connectedx" == PSP.packgeName)) {
                ViewUtil.showToast(context, R.string.s_feedback_successful)
            } else {
                ViewUtil.showToastSuccess(context)
            }
            goBack()
        }
    }

    override fun onServerFail(requestType: PVServerCallback.RequestType, errorCode: Int) {
        super.onServerFail(requestType, errorCode)
        // After the base handling, this server code gets the same emoji warning as the local
        // check.
        if (errorCode == ServerVal.CODE_TEXT_NOT_ALLOWED)//包含有表情或字符
            ViewUtil.showToast(context, R.string.s_can_not_contain_emoji)
    }

    override fun getID(): String {
        return ID.SETTING_FEEDBACK
    }

    private fun showImageView() {
        touchNum = -1
        imgPathList.clear()
        iv_setting_feedback_add?.visibility = View.VISIBLE
        mLayoutFeedbackImgContainer?.removeAllViews()
        // The strip is left holding only the add button, so a child count of 1 means no images.
        mLayoutFeedbackImgContainer?.addView(iv_setting_feedback_add)
    }
}
