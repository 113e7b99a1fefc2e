/*
 * Lists SMS templates, marking the default one and showing a delete icon on each row while
 * isEditMode is on. The same mObjects list goes to ArrayAdapter and is exposed together with mUI,
 * so the delete flow can remove an item, persist the list and reset the settings screen. Each bind
 * attaches a new DeleteClickListener for that row's item.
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
import cn.selnorex.common.model.SMSTemplateInfo
import cn.selnorex.common.view.ui.setting.SettingSMSTemplateUI

class SMSTemplateAdapter(context: Context, internal val mObjects: MutableList<SMSTemplateInfo>, internal val mUI: SettingSMSTemplateUI) : ArrayAdapter<SMSTemplateInfo>(context, R.layout.adapter_sms_template, mObjects) {
    var isEditMode: Boolean = false
    private val mInflater: LayoutInflater = LayoutInflater.from(getContext())

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView: View? = convertView
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_sms_template, parent, false)
        }
        val itemInfo = getItem(position)
        val textDefault = convertView!!.findViewById<View>(R.id.text_default) as TextView
        val imgDel = convertView.findViewById<View>(R.id.img_del) as ImageView
        val textContent = convertView.findViewById<View>(R.id.text_content) as TextView
        // Visibility depends only on the adapter-wide flag, so changing isEditMode takes effect
        // only after the list is redrawn.
        imgDel.visibility = if (isEditMode) View.VISIBLE else View.GONE
        if (null != itemInfo) {
            textDefault.visibility = if (itemInfo.isDefault) View.VISIBLE else View.GONE
            textContent.text = itemInfo.content
        }

        imgDel.setOnClickListener(DeleteClickListener(this, itemInfo))

        return convertView
    }


}
