/*
 * Lists watch faces, binding each item's image resource and selected flag to a row view. Rows are
 * inflated only when none is recycled, and their child views are cached in a tag holder, so later
 * binds only reset the data.
 */
package cn.selnorex.common.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ImageView

import cn.selnorex.common.R
import cn.selnorex.common.model.BandWatchFace

class BandFaceAdapter(context: Context, objects: MutableList<BandWatchFace>) : ArrayAdapter<BandWatchFace>(context, R.layout.adapter_watch_face, objects) {
    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    override fun getView(position: Int, v: View?, parent: ViewGroup): View {
        var convertView = v
        if (convertView == null) convertView = mInflater.inflate(R.layout.adapter_watch_face, parent, false)
        // The holder is built only when the row has no tag yet, which is its first use after
        // inflation; reused rows already carry one.
        val holder: ViewHolder = convertView!!.tag as ViewHolder? ?: ViewHolder().apply {
            imgFace = convertView.findViewById(R.id.img_watch_face)
            checkSelect = convertView.findViewById(R.id.check_face_select)
            convertView.tag = this
        }
        // If the item is null, the row keeps whatever the recycled view showed last.
        getItem(position)?.apply {
            holder.imgFace?.setImageResource(facePhoto)
            holder.checkSelect?.isChecked = isSelect
        }
        return convertView
    }

    private inner class ViewHolder {
        internal var imgFace: ImageView? = null
        internal var checkSelect: CheckBox? = null
    }
}
