/*
 * Binds SMS record rows that show the receiver name, a formatted time and the message body. Bodies
 * that do not fit on one line get an open/close toggle. The toggle flips the record's isOpen flag
 * and redraws the whole list, and getView reads that flag to choose between one line and unlimited
 * lines. Fitting depends on the text view's laid-out width, so the first bind before layout
 * schedules one extra redraw, guarded by mRebindPending.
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
import cn.selnorex.common.model.SMSRecordInfo

import java.text.SimpleDateFormat
import java.util.Locale

class SMSRecordAdapter(context: Context, objects: MutableList<SMSRecordInfo>) : ArrayAdapter<SMSRecordInfo>(context, R.layout.adapter_sms_record, objects) {
    private var mIsEditMode: Boolean = false

    /**
     * Keeps more than one rebind from being posted while widths are still zero. It is cleared
     * inside the posted runnable just before the redraw, so a later zero-width bind can post
     * again.
     */
    private var mRebindPending: Boolean = false

    private val mInflater: LayoutInflater = LayoutInflater.from(getContext())

    /**
     * A single formatter instance is reused for every row.
     */
    private val mFormate: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CANADA)

    fun setEditMode(isEditMode: Boolean) {
        mIsEditMode = isEditMode
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var mConvertView = convertView
        if (mConvertView == null) {
            mConvertView = mInflater.inflate(R.layout.adapter_sms_record, parent, false)
        }

        val textRevName = mConvertView!!.findViewById<TextView>(R.id.text_rev_name)
        val textTime = mConvertView!!.findViewById<TextView>(R.id.text_time)
        val textContent = mConvertView!!.findViewById<TextView>(R.id.text_sms_content)
        val imgOpenClose = mConvertView!!.findViewById<ImageView>(R.id.img_open_close)
        val textOpenClose = mConvertView!!.findViewById<TextView>(R.id.text_open_close)
        val itemRecord = getItem(position)

        if (null != itemRecord) {
            textRevName.text = itemRecord.receiveName
            // updateTime is taken as seconds since the epoch and scaled to milliseconds:
            // 1700000000 becomes 1700000000000 before formatting.
            textTime.text = mFormate.format(itemRecord.updateTime.toLong() * 1000)
            textContent.text = itemRecord.smsContent

            // Measured as one unbroken line. width stays 0 until the view is first laid out, so on
            // an early bind any non-empty text counts as too wide; the rows are bound again after layout.
            val textContentWidth = textContent.paint.measureText(itemRecord.smsContent)
            if (textContent.width == 0 && !mRebindPending) {
                mRebindPending = true
                textContent.post {
                    mRebindPending = false
                    notifyDataSetChanged()
                }
            }
            // Compares the single-line text width with the view width. For example, 480px of text
            // in a 400px view shows the toggle, while 320px hides it and leaves the line count
            // unchanged.
            if (textContentWidth > textContent.width) {//超了
                imgOpenClose.visibility = View.VISIBLE
                textOpenClose.visibility = View.VISIBLE
                // The expanded state lives on the record, not the recycled view, so it follows the
                // data when rows scroll and views are reused.
                if (itemRecord.isOpen) {//展开
                    textContent.maxLines = Integer.MAX_VALUE
                    textOpenClose.setText(R.string.s_close)
                    imgOpenClose.setImageResource(R.mipmap.img_close)
                } else {//收起
                    textContent.maxLines = 1
                    textOpenClose.setText(R.string.s_open)
                    imgOpenClose.setImageResource(R.mipmap.img_open)
                }

            } else {
                imgOpenClose.visibility = View.GONE
                textOpenClose.visibility = View.GONE
            }

            // Both the label and the icon toggle the same record. Listeners are replaced on every
            // bind, so a reused view always acts on its current row's record.
            textOpenClose.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    itemRecord.isOpen = !itemRecord.isOpen
                    notifyDataSetChanged()
                }

            })
            imgOpenClose.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    itemRecord.isOpen = !itemRecord.isOpen
                    notifyDataSetChanged()
                }

            })
        }

        return mConvertView


    }


    companion object {
        private val TAG = SMSRecordAdapter::class.java.simpleName
    }
}
