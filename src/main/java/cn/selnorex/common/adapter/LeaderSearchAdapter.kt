/*
 * Shows user search results as list rows, each with a button to follow or unfollow that user
 * through the server. getView reuses row views through a ViewHolder stored in the view tag, fills
 * the avatar, name and button label from the JoinModel, then sets a click listener. The listener
 * either calls PServer.followFriend at once or, after a confirmation dialog, calls
 * PServer.handleFriend. The server callbacks change isFriend (and memberId after a follow) on the
 * same JoinModel object the adapter holds, then call notifyDataSetChanged, so the next bind draws
 * the label from the changed item. One click timestamp is shared by every row.
 */
package cn.selnorex.common.adapter

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import cn.selnorex.common.R
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.implement.PServer
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.util.CommonUtil
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.server.ServerVal
import cn.selnorex.server.constant.Urls
import cn.selnorex.server.mode.Leard.FollowFriendNet
import cn.selnorex.server.mode.Leard.JoinModel
import cn.selnorex.server.mode.base.BaseResponse
import com.facebook.drawee.view.SimpleDraweeView

class LeaderSearchAdapter(context: Context, objects: List<JoinModel>) : ArrayAdapter<JoinModel>(context, R.layout.adapter_leader_board_search, objects) {

    private val mInflater: LayoutInflater
    /**
     * Time in milliseconds of the last accepted follow or unfollow click. It is one field for the
     * whole adapter, so a click on any row also blocks clicks on every other row for the next two
     * seconds.
     */
    private var mLastClickTime: Long = 0

    var mOnFailListener: OnFailListener? = null

    /**
     * Caches the three child views so findViewById runs only when a row view is first set up, not
     * on every later bind of that view.
     */
    inner class ViewHolder {
        var imgHeadPhoto: SimpleDraweeView? = null
        var textName: TextView? = null
        var textFollow: TextView? = null
    }

