/*
 * Shows and edits the user's name on a profile screen, either as one name field or as separate
 * first and last names, together with the account email and an avatar picked from the album or
 * camera. init inflates the layout and wires the listeners, initData fills the fields from the
 * user info and the bundle, and onClick on the next button checks the input. From there it either
 * stores the names locally and moves on, or, when the drawer is open, sends an avatar upload and
 * an account edit to the server. requestServerNum counts the server requests still pending;
 * goServerResult lowers it and moves on once it reaches zero after a success. mFirstName,
 * mLastName and the avatar* fields keep the typed text across the trip to the photo picker, and
 * isSnap marks the return from it.
 */
package cn.selnorex.common.view.ui.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.device.CustomConfig
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.custom.EditTextMost
import cn.selnorex.common.view.ui.dialog.AlbumDialog
import cn.selnorex.common.view.ui.widget.ProfileLinearLayout
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.server.mode.base.BaseResponse
import cn.selnorex.sp.SPManager

import com.facebook.drawee.view.SimpleDraweeView
import com.vdurmont.emoji.EmojiParser

import java.io.File

/**
 * The bundle, user info, server calls, preference calls and the navigation helpers all come from
 * the MyProfileBaseUI getters used below.
 */
class MyProfileNameUI(context: Context) : MyProfileBaseUI(context)
{
    companion object //静态区域
    {
        private val TAG: String = "MyProfileNameUI" //日志标识
    }

    //TOP的EditText
    private val TYPE_TOP: Int = 0 as Int

    //BOTTOM的Et
    private val TYPE_BOTTOM: Int = 1 as Int

    //其他地方，比如点击btn_next的时候
    private val TYPE_OTHER: Int = 2 as Int

    /*外部赋值变量*/
    private val maxLen: Int = 32 //昵称加姓 最长限制
    /**
     * Read from the bundle in initData and becomes null when getBundle() returns null; every later
     * read uses ?: throw, so a null here raises NullPointerException.
     */
    private var isSnap: Boolean? = false //是否从拍照界面回来
    /*内部过程变量*/
    //更新昵称到后台的【昵称】
    private var updateFirstName: String? = null

    //更新昵称到后台的【性】
    private var updateLastName: String? = null
    //相册对话框
    private var dialog: AlbumDialog? = null

    //界面控件
    //昵称姓布局线性布局
    private var ll_set_profile_name_main: LinearLayout? = null
    //头像
    private var civ_profile_name_change_avatar: SimpleDraweeView? = null
    //name 编辑框
    private var et_profile_name_first_name: EditTextMost? = null
    //last name 编辑框
    private var et_profile_name_last_name: EditTextMost? = null
    //first_name 区域线性布局
    private var ll_sign_first_name: LinearLayout? = null
    //last_name 区域线性布局
    private var ll_sign_last_name: LinearLayout? = null
    //email 区域线性布局
    private var ll_sign_email: LinearLayout? = null
    //first_name box 的icon
    private var iv_sign_first_name: ImageView? = null
    //last_name box 的icon
    private var iv_sign_last_name: ImageView? = null
    //email box 的icon
    private var iv_sign_email: ImageView? = null
    //邮箱
    private var tv_profile_email: TextView? = null
    //单昵称时选择头像前输入的昵称
    private var avtarName: String? = null
    //待完成的后台请求数(保存头像+昵称)
    private var requestServerNum: Int = 0
    /**
     * Set by the album dialog callbacks; onPermissionsGranted uses it to choose between the camera
     * path and the storage path.
     */
    private var isTakePhoto: Boolean = false //是否拍照
    /**
     * Set from the bundle's photo path in setAvatarIcon when isSnap is true. saveUserInfoToServer
     * uploads it, a failed upload deletes it, and on next its path is written to
     * SP_REGISTER_HEAD_PATH if it still exists.
     */
    private var file: File? = null //拍照的图片文件
    private var picBitmap: Bitmap? = null
    /**
     * Bound to the looper of the thread that builds this UI; used only to move the cursor in the
     * first field after 200 ms.
     */
    private val mHandler: Handler = Handler(Looper.myLooper())

    //姓和昵称分开时选择头像前输入的姓和昵称
    private var avatarFirstName: String? = null
    /**
     * Like avatarFirstName, saved on the avatar tap and used by initEditTextStyle instead of the
     * stored name when returning with isSnap set.
     */
    private var avatarLastName: String? = null

