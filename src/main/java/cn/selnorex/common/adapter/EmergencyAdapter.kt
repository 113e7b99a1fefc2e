/*
 * Shows emergency contacts by name, with a delete icon that is visible only in edit mode. Each
 * bind gives the icon a click listener tied to that row's item. The public list, the UI and the
 * edit flag are what the delete callback reads and changes.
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
import cn.selnorex.common.model.EmergencyInfo
import cn.selnorex.common.view.ui.setting.SettingEmergencyContactUI

class EmergencyAdapter(context: Context, val mObjects: MutableList<EmergencyInfo>, val mUI: SettingEmergencyContactUI) : ArrayAdapter<EmergencyInfo>(context, R.layout.adapter_emergency, mObjects) {
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Rows read this on each bind, so visible icons update only after the list is refreshed.
     */
    var isEditMode = false

    override fun getView(position: Int, v: View?, parent: ViewGroup): View {
        var convertView = v
        if (convertView == null) convertView = mInflater.inflate(R.layout.adapter_emergency, parent, false)
        val nameView = convertView!!.findViewById<TextView>(R.id.text_name)
        val imgDel = convertView.findViewById<ImageView>(R.id.img_del)
        val itemInfo = getItem(position)
        // Binding a new listener each time keeps recycled rows from holding on to an earlier item.
        imgDel.setOnClickListener(EmergencyItemClickListener(this, itemInfo))
        itemInfo?.apply {
            nameView.text = name
        }
        imgDel.visibility = if (isEditMode) View.VISIBLE else View.GONE
        return convertView
    }
}
