/*
 * Fills share option rows with an icon and a description, both read as resource ids from each
 * ShareInfo. It uses the view-holder pattern: the two child lookups run once per inflated view and
 * are kept in the view's tag, so reused views skip findViewById.
 */
package cn.selnorex.common.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import cn.selnorex.common.R
import cn.selnorex.common.model.ShareInfo

class ShareAdapter(context: Context, objects: List<ShareInfo>) : ArrayAdapter<ShareInfo>(context, R.layout.adapter_share, objects) {
    private val mInflater: LayoutInflater = LayoutInflater.from(getContext())


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var mConvertView = convertView
        if (mConvertView == null) {
            mConvertView = mInflater.inflate(R.layout.adapter_share, parent, false)
        }
        var holder: ViewHolder? = null
        // Any tag on a reused view must be the ViewHolder set below, since it is cast without a
        // type check.
        val tag = mConvertView!!.tag
        if (null != tag) {
            holder = tag as ViewHolder
        }
        if (null == holder) {
            holder = ViewHolder()
            holder.imgShare = mConvertView!!.findViewById<View>(R.id.img_share) as ImageView
            holder!!.textDesc = mConvertView!!.findViewById<View>(R.id.text_des) as TextView
            mConvertView!!.tag = holder
        }

        val shareInfo = getItem(position)
        if (null != shareInfo && null != holder) {
            if (null != holder!!.imgShare) {
                // imgId and desId are resource ids, passed straight to setImageResource and
                // setText(Int).
                holder!!.imgShare!!.setImageResource(shareInfo!!.imgId)
            }

            if (null != holder!!.textDesc) {
                holder!!.textDesc!!.setText(shareInfo.desId)
            }
        }



        return mConvertView
    }

    inner class ViewHolder {
        var imgShare: ImageView? = null
        var textDesc: TextView? = null
    }


}