    //编辑框中展示的姓和昵称
    private var mFirstName: String? = null
    /**
     * These two cache the text shown in the fields; onResume writes them back into both fields,
     * and so does initEditTextStyle when the name it gets is empty.
     */
    private var mLastName: String? = null

    /**
     * Must run before initData, because every view field used there is assigned here, and the
     * click and focus listeners are also wired here.
     */
    override fun init()
    {
        //初始化姓昵称控件
        val view: View? = View.inflate(getContext(), R.layout.ui_my_profile_name, null)
        // The layout root is cast to ViewGroup, so ui_my_profile_name must have a ViewGroup as its
        // root.
        setMiddle(view as ViewGroup)
        setBtn_next(getMiddle()?.findViewById(R.id.btn_next) as Button)
        ll_set_profile_name_main = getMiddle()?.findViewById(R.id.ll_set_profile_name_main) as LinearLayout?
        setPll_profile_top_icon(getMiddle()?.findViewById(R.id.pll_profile_top_icon) as ProfileLinearLayout)
        civ_profile_name_change_avatar = getMiddle()?.findViewById(R.id.civ_profile_name_change_avatar) as SimpleDraweeView?
        et_profile_name_first_name = getMiddle()?.findViewById(R.id.et_profile_first_name) as EditTextMost?
        et_profile_name_last_name = getMiddle()?.findViewById(R.id.et_profile_last_name) as EditTextMost?
        ll_sign_first_name = getMiddle()?.findViewById(R.id.ll_sign_first_name) as LinearLayout?
        ll_sign_last_name = getMiddle()?.findViewById(R.id.ll_sign_password) as LinearLayout?
        ll_sign_email = getMiddle()?.findViewById(R.id.ll_sign_email) as LinearLayout?
        iv_sign_first_name = getMiddle()?.findViewById(R.id.iv_sign_first_name) as ImageView?
        iv_sign_last_name = getMiddle()?.findViewById(R.id.iv_sign_password) as ImageView?
        iv_sign_email = getMiddle()?.findViewById(R.id.iv_sign_email) as ImageView?
        tv_profile_email = getMiddle()?.findViewById(R.id.tv_profile_email) as TextView?
        setOnClickListener()
    }

    /**
     * Registers the three clickable views and one focus listener per field; each listener passes
     * its own type constant to updateBg.
     */
    private fun setOnClickListener()
    {
        // onClick below handles the ids of these three views: next button, avatar and background
        // layout.
        setOnClickListener(ll_set_profile_name_main, civ_profile_name_change_avatar, getBtn_next())
        et_profile_name_first_name?.onFocusChangeListener = object : View.OnFocusChangeListener
        {
            override fun onFocusChange(v: View?, hasFocus: Boolean)
            {
                // Gaining or losing focus both reach updateBg, so a blur with TYPE_TOP clears both
                // rows.
                updateBg(TYPE_TOP, hasFocus)
            }
        }
        et_profile_name_last_name?.onFocusChangeListener = object : View.OnFocusChangeListener
        {
            override fun onFocusChange(v: View?, hasFocus: Boolean)
            {
                updateBg(TYPE_BOTTOM, hasFocus)
            }
        }
    }

    /**
     * 修改TOP或者BOTTOM的EditText背景
     */
    private fun updateBg(widgetType: Int, isFocus: Boolean)
    {
        // Only the row that matches widgetType and has focus gets the edit background; the other
        // row is set to transparent. For example, updateBg(TYPE_OTHER, false) clears both rows,
        // because neither type matches.
        ll_sign_first_name?.setBackgroundResource(if (widgetType == TYPE_TOP && isFocus) R.mipmap.sign_edit_bg else android.R.color.transparent)
        ll_sign_last_name?.setBackgroundResource(if (widgetType == TYPE_BOTTOM && isFocus) R.mipmap.sign_edit_bg else android.R.color.transparent)
        // The icons follow the same rule; DiffUIFromCustomTypeUtil supplies the focused or
        // unfocused bitmap.
        iv_sign_last_name?.setImageBitmap(DiffUIFromCustomTypeUtil.updateProfileAccountBitmap(getContext(), widgetType == TYPE_BOTTOM && isFocus))
        iv_sign_first_name?.setImageBitmap(DiffUIFromCustomTypeUtil.updateProfileAccountBitmap(getContext(), widgetType == TYPE_TOP && isFocus))
    }

