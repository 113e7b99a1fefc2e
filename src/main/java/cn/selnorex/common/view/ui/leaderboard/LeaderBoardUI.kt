/*
 * Shows today's leaderboard together with the current user's name, photo and step count. initData
 * fills the profile views from pvSpCall and, when the network is available, asks for the ddid. A
 * successful QUERY_DDID starts queryLeardToday for today's date, and a successful
 * QUERY_LEARD_TODAY fills the list and looks up the user's own row by ddid. Each onResume also
 * calls PServer.accountQuery, and its ACCOUNT_QUERY reply refreshes the photo and name. The
 * inherited mIsResume flag controls whether the leaderboard request is sent and whether the
 * failure toast appears.
 */
package cn.selnorex.common.view.ui.leaderboard

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.adapter.LeaderboardAdapter
import cn.selnorex.common.device.CustomConfig
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.presenter.implement.PServer
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.util.CommonUtil
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.server.mode.Leard.GetLeardTodayNet
import cn.selnorex.server.mode.Leard.LeardTodayModel
import cn.selnorex.server.mode.base.BaseResponse

import com.facebook.drawee.view.SimpleDraweeView

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * leaderboard界面
 */

class LeaderBoardUI(context: Context): BaseUI(context)
{

    private var mListLeaderBoard: ListView? = null
    private var mImgMyPhoto: SimpleDraweeView? = null
    private var mTextName: TextView? = null
    private var mTextRank: TextView? = null
    private var mTextMyStep: TextView? = null
    private var mImgSearch: ImageView? = null

    override fun init()
    {
        initView()
    }

    private fun initView()
    {
        setMiddle(View.inflate(context, R.layout.ui_leader_board, null) as ViewGroup)
        mListLeaderBoard = middle?.findViewById(R.id.list_leaderboard) as ListView?
        mTextName = middle?.findViewById(R.id.text_name) as TextView?
        mImgMyPhoto = middle?.findViewById(R.id.img_my_photo) as SimpleDraweeView?
        mTextRank = middle?.findViewById(R.id.text_rank) as TextView?
        mTextMyStep = middle?.findViewById(R.id.text_my_step) as TextView?
        mImgSearch = middle?.findViewById(R.id.img_search) as ImageView?
        DiffUIFromCustomTypeUtil.updateGoneView4Allview(middle?.findViewById(R.id.iv_title_bg) as View?)
    }

    override fun onClick(v: View)
    {
        if(v.id == R.id.img_search)
        {
            UIManager.changeUI(LeaderBoardSearchUI::class.java)
        }
    }

    override fun getID(): String {
        return ID.LEADER_BOARD
    }


    override fun initData()
    {
        super.initData()

        mIsResume = true
        // The !! throws if img_my_photo is missing from the layout.
        AppUtil.updateHeadPhoto(mImgMyPhoto!!, pvSpCall)
        LogUtil.i(TAG, " pvSpCall.getGender(): ${pvSpCall.gender}")
        var name  = pvSpCall.firstName + " " + pvSpCall.lastName
        // When single-name display is configured, pvSpCall.name replaces the "first last" form,
        // and a null name becomes an empty string.
        if(CustomConfig.isShowSingleUseName()) name = pvSpCall.name ?: ""
        // If both name parts are empty, name is " ". Trimming leaves "", so the view shows an
        // empty string rather than a lone space.
        mTextName?.text = if (TextUtils.isEmpty(name.trim())) "" else name
        mImgSearch?.setOnClickListener(this)
        if(CommonUtil.checkNetWork(context))
        {
            // The leaderboard is not requested here: it is chained from the QUERY_DDID success
            // branch, which reads the ddid from pvSpCall.
            pvServerCall.queryDDID(pvServerCallback, pvSpCall.accountID)
        }
    }

    override fun onPause()
    {
        super.onPause()
        mIsResume = false
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, not just the first, so the photo and name can refresh each
        // time the screen returns.
        PServer.accountQuery(pvServerCallback)
    }