    init {
        mInflater = LayoutInflater.from(context)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_leader_board_search, parent, false)
        }
        // A recycled view already carries its holder in the tag, so the block below runs once per
        // inflated view.
        var holder: ViewHolder? = convertView!!.tag as ViewHolder?
        if (holder == null) {
            holder = ViewHolder()
            holder.imgHeadPhoto = convertView.findViewById(R.id.img_head_photo)
            holder.textName = convertView.findViewById(R.id.text_name)
            holder.textFollow = convertView.findViewById(R.id.text_follow)
            // The title text colour is applied only when the holder is created, so recycled rows
            // keep it without applying it again.
            DiffUIFromCustomTypeUtil.updateTitleTextColor(context, holder.textName!!)
            convertView.tag = holder
        }
        val item = getItem(position)
        // The placeholder shows while the avatar loads or if it fails to load. A gender of -1 or 0
        // selects the male avatar, and any other value selects the female one.
        holder!!.imgHeadPhoto?.hierarchy?.setPlaceholderImage(if ((item.gender == (-1).toByte() || item.gender == 0.toByte())) R.mipmap.profile_avatar_man_sel else R.mipmap.profile_avatar_women_sel)
        // ServerVal.host is used when it is not empty, otherwise Urls.HOST; iconUrl is then
        // appended to it directly with no separator added.
        val host = if (TextUtils.isEmpty(ServerVal.host)) Urls.HOST else ServerVal.host
        holder.imgHeadPhoto?.setImageURI(host + item.iconUrl)
        holder.textName?.text = item.userName
        // isFriend equal to -1 means the user is not followed yet, so the button offers to follow.
        // Any other value shows the unfollow label and leads to the unfollow branch below.
        holder.textFollow?.setText(if (item.isFriend == (-1).toByte()) R.string.s_follow else R.string.s_unfollow)
        DiffUIFromCustomTypeUtil.updateLeaderBoardFollowAndUnFollowBG(true, holder.textFollow)
        holder.textFollow?.setBackgroundResource(R.drawable.follow_text_back)
        // A new listener is set on every bind, so a recycled view always acts on the item at its
        // current position.
        holder.textFollow?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // For example, after an accepted click at 10000 ms, a click at 11500 is dropped (a
                // gap of 1500) and a click at 12001 is accepted (a gap of 2001).
                val curClickTime = System.currentTimeMillis()
                // Ignore repeated clicks within two seconds
                if (curClickTime - mLastClickTime > 2000) {
                    mLastClickTime = curClickTime
                } else {
                    return
                }
                if (item == null) {
                    return
                }
                // The button stays disabled until a server callback, the cancel button or a
                // missing network turns it back on; each of those paths sets isEnabled to true
                // again.
                v!!.isEnabled = false
                if (item.isFriend == (-1).toByte()) {

                    if (ToolUtil.showNetResult(context)) {
                        DialogUtil.showProgressDialog(context, context.getString(R.string.s_loading), false, false)
                    } else {
                        v.isEnabled = true
                        return
                    }
                    // The caller's own id is passed together with the target's ddId.
                    val ddidSend = PSP.getDDID()
                    PServer.followFriend(object : PVServerCallback {
                        override fun onSuccess(obj: Any?, type: PVServerCallback.RequestType?) {}

                        override fun onSuccess(requestType: PVServerCallback.RequestType) {
                            LogUtil.i(TAG, "onSuccess 0")
                        }

                        // Only this success overload updates the row. It marks the item as
                        // followed (1) and keeps the memberId from the response, which the
                        // unfollow call later needs.
                        override fun onSuccess(baseResponse: BaseResponse?, type: PVServerCallback.RequestType) {
                            v.isEnabled = true
                            LogUtil.i(TAG, "onSuccess 1")
                            ViewUtil.showToastSuccess(context)
                            item.isFriend = 1.toByte()
                            if (baseResponse is FollowFriendNet) {
                                val net = baseResponse as FollowFriendNet?
                                item.memberId = net!!.memberId
                            }
                            notifyDataSetChanged()
                        }

                        override fun onFail(type: PVServerCallback.RequestType, code: Int, msg: String) {
                            v.isEnabled = true
                            LogUtil.i(TAG, "onFail")
                            DialogUtil.closeDialog()
                            ViewUtil.showToastFailed(context)
                        }

                        override fun onFail(type: PVServerCallback.RequestType?, message: String?) {}
                    }, ddidSend, item.ddId)
                } else {
                    if (ToolUtil.showNetResult(context)) {
                        // The context is cast to Activity here, so this adapter must be built with
                        // an Activity context or this line throws.
                        DialogUtil.showChooseGrayGoogleDialog(context as Activity, R.string.s_leaderboard, AppUtil.updateAppName(context, R.string.s_unfollow_tip) + item.userName + "?", object : DialogUtil.DialogOkCallBack {
                            override fun onClickOK() {
                                // Network is checked again because it may have dropped while the
                                // dialog was open.
                                if (!CommonUtil.checkNetWork(context)) {
                                    ToastUtil.showToast(R.string.s_net_unconnect)
                                    v.isEnabled = true
                                    return
                                }
                                DialogUtil.showProgressDialog(context, context.getString(R.string.s_loading), false, false)
                                LogUtil.i(TAG, "delete friend")
                                PServer.handleFriend(object : PVServerCallback {
                                    override fun onSuccess(requestType: PVServerCallback.RequestType) {
                                        v.isEnabled = true
                                        LogUtil.i(TAG, "cancle follow succ 0")
                                        ViewUtil.showToastSuccess(context)
                                        // Setting isFriend back to -1 makes the next bind show the
                                        // follow label and use the follow path.
                                        item.isFriend = -1
                                        notifyDataSetChanged()
                                    }

                                    override fun onSuccess(baseResponse: BaseResponse, requestType: PVServerCallback.RequestType) {
                                        LogUtil.i(TAG, "cancle follow succ 1")
                                    }

                                    override fun onSuccess(obj: Any?, type: PVServerCallback.RequestType?) {}

                                    override fun onFail(requestType: PVServerCallback.RequestType, responseCode: Int, message: String) {
                                        v.isEnabled = true
                                        LogUtil.i(TAG, "cancle follow fail")
                                        ViewUtil.showToastFailed(context)
                                    }

                                    override fun onFail(requestType: PVServerCallback.RequestType?, message: String?) {
                                    }
                                }, item.memberId, 3)
                            }
                        }, object : DialogUtil.DialogCancelCallBack {
                            // Cancelling changes no data; it re-enables the button and redraws the
                            // list.
                            override fun onClickCancel() {
                                v.isEnabled = true
                                notifyDataSetChanged()
                            }
                        })
                    } else {
                        v.isEnabled = true
                    }
                }
            }
        })
        return convertView
    }

    interface OnFailListener {
        fun onFail()
    }

    companion object {
        /**
         * Tag used in the log calls inside the click callbacks.
         */
        internal val TAG = LeaderSearchAdapter::class.java.simpleName
    }
}