    /**
     * Fills the screen on each entry: the email row, the avatar picker state, both name fields and
     * the avatar image.
     */
    override fun initData()
    {
        setShowProfileType(PublicConstant.TYPE_MY_PROFILE_NAME)
        // Resets the pending-request count so a count left from an earlier visit cannot block the
        // move to the next screen.
        requestServerNum = 0
        super.initData()
        // Whether this entry is a return from the photo picker; it decides the name source in
        // initEditTextStyle and the avatar source in setAvatarIcon.
        isSnap = getBundle()?.getBoolean(PublicConstant.AVATAR_SNAP, false)
        // An empty email falls back to the account ID, so a user with no email sees the account ID
        // in this row.
        val email: String = if (TextUtils.isEmpty(getPvSpCall().getEmail())) getPvSpCall().getAccountID() else getPvSpCall().getEmail()
        //是否展示邮箱
        DiffUIFromCustomTypeUtil.showProfileEmail(ll_sign_email!!, getPvSpCall())
        //是否展示昵称
        DiffUIFromCustomTypeUtil.showProfileUserName(ll_sign_last_name!!)
        //展示邮箱
        tv_profile_email?.text = email
        //配置选择头像组件
        getPll_profile_top_icon().isAlreadyClick(getBundle()!!, getUserInfo()?.selectPos!!, getShowProfileType())
        // Starts with no row highlighted.
        updateBg(TYPE_OTHER, false)
        // Single-name mode fills only the first field, from name; otherwise the first and last
        // fields are filled from firstName and lastName. A null user info or a null value throws
        // NullPointerException.
        if (CustomConfig.isShowSingleUseName())//单昵称
        {
            initEditTextStyle(et_profile_name_first_name, getUserInfo()?.name ?: throw NullPointerException(), avtarName)
        }
        else//姓加昵称
        {
            initEditTextStyle(et_profile_name_first_name, getUserInfo()?.firstName ?: throw NullPointerException(), avatarFirstName)
            initEditTextStyle(et_profile_name_last_name, getUserInfo()?.lastName ?: throw NullPointerException(), avatarLastName)
        }
        // Runs after the fields are filled; on a photo return it starts the storage-permission
        // flow that shows the picked image.
        setAvatarIcon()
    }

    /**
     * 编辑框展示姓名
     */
    private fun initEditTextStyle(editText: EditTextMost?, name: String?, avatarName: String?)
    {
        // Shadows the parameter so the name saved before the avatar tap can replace it.
        var name = name
        // Found by identity with the first field; it picks the hint and whether the cursor move is
        // delayed.
        val isFirst = editText == et_profile_name_first_name
        editText?.setMaxLen(maxLen)//最多能输入多少个字符
        // On a photo return, a non-empty name saved before the avatar tap wins over the stored
        // user name.
        if (isSnap ?: throw NullPointerException())
        {
            //从拍照界面过来的
            if (!TextUtils.isEmpty(avatarName))
            {
                name = avatarName ?: throw NullPointerException()
            }
        }
        // Cuts the name to maxLen (32) characters: a 40-character name keeps its first 32. A null
        // name throws at name!!.
        val finalName = if (name!!.length > maxLen) name.substring(0, maxLen) else name
        editText?.setText(finalName)
        // Empty name: both fields get the cached mFirstName and mLastName back, and this field
        // gets a hint.
        if (TextUtils.isEmpty(finalName))
        {
            et_profile_name_first_name?.setText(mFirstName)
            et_profile_name_last_name?.setText(mLastName)
            // Hint choice: s_name for the first field in single-name mode, s_first_name for the
            // first field otherwise, s_last_name for the last field.
            editText?.setHint(if (isFirst)
            {
                if (CustomConfig.isShowSingleUseName())
                {
                    R.string.s_name
                }
                else
                {
                    R.string.s_first_name
                }
            }
            else
            {
                R.string.s_last_name
            })
        }
        else
        {
            try
            {
                // The first field caches its text in mFirstName and moves the cursor to the end
                // after 200 ms; the last field caches into mLastName and moves the cursor at once.
                if (isFirst)
                {
                    mFirstName = finalName
                    mHandler.postDelayed(object : Runnable
                    {
                        override fun run()
                        {
                            editText?.setSelection(finalName.length)
                        }
                    }, 200)
                }
                else
                {
                    mLastName = finalName
                    editText?.setSelection(finalName.length)
                }
            }
            catch (e: Exception)
            {
                // Any exception from setting the text or the cursor is printed and does not stop
                // initData.
                e.printStackTrace()
            }
        }
    }

