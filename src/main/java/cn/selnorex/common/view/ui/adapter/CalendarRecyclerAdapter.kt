/*
 * Renders a calendar grid of DayBean cells, each either highlighted (white text on the colorId
 * background) or plain (grey or select-coloured text on white). Which one applies depends on
 * dateType (day, week or month mode), the bean's property, and whether the position falls inside
 * minPosition..maxPosition or at or before curMonthMaxPosition. In day mode, binding also records
 * the current-day position for getLastPosition. Each date text carries its adapter position as its
 * tag, which the click listener set in onCreateViewHolder hands to the OnChildClickListener.
 */
package cn.selnorex.common.view.ui.adapter

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.camera.util.LogUtil
import cn.selnorex.common.listener.OnChildClickListener
import cn.selnorex.common.model.DayBean

import java.util.Calendar

class CalendarRecyclerAdapter(
        private val context: Context,
        lists: List<DayBean>,
        colorId: Int, dateType: Int,
        calendar: Calendar,
        minPosition: Int, maxPosition: Int,
        curMonthMaxPosition: Int) : RecyclerView.Adapter<CalendarRecyclerAdapter.MyViewHolder>() {

    /**
     * Updated only while binding the current-day cell in day mode, so it stays 0 until that cell
     * has been bound.
     */
    private var lastPosition = 0
    private val inflater: LayoutInflater
    private val colorId: Int
    private val lists: List<DayBean>
    private var onChildClickListener: OnChildClickListener? = null
    private val dateType: Int
    private val minPosition: Int
    private val maxPosition: Int
    private val curMonthMaxPosition: Int
    private val calendar: Calendar

    init {
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        this.lists = lists
        this.colorId = colorId
        this.dateType = dateType
        this.calendar = calendar
        this.minPosition = minPosition
        this.maxPosition = maxPosition
        this.curMonthMaxPosition = curMonthMaxPosition
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CalendarRecyclerAdapter.MyViewHolder {
        val view = inflater.inflate(R.layout.wg_calendar_date_item, null)
        val holder = MyViewHolder(view)
        // One listener per holder; the position is read from the tag at click time, so it follows
        // the rebinding of a recycled holder.
        holder.tv_wg_calendar_date.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (onChildClickListener != null) {
                    // The tag is set in onBindViewHolder before the cell is shown; the second
                    // argument is always 0.
                    onChildClickListener!!.onChildClick(view, 0, view.tag as Int)
                }
            }
        })
        return holder
    }


    override fun onBindViewHolder(holder: CalendarRecyclerAdapter.MyViewHolder, position: Int) {
        val bean = lists[position]
        // Every branch sets both the text colour and the background, so a recycled cell never
        // keeps a previous highlight.
        if (bean.property == PublicConstant.CURRENT_DAY && dateType == PublicConstant.DATE_TYPE_DAY) {
            LogUtil.i("当前天")
            lastPosition = position
            holder.tv_wg_calendar_date.setTextColor(Color.WHITE)
            holder.tv_wg_calendar_date.setBackgroundResource(colorId)
        } else {
            // Days from the previous or next month that pad out the grid.
            if (bean.property == PublicConstant.LAST_MONTH || bean.property == PublicConstant.NEXT_MONTH) {
                // Week mode highlights an inclusive range: with minPosition 5 and maxPosition 11,
                // positions 5 to 11 are highlighted.
                if (dateType == PublicConstant.DATE_TYPE_WEEK && position >= minPosition && position <= maxPosition) {
                    holder.tv_wg_calendar_date.setTextColor(Color.WHITE)
                    holder.tv_wg_calendar_date.setBackgroundResource(colorId)
                } else {
                    /**
                     * 判断是不是当前月,如果不是则更改字体颜色
                     */
                    val currentMonth = calendar.get(Calendar.MONTH) + 1
                    val realMonth = Calendar.getInstance().get(Calendar.MONTH) + 1
                    // Highlights only in month mode, when the grid shows today's month and the
                    // cell lies at or before curMonthMaxPosition.
                    if (dateType == PublicConstant.DATE_TYPE_MONTH && bean.property == 4 && currentMonth == realMonth && position <= curMonthMaxPosition) {
                        holder.tv_wg_calendar_date.setTextColor(Color.WHITE)
                        holder.tv_wg_calendar_date.setBackgroundResource(colorId)
                    } else {
                        holder.tv_wg_calendar_date.setTextColor(ContextCompat.getColor(context, R.color.color_calendar_uncurrent_month))
                        holder.tv_wg_calendar_date.setBackgroundColor(Color.WHITE)
                    }
                }
            } else {
                /**
                 * 当前月以及当前月以前的
                 * 判断当前位置是不是在最小和最大位置范围之内
                 */
                if (dateType == PublicConstant.DATE_TYPE_MONTH) {
                    holder.tv_wg_calendar_date.setTextColor(Color.WHITE)
                    holder.tv_wg_calendar_date.setBackgroundResource(colorId)
                } else if (dateType == PublicConstant.DATE_TYPE_WEEK && position >= minPosition && position <= maxPosition) {
                    holder.tv_wg_calendar_date.setTextColor(Color.WHITE)
                    holder.tv_wg_calendar_date.setBackgroundResource(colorId)
                } else {
                    holder.tv_wg_calendar_date.setTextColor(ContextCompat.getColor(context, R.color.colorTextSelect))
                    holder.tv_wg_calendar_date.setBackgroundColor(Color.WHITE)
                }
            }
        }
        // The marker icon shows only for days with hasRealTimeSport.
        holder.iv_wg_calendar_date.visibility = if (bean.hasRealTimeSport) View.VISIBLE else View.GONE
        holder.tv_wg_calendar_date.tag = position
        holder.tv_wg_calendar_date.text = bean.day.toString()
    }

    override fun getItemCount(): Int {
        return lists.size
    }

    fun setOnChildClickListener(onChildClickListener: OnChildClickListener) {
        this.onChildClickListener = onChildClickListener
    }

    /**
     * Meaningful only after a day-mode current-day cell has been bound.
     */
    fun getLastPosition(): Int {
        return lastPosition
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tv_wg_calendar_date: TextView
        var iv_wg_calendar_date: ImageView

        init {
            tv_wg_calendar_date = itemView.findViewById<View>(R.id.tv_wg_calendar_date) as TextView
            iv_wg_calendar_date = itemView.findViewById<View>(R.id.iv_wg_calendar_date) as ImageView
        }
    }
}
