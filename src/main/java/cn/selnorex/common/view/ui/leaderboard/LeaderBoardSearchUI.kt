/*
 * A search screen for other users: typing a name and pressing the keyboard action sends that name
 * through pvServerCall.queryJoin, and a QUERY_JOIN reply fills the list with a
 * LeaderSearchAdapter. The inherited mIsResume flag is true between initData and onPause, and it
 * decides whether a search is sent and whether a failure toast is shown. When the adapter reports
 * a failure through OnFailListener, onFail repeats the search with the field's current text. Going
 * back closes the keyboard and switches to LeaderBoardUI, and onPause removes this screen class
 * from UIManager.
 */
package cn.selnorex.common.view.ui.leaderboard

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView

import cn.selnorex.common.R
import cn.selnorex.common.adapter.LeaderSearchAdapter
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.server.mode.Leard.QueryJoinNet
import cn.selnorex.server.mode.base.BaseResponse

/**
 * 搜索联系人界面
 */
class LeaderBoardSearchUI(context: Context)
    : BaseUI(context), LeaderSearchAdapter.OnFailListener
{
    private var mImgBack: ImageView? = null
    private var mEditSearch: EditText? = null
    private var mListSearchLeaderBoard: ListView? = null//所有联系人

    override fun init()
    {
        initView()
    }

    override fun getID(): String
    {
        return ID.LEADER_SEARCH
    }

    private fun initView()
    {
        setMiddle(View.inflate(context, R.layout.ui_leader_board_search, null) as ViewGroup)
        mEditSearch = middle?.findViewById(R.id.edit_search) as EditText?
        mImgBack = middle?.findViewById(R.id.img_back) as ImageView?
        mListSearchLeaderBoard = middle?.findViewById(R.id.list_search_leaderboard) as ListView?

        mEditSearch?.setOnEditorActionListener { v, actionId, event ->
            val name = mEditSearch?.text.toString().trim()

            // The text is trimmed first, so input made only of spaces counts as empty and shows a
            // tip instead of sending a request.
            if(TextUtils.isEmpty(name))
            {
                ViewUtil.showToast(context, R.string.s_enter_search_tip)
            }
            else
            {
                // A search is sent only while the screen is active and when showNetResult returns
                // true, but the keyboard is closed in every non-empty case.
                if (mIsResume) {
                    if (ToolUtil.showNetResult(context)) {
                        DialogUtil.showProgressDialog(context, context.getString(R.string.s_loading), false, false)
                        // The trimmed text is passed twice, with the stored ddid and -1, and the
                        // reply arrives as QUERY_JOIN in onServerSuccess or onServerFail.
                        pvServerCall.queryJoin(pvServerCallback, name, name, pvSpCall.ddid, -1)
                    }
                }

                AppUtil.closeInputMethod(context, mEditSearch!!)
            }

            // Returning true consumes every editor action, whatever its actionId or event.
            true
        }

        mImgBack?.setOnClickListener(this)
        DiffUIFromCustomTypeUtil.updateLeaderBoardSearchBG(context, mEditSearch)
    }

    override fun onClick(v: View)
    {
        when(v.id)
        {
            R.id.img_back->goBack()
        }
    }

    // This runs when LeaderSearchAdapter signals a failure, and it resends the query with whatever
    // the field holds now. Unlike the editor path, it does not check mIsResume.
    override fun onFail()
    {
        if(ToolUtil.showNetResult(context))
        {
            val name = mEditSearch?.text.toString().trim()

            DialogUtil.showProgressDialog(context, context.getString(R.string.s_loading), false, false)
            pvServerCall.queryJoin(pvServerCallback, name, name, pvSpCall.ddid, -1)
        }
    }

    override fun initData()
    {
        super.initData()
        mIsResume = true
    }

    override fun onPause()
    {
        super.onPause()

        // Clearing the flag makes later failure replies leave the dialog and toast alone, and it
        // stops new searches from the editor.
        mIsResume = false
        UIManager.deleteUI(LeaderBoardSearchUI::class.java)
    }

    override fun onServerSuccess(requestType: PVServerCallback.RequestType, baseResponse: BaseResponse?)
    {
        when(requestType)
        {
            PVServerCallback.RequestType.QUERY_JOIN->
            {
                // The progress dialog closes before the response type is checked, so it closes
                // even for a response of another type.
                DialogUtil.closeDialog()

                if(baseResponse is QueryJoinNet)
                {
                    val listAppUserInfo = baseResponse.accounts

                    // A null or empty list both show the not-found toast. An empty list still
                    // replaces the adapter and clears earlier results, while null keeps the old
                    // list.
                    if(listAppUserInfo == null || listAppUserInfo.size == 0)
                    {
                        ViewUtil.showToast(context, R.string.s_user_not_found)
                    }

                    if(listAppUserInfo != null)
                    {
                        mListSearchLeaderBoard?.adapter = LeaderSearchAdapter(context, listAppUserInfo)
                    }
                }
            }
            else -> {
            }
        }
    }

    override fun onServerFail(requestType: PVServerCallback.RequestType, errorCode: Int)
    {
        // A failure that arrives after onPause is ignored entirely, including closing the dialog.
        if(mIsResume)
        {
            DialogUtil.closeDialog()
            ViewUtil.showToast(context, R.string.s_search_friend_failed)
        }
    }

    override fun goBack()
    {
        // The !! throws if edit_search was not found when the layout was inflated.
        AppUtil.closeInputMethod(context, mEditSearch!!)
        UIManager.changeUI(LeaderBoardUI::class.java)
    }
}