    /**
     * 头像
     */
    private fun setAvatarIcon()
    {
        // Not a photo return: the temp snap file at PATH_TEMP_PHOTO_SNAP is deleted, and the
        // result of the delete is ignored.
        if (!(isSnap ?: throw NullPointerException()))
        {
            File(PublicConstant.PATH_TEMP_PHOTO_SNAP).delete()
        }
        LogUtil.i(TAG, "setAvatarIcon->isSnap: " + isSnap)
        if (isSnap ?: throw NullPointerException())
        {
            // A missing photo path in the bundle gives File("").
            val filePath: String = getBundle()?.getString(PublicConstant.AVATAR_PHOTO) ?: ""
            file = File(filePath)
            // Type 2 selects the showPhoto(file) branch of grantedWriteStorageDetail once storage
            // permission is granted.
            setGrantedPermissionType(2)
            openPermissionWriteStorage()
        }
        else
        {
            // Not a photo return: the avatar stored for the account is shown.
            AppUtil.updateHeadPhoto(civ_profile_name_change_avatar ?: throw NullPointerException(), getPvSpCall())
        }
    }

    override fun goBack()
    {
        // False makes nameGoNextOrBack write an empty head path.
        nameGoNextOrBack(false)
    }

    override fun getID(): String
    {
        return ID.SET_PROFILE_NAME
    }

    /**
     * Handles each finished request. Every ACCOUNT_EDIT or UPLOAD_IMAGE result lowers
     * requestServerNum, and the screen moves on only after a successful result that leaves no
     * request pending.
     */
    override fun goServerResult(requestType: PVServerCallback.RequestType, isSuccess: Boolean)
    {

        // A successful edit copies the sent names into the user info so it matches the server.
        if (requestType == PVServerCallback.RequestType.ACCOUNT_EDIT)
        {
            LogUtil.i(TAG, "编辑用户信息成功")
            if (isSuccess)
            {
                if (CustomConfig.isShowSingleUseName())
                {
                    // Single-name mode keeps the old name when updateFirstName is empty.
                    getUserInfo()?.name = if (TextUtils.isEmpty(updateFirstName))
                    {
                        getUserInfo()?.name ?: throw NullPointerException()
                    }
                    else
                    {
                        updateFirstName ?: throw NullPointerException()
                    }
                }
                else
                {
                    // Two-name mode goes through setName, which keeps stored values for empty
                    // arguments; a null update name throws.
                    setName(updateFirstName ?: throw NullPointerException(), updateLastName ?: throw NullPointerException())
                }
            }
            requestServerNum--
        }
        else if (requestType == PVServerCallback.RequestType.UPLOAD_IMAGE)
        {
            LogUtil.i(TAG, "上传头像成功")
            if (!isSuccess)
                // A failed upload deletes the local photo file, so nameGoNextOrBack will not store
                // its path.
                file?.delete()
            requestServerNum--
        }
        // With an upload and an edit both pending: upload success leaves 1, edit success leaves 0
        // and the screen advances. If the last result is a failure, the screen stays.
        if (isSuccess && requestServerNum == 0)
        {
            nameGoNextOrBack(true)
        }
    }

    override fun onServerSuccess(requestType: PVServerCallback.RequestType, baseResponse: BaseResponse?)
    {
        // Sets the success-toast flag, then reports a success for this request type.
        setShowSuccessToast(true)
        goServerResult(requestType, true)
    }

    /**
     * Writes the names into the user info and keeps the stored value for any empty argument:
     * setName("", "Lee") keeps firstName and sets lastName to "Lee". A null user info changes
     * nothing; an empty argument with a null stored value throws.
     */
    private fun setName(firstName: String, lastName: String)
    {
        var firstName = firstName
        var lastName = lastName
        if (getUserInfo() != null)
        {
            firstName = if (TextUtils.isEmpty(firstName)) getUserInfo()?.firstName
                    ?: throw NullPointerException() else firstName
            getUserInfo()!!.firstName = firstName
        }
        if (getUserInfo() != null)
        {
            lastName = if (TextUtils.isEmpty(lastName)) getUserInfo()?.lastName
                    ?: throw NullPointerException() else lastName
            getUserInfo()!!.lastName = lastName
        }
    }

