/*
 * Shows one leaderboard row per LeardTodayModel, ranked by its list position. getView reuses a row
 * view and its cached ViewHolder, then writes the rank, step count, name and avatar. On the first
 * row the rank number is replaced by a trophy image.
 */
package cn.selnorex.common.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import cn.selnorex.common.R
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.server.ServerVal
import cn.selnorex.server.constant.Urls
import cn.selnorex.server.mode.Leard.LeardTodayModel
import com.facebook.drawee.view.SimpleDraweeView

/**
 * description 排行榜适配器
 */
class LeaderboardAdapter(context: Context, objects: List<LeardTodayModel>) : ArrayAdapter<LeardTodayModel>(context, R.layout.adapter_leader_board, objects) {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_leader_board, parent, false)
        }
        // The holder is taken from the view tag, so the view lookups below run only for a newly
        // inflated view.
        var holder: ViewHolder? = convertView!!.tag as ViewHolder?
        if (holder == null) {
            holder = ViewHolder()
            holder.textOrder = convertView.findViewById<View>(R.id.text_order) as TextView
            holder.imgChapion = convertView.findViewById<View>(R.id.img_champion) as ImageView
            holder.imgHeadPhoto = convertView.findViewById<View>(R.id.img_head_photo) as SimpleDraweeView
            holder.textStep = convertView.findViewById<View>(R.id.text_step) as TextView
            holder.textName = convertView.findViewById<View>(R.id.text_name) as TextView
            convertView.tag = holder
            // Text colours are applied to the three text views only once, when the holder is
            // created.
            DiffUIFromCustomTypeUtil.updateTitleTextColor(context, holder.textOrder!!, holder.textStep!!, holder.textName!!)
        }
        val item = getItem(position)
        // The rank is the position counted from one, so position 0 is shown as 1.
        holder!!.textOrder?.text = "" + (position + 1)
        // A null item leaves the step, name and avatar as they were last bound to this recycled
        // view; only the rank text is refreshed.
        if (item == null) {
            return convertView
        }

        holder.textStep?.text = "" + item.sportsStep
        // Only gender 1 picks the female placeholder; every other value, including 0 and -1, picks
        // the male one.
        holder.imgHeadPhoto?.hierarchy?.setPlaceholderImage(if (item.gender == 1.toByte()) R.mipmap.profile_avatar_women_sel else R.mipmap.profile_avatar_man_sel)
        // The avatar URI is the host, or Urls.HOST when ServerVal.host is empty, joined directly
        // to iconUrl.
        val host = if (TextUtils.isEmpty(ServerVal.host)) Urls.HOST else ServerVal.host
        holder.imgHeadPhoto?.setImageURI(host + item.iconUrl)
        holder.textName?.text = item.userName

        // Both branches set both visibilities because a recycled view may come from the first row
        // or from any other row.
        if (position == 0) {
            holder.imgChapion?.visibility = View.VISIBLE
            holder.textOrder?.visibility = View.GONE
            holder.imgChapion?.setImageResource(R.mipmap.leaderboard_icon_one)
        } else {
            holder.textOrder?.visibility = View.VISIBLE
            holder.imgChapion?.visibility = View.GONE
        }
        return convertView
    }


    inner class ViewHolder {
        var textOrder: TextView? = null
        var imgChapion: ImageView? = null
        var imgHeadPhoto: SimpleDraweeView? = null
        var textStep: TextView? = null
        var textName: TextView? = null
    }

    companion object {
        private val TAG = "LeaderboardAdapter"
    }
}