    override fun onServerSuccess(requestType: PVServerCallback.RequestType, baseResponse: BaseResponse?)
    {
        when(requestType)
        {
            PVServerCallback.RequestType.QUERY_DDID->
            {
                val ddid = pvSpCall.ddid
                LogUtil.i(TAG, "ddid is:" + ddid)
                if (mIsResume) {
                    if (ToolUtil.showNetResult(context)) {
                        // The date is formatted as yyyy-MM-dd in the device's default time zone.
                        // It is passed as both range ends, so the request covers that single day,
                        // using the default page index and count.
                        val date = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(System.currentTimeMillis())
                        pvServerCall.queryLeardToday(pvServerCallback, ddid, date, date, PublicConstant.DEFAULT_LEADER_PAGE_INDEX, PublicConstant.DEFAULT_LEADER_PAGE_COUNT, "")
                    }
                }
            }

            PVServerCallback.RequestType.QUERY_LEARD_TODAY->
            {
                LogUtil.i(TAG, "query leader today success")
                if(baseResponse is GetLeardTodayNet)
                {
                    val listLeardTodayModel = baseResponse.details

                    // A null or empty details list leaves the earlier list, rank and step views as
                    // they were.
                    if (listLeardTodayModel != null && listLeardTodayModel.size > 0) {

                        loadLeaderBoardList(listLeardTodayModel)
                        computeRank(listLeardTodayModel)
                    }
                }

                // The dialog closes for every QUERY_LEARD_TODAY success, even when the response is
                // not a GetLeardTodayNet.
                DialogUtil.closeDialog()
            }
            PVServerCallback.RequestType.ACCOUNT_QUERY ->
            {
                AppUtil.updateHeadPhoto(mImgMyPhoto!!, pvSpCall)
                LogUtil.i(TAG, " pvSpCall.getGender(): ${pvSpCall.gender}")
                var name  = pvSpCall.firstName + " " + pvSpCall.lastName
                if(CustomConfig.isShowSingleUseName()) name = pvSpCall.name ?: ""
                mTextName?.text = if (TextUtils.isEmpty(name.trim())) "" else name
            }
            else -> {
            }
        }
    }

    override fun onServerFail(requestType: PVServerCallback.RequestType, errorCode: Int)
    {
        when(requestType)
        {
            // Only a QUERY_DDID failure produces a message. Failures of QUERY_LEARD_TODAY and
            // ACCOUNT_QUERY are ignored here.
            PVServerCallback.RequestType.QUERY_DDID -> showFaildMessage()
            else -> {
            }
        }
    }

    private fun showFaildMessage()
    {
        DialogUtil.closeDialog()
        // The dialog is closed in all cases, but the toast appears only while the screen is
        // active.
        if(mIsResume) {
            ViewUtil.showToast(context, R.string.s_get_leaderboard_failed)
        }
    }

    override fun goBack()
    {
        super.goBack()
        // The context is cast to Activity after the base goBack, and the cast throws if this UI
        // was built with a non-Activity context.
        ViewUtil.showExitApp(context as Activity)
    }

    /**
     * 加载leaderboard列表
     */
    private fun loadLeaderBoardList(listLeardToday: List<LeardTodayModel>)
    {
        LogUtil.i(TAG, "loadLeaderBoardList")
        val adapter = LeaderboardAdapter(context, listLeardToday)
        mListLeaderBoard?.adapter = adapter
        mListLeaderBoard?.onItemClickListener = AdapterView.OnItemClickListener { _, _, _, _ -> }
    }

    private fun computeRank(listLeardToday: List<LeardTodayModel>)
    {
        val ddid = pvSpCall.ddid
        // This is a linear scan where the first row whose ddId equals the stored ddid wins. If no
        // row matches, for example because the user is outside the returned page, the rank and
        // step views keep their previous values.
        for(i in 0 until listLeardToday.size)
        {
            if(ddid == listLeardToday[i].ddId)
            {
                // Both branches hide and clear the rank view. The step text differs only in form:
                // a step count of 0 gives "0", and 5234 gives "5234".
                if(listLeardToday[i].sportsStep == 0)
                {
                    mTextRank?.text = ""
                    mTextRank?.visibility = View.GONE
                    mTextMyStep?.text = "0"
                }
                else
                {
                    mTextRank?.visibility = View.GONE
                    mTextRank?.text = ""
                    mTextMyStep?.text = "" + listLeardToday[i].sportsStep
                }
                break
            }
        }
    }

    companion object
    {
        // TAG is the class's simple name, "LeaderBoardUI", and it is used as the log tag in this
        // class.
        internal val TAG = LeaderBoardUI::class.java.simpleName
    }
}