    //昵称下一步或返回
    private fun nameGoNextOrBack(isNext: Boolean)
    {
        // With the drawer open, AVATAR_SNAP is cleared in the bundle so a later initData does not
        // treat the next visit as a photo return.
        if (isDrawerOpen())
        {
            getBundle()?.putBoolean(PublicConstant.AVATAR_SNAP, false)
        }
        // Hides the keyboard before leaving; !! throws if init did not find the first field.
        AppUtil.closeInputMethod(getContext(), et_profile_name_first_name!!)
        // SP_REGISTER_HEAD_PATH gets the photo path only when going next with a file that exists;
        // in every other case an empty string is written.
        if (isNext)
        {
            if (file != null)
            {
                if (file!!.exists())
                {
                    SPManager.setSPValue(PublicConstant.SP_REGISTER_HEAD_PATH, file?.getAbsolutePath() ?: throw NullPointerException())
                }
                else
                {
                    SPManager.setSPValue(PublicConstant.SP_REGISTER_HEAD_PATH, "")
                }
            }
            else
            {
                SPManager.setSPValue(PublicConstant.SP_REGISTER_HEAD_PATH, "")
            }
        }
        else
        {
            SPManager.setSPValue(PublicConstant.SP_REGISTER_HEAD_PATH, "")
        }
        // The base navigation step; isNext picks forward or back.
        goNext0rBack(isNext)
    }

    /**
     * Routes the three views registered in setOnClickListener.
     */
    override fun onClick(v: View)
    {
        when (v.id)
        {
            R.id.btn_next ->
            {
                // Single-name mode rejects an empty name and any emoji; emoji is detected by
                // removeAllEmojis changing the string.
                if (CustomConfig.isShowSingleUseName())//显示单昵称
                {
                    val name: String = et_profile_name_first_name?.text.toString()
                    if (ViewUtil.judgeTextIsEmpty(name))
                    {
                        ViewUtil.showToast(getContext(), R.string.s_input_name)
                        return
                    }
                    if (EmojiParser.removeAllEmojis(name) != name)
                    {
                        ViewUtil.showToast(getContext(), R.string.s_can_not_contain_emoji)
                        return
                    }
                    // Emoji were rejected above, so newName equals name here.
                    var newName: String? = EmojiParser.removeAllEmojis(name)
                    updateBg(TYPE_OTHER, false)
                    // Drawer closed: the name goes only into the local user info and the screen
                    // moves on. Drawer open: the name goes to the server first.
                    if (!isDrawerOpen())
                    {
                        if (getUserInfo() != null)
                        {
                            // Empty names fall back to the stored name, and this throws
                            // NullPointerException if that is null too.
                            if (TextUtils.isEmpty(newName))
                            {
                                newName = getUserInfo()?.name
                                if (newName == null)
                                {
                                    throw NullPointerException()
                                }
                            }
                            newName?.let { getUserInfo()?.name = it }
                        }
                        nameGoNextOrBack(true)
                    }
                    else
                    {
                        // The empty last name makes the last-name change test in
                        // saveUserInfoToServer false.
                        saveUserInfoToServer(newName, "")
                    }
                }
                else
                {
                    // Two-name mode needs both fields. Emoji here are removed without a message
                    // rather than rejected.
                    val nameFirst: String = et_profile_name_first_name?.text.toString()
                    val nameLast: String = et_profile_name_last_name?.text.toString()
                    if (ViewUtil.judgeTextIsEmpty(nameFirst))
                    {
                        ViewUtil.showToast(getContext(), R.string.s_enter_your_first_user_name)
                        return
                    }
                    if (ViewUtil.judgeTextIsEmpty(nameLast))
                    {
                        ViewUtil.showToast(getContext(), R.string.s_enter_your_last_user_name)
                        return
                    }
                    val tempNameFirst: String? = EmojiParser.removeAllEmojis(nameFirst)
                    var tempNameLast: String? = EmojiParser.removeAllEmojis(nameLast)
                    updateBg(TYPE_OTHER, false)
                    if (!isDrawerOpen())
                    {
                        // Stripped names go into the local user info; empty results keep the
                        // stored values through setName.
                        setName(tempNameFirst ?: throw NullPointerException(), tempNameLast ?: throw NullPointerException())
                        nameGoNextOrBack(true)
                    }
                    else
                    {
                        saveUserInfoToServer(tempNameFirst, tempNameLast)
                    }
                }
            }
            // Saves the typed text before leaving for the picker, so initData and onResume can put
            // it back. The text is trimmed of every character up to a space, which covers spaces
            // and control characters.
            R.id.civ_profile_name_change_avatar ->
            {
                mFirstName = et_profile_name_first_name?.text.toString()
                if (CustomConfig.isShowSingleUseName())
                {
                    // In single-name mode mLastName is not changed.
                    avtarName = et_profile_name_first_name?.text.toString().trim { it <= ' ' }
                }
                else
                {
                    avatarFirstName = et_profile_name_first_name?.text.toString().trim { it <= ' ' }
                    avatarLastName = et_profile_name_last_name?.text.toString().trim { it <= ' ' }
                    mLastName = avatarLastName
                }
                // The dialog is created once and reused; its listener is attached only on that
                // first creation.
                if (dialog == null)
                {
                    dialog = AlbumDialog.getInstance()
                    dialog?.setOnDialogStatusClickListener(object : AlbumDialog.OnDialogStatusClickListener
                    {
                        override fun onAlbumStatusClick()
                        {
                            isTakePhoto = false
                            // Type 0 sends the storage grant to the album branch of
                            // grantedWriteStorageDetail.
                            setGrantedPermissionType(0)
                            openPermissionWriteStorage()
                        }

                        override fun onCameraStatusClick()
                        {
                            // Makes onPermissionsGranted take the camera path after the grant.
                            isTakePhoto = true
                            openPermissionCamera()
                        }
                    })
                }
                // The context must be an Activity, or the cast throws ClassCastException.
                dialog?.show(getContext() as Activity)
            }
            // Tapping the background hides the keyboard.
            R.id.ll_set_profile_name_main ->
            {
                AppUtil.closeInputMethod(getContext(), et_profile_name_first_name ?: throw NullPointerException())
            }
        }
    }

    override fun onResume()
    {
        super.onResume()
        // Drawer open hides the avatar picker and labels the button s_ok; drawer closed shows the
        // picker and labels it s_next.
        getPll_profile_top_icon()?.visibility = if (isDrawerOpen()) View.GONE else View.VISIBLE
        getBtn_next()?.text = getContext().getString(if (isDrawerOpen()) R.string.s_ok else R.string.s_next)
        // Puts the cached text back into the fields, including after returning from the picker.
        et_profile_name_first_name?.setText(mFirstName)
        et_profile_name_last_name?.setText(mLastName)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker result is handled by ToolUtil with the bundle and user info of this screen.
        ToolUtil.onActivityResult(getContext(), getBundle(), getUserInfo(), requestCode, resultCode, data)
    }

    /**
     * 权限授权成功回调
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>)
    {
        // requestCode and perms are not checked; isTakePhoto alone picks the camera path or the
        // storage path.
        if (isTakePhoto)
        {
            grantedCameraDetail()
        }
        else
        {
            grantedWriteStorageDetail()
        }
    }

    override fun grantedWriteStorageDetail()
    {
        // Type 0 closes the dialog and opens the album; type 2 shows the returned photo; any other
        // type does nothing.
        when (getGrantedPermissionType())
        {
            0 ->
            {
                //打开相册
                goneDialog()
                ToolUtil.openCameraOrAlbum(getContext() as Activity, false)
            }
            2 ->
            {
                //拍照回来，读取图片文件
                showPhoto(file)
            }
        }
    }

    /**
     * 授权拍照详情
     */
    override fun grantedCameraDetail()
    {
        // Closes the dialog, then opens the camera; true picks the camera in openCameraOrAlbum.
        goneDialog()
        ToolUtil.openCameraOrAlbum(getContext() as Activity, true)
    }

    /**
     * Dismisses the album dialog if it was ever created.
     */
    private fun goneDialog()
    {
        if (dialog != null)
        {
            dialog?.isVisible
            dialog?.dismiss()
        }
    }

    /**
     * 展示图像
     */
    private fun showPhoto(file: File?)
    {
        // Shows the picked file as the avatar through a file Uri.
        AppUtil.updateHeadPhoto(civ_profile_name_change_avatar
                ?: throw NullPointerException(), getPvSpCall(), Uri.fromFile(file), getContext())
    }

    //保存用户信息
    private fun saveUserInfoToServer(firstName: String?, lastName: String?)
    {
        // Nothing is sent and the screen stays when ToolUtil.showNetResult returns false.
        if (!ToolUtil.showNetResult(getContext()))
        {
            return
        }
        // An upload is queued only on a photo return with an existing file; the counter goes up
        // before the call.
        if (isSnap ?: throw NullPointerException())
        {
            if (this.file != null)
            {
                if (this.file!!.exists() && ToolUtil.showNetResult(getContext()))
                {
                    requestServerNum++
                    getPvServerCall().uploadImage(this.file?.getAbsolutePath() ?: throw NullPointerException(), getPvServerCallback())
                }
            }
        }
        //姓或昵称有改动时才提交到后台
        if ((!TextUtils.isEmpty(firstName) && firstName != (if (CustomConfig.isShowSingleUseName()) getUserInfo()?.name else getUserInfo()?.firstName))
                || (!TextUtils.isEmpty(lastName) && lastName != getUserInfo()?.lastName))
        {
            // Reached only when a non-empty name differs from the stored one. For example, an
            // unchanged first name "Ann" with an empty last name sends no edit.
            updateFirstName = firstName
            // An empty update falls back to the stored first name.
            val userFirstName: String? = if (TextUtils.isEmpty(updateFirstName)) getUserInfo()?.firstName else updateFirstName
            if (CustomConfig.isShowSingleUseName())
            {
                // The request is counted before it is sent.
                requestServerNum++
                if (ToolUtil.showNetResult(getContext()))
                {
                    // Single-name edit: the name goes in the first argument, the first and last
                    // name arguments are empty, and the other profile values come from the user
                    // info. Any null among gender through unit throws.
                    getPvServerCall().accountEdit(updateFirstName,
                            "",
                            "",
                            "",
                            getUserInfo()?.gender ?: throw NullPointerException(),
                            getUserInfo()?.birthdayYear ?: throw NullPointerException(),
                            getUserInfo()?.birthdayMonth ?: throw NullPointerException(),
                            getUserInfo()?.birthdayDay ?: throw NullPointerException(),
                            getUserInfo()?.height?.toFloat() ?: throw NullPointerException(),
                            getUserInfo()?.weight ?: throw NullPointerException(),
                            getUserInfo()?.unit ?: throw NullPointerException(),
                            getUserInfo()?.country,
                            "",
                            "",
                            getUserInfo()?.locale,
                            0,
                            getPvServerCallback())
                }
            }
            else
            {
                updateLastName = lastName
                // An empty last-name update falls back to the stored last name.
                val userLastName: String? = if (TextUtils.isEmpty(updateLastName)) getUserInfo()?.lastName else updateLastName
                requestServerNum++
                if (ToolUtil.showNetResult(getContext()))
                {
                    // The display name joins both parts with a space: "Ann" and "Lee" give "Ann
                    // Lee".
                    getPvServerCall().accountEdit(userFirstName + " " + userLastName,
                            "",
                            userFirstName,
                            userLastName,
                            getUserInfo()?.gender ?: throw NullPointerException(),
                            getUserInfo()?.birthdayYear ?: throw NullPointerException(),
                            getUserInfo()?.birthdayMonth ?: throw NullPointerException(),
                            getUserInfo()?.birthdayDay ?: throw NullPointerException(),
                            getUserInfo()?.height?.toFloat() ?: throw NullPointerException(),
                            getUserInfo()?.weight ?: throw NullPointerException(),
                            getUserInfo()?.unit ?: throw NullPointerException(),
                            getUserInfo()?.country,
                            "",
                            "",
                            getUserInfo()?.locale,
                            0,
                            getPvServerCallback())
                }
            }
        }
        // With requests pending, a loading dialog waits for goServerResult. With none, for example
        // no photo and unchanged names, the screen moves on at once.
        if (requestServerNum > 0 && ToolUtil.showNetResult(getContext()))
        {
            DialogUtil.showLoadingDialog(getContext(), true)
        }
        else if (requestServerNum == 0)
        {
            nameGoNextOrBack(true)
        }
    }
}
