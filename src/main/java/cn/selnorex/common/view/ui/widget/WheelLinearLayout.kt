/*
 * Builds a picker of up to three WheelCustomView columns from layout_wheel and draws two gray
 * lines that frame the selected row. setData picks a mode. With left and right lists it shows two
 * columns, or three if a centre list is also given. Otherwise only the centre column is shown.
 * setData also copies the row height from a visible wheel so onDraw can place the lines.
 * End-of-selection events from any wheel go through endSelect to the outer
 * OnWheelStatusClickListener. setData and the getters need the wheels, which only the AttributeSet
 * constructor inflates.
 */
package cn.selnorex.common.view.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import cn.selnorex.common.R
import cn.selnorex.common.view.ui.custom.WheelCustomView

class WheelLinearLayout : LinearLayout, WheelCustomView.OnSelectListener {


    companion object {

        private val TAG = "WheelLinearLayout"
        /**
         * Values 0, 1 and 2 are stored on the wheels with setTag and matched in setSelectedFont.
         * CENTER_TAG and RIGHT_TAG can be reassigned only inside this class.
         */
        val LEFT_TAG = 0
        var CENTER_TAG = 1
            private set
        var RIGHT_TAG = 2
            private set
    }

    /**
     * Inflates nothing, so all three wheels stay null and setData would throw at its !! height
     * reads.
     */
    constructor(context: Context) : super(context, null)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // A ViewGroup skips onDraw by default, and clearing this flag lets drawLine run.
        setWillNotDraw(false)
        init(context)
    }

    private var mWheelLeft: WheelCustomView? = null
    private var mWheelCenter: WheelCustomView? = null
    private var mWheelRight: WheelCustomView? = null

    private var linePaint: Paint? = null

    //数据
    //左侧数据列表
    private var mLeftList: List<String>? = ArrayList()
    //中间数据列表
    private var mCenterList: List<String>? = ArrayList()
    //右侧数据列表
    private var mRightList: List<String>? = ArrayList()

    //控件的高度
    private var controlHeight: Float = 0f
    //单位子控件的高度
    private var unitHeight = 50f
    /**
     * Used both as the stroke width and as the upward offset of the first line.
     */
    private val lineHeight = 1f

    /**
     * -1 means no colour was set, and drawLine then falls back to the wheel_custom_dialog_bg
     * resource.
     */
    private var mBackColor = -1


    /** 初始化 **/
    private fun init(context: Context) {

        val view = View.inflate(context, R.layout.layout_wheel, this)
        mWheelLeft = view.findViewById(R.id.wv_left)
        mWheelCenter = view.findViewById(R.id.wv_center)
        mWheelRight = view.findViewById(R.id.wv_right)
    }


    /**
     * @param mLeftList        数据--左边
     * @param mCenterList      数据--中央，如果中央的列表为null则说明是二级联动
     * @param mRightList       数据--右边
     * @param leftSelectPos    默认选中的位置--左边
     * @param centerSelectPos  默认选中的位置--中央
     * @param rightSelectPos   默认选中的位置--右边
     */
    fun setData(mLeftList: List<String>?, leftSelectPos: Int,
                mCenterList: List<String>?, centerSelectPos: Int,
                mRightList: List<String>?, rightSelectPos: Int) {

        // Both side lists must be non-null for the two- or three-column layout. Otherwise only the
        // centre wheel is shown.
        if (mLeftList != null && mRightList != null) {
            if (mCenterList == null) {
                mWheelCenter?.setVisibility(View.GONE)
                mWheelLeft?.setVisibility(View.VISIBLE)
                mWheelRight?.setVisibility(View.VISIBLE)
                this.mLeftList = mLeftList
                this.mRightList = mRightList
                // The heights are read from the right wheel because it is visible in both
                // multi-column modes.
                this.controlHeight = mWheelRight?.getControlHeight()!!
                this.unitHeight = mWheelRight?.getUnitHeight()!!

            } else {
                mWheelLeft?.setVisibility(View.VISIBLE)
                mWheelRight?.setVisibility(View.VISIBLE)
                mWheelCenter?.setVisibility(View.VISIBLE)

                this.mCenterList = mCenterList
                this.mLeftList = mLeftList
                this.mRightList = mRightList
                this.controlHeight = mWheelRight?.getControlHeight()!!
                this.unitHeight = mWheelRight?.getUnitHeight()!!

            }
        } else {
            mWheelLeft?.setVisibility(View.GONE)
            mWheelRight?.setVisibility(View.GONE)
            mWheelCenter?.setVisibility(View.VISIBLE)

            this.mCenterList = mCenterList
            // mCenterList may be null here, and then the private setData leaves the centre wheel's
            // data unchanged.
            this.controlHeight = mWheelCenter?.getControlHeight()!!
            this.unitHeight = mWheelCenter?.getUnitHeight()!!
        }

        // Runs after the lists are stored, since the private overload reads the fields, not the
        // arguments.
        setData(leftSelectPos,centerSelectPos,rightSelectPos)
        mWheelLeft?.setOnSelectListener(this)
        mWheelRight?.setOnSelectListener(this)
        mWheelCenter?.setOnSelectListener(this)

        mWheelLeft?.setTag(LEFT_TAG)
        mWheelRight?.setTag(RIGHT_TAG)
        mWheelCenter?.setTag(CENTER_TAG)
        // Redraws the divider lines with the unitHeight just copied.
        invalidate()
    }

    private fun setData(leftSelectPos: Int, centerSelectPos: Int, rightSelectPos: Int) {
        // Null or empty lists are skipped, so that wheel keeps its previous data.
        if (null != mLeftList && mLeftList?.size!! > 0) {
            mWheelLeft?.setData(mLeftList, leftSelectPos)
        }
        if (null != mCenterList && mCenterList?.size!! > 0) {
            mWheelCenter?.setData(mCenterList, centerSelectPos)
        }
        if (null != mRightList && mRightList?.size!! > 0) {
            mWheelRight?.setData(mRightList, rightSelectPos)
        }

    }

    /**
     * Only updates the wheels' contents. Visibility, stored lists, heights and listeners are left
     * as they are.
     */
    fun refreshData(mLeftList: List<String>?, leftSelectPos: Int, mCenterList: List<String>?, centerSelectPos: Int, mRightList: List<String>?, rightSelectPos: Int) {

        if (null != mLeftList && mLeftList.size > 0) {
            mWheelLeft?.refreshData(mLeftList, leftSelectPos)
        }
        if (null != mCenterList && mCenterList.size > 0) {
            mWheelCenter?.refreshData(mCenterList, centerSelectPos)
        }
        if (null != mRightList && mRightList.size > 0) {
            mWheelRight?.refreshData(mRightList, rightSelectPos)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawLine(canvas)
    }

    private fun drawLine(canvas: Canvas) {
        if (null == linePaint) {
            linePaint = Paint()
            linePaint?.isAntiAlias = true

        }
        if (mBackColor == -1) {
            linePaint?.setColor(resources.getColor(R.color.wheel_custom_dialog_bg))
        } else {
            linePaint?.setColor(mBackColor)
        }
        // Replaces the colour chosen just above, so the lines are drawn gray whatever mBackColor
        // holds.
        linePaint?.setColor(Color.GRAY)
        linePaint?.setStrokeWidth(lineHeight)
        // Recomputed from the laid-out height on every draw, replacing the value copied in
        // setData.
        controlHeight = ((height - paddingBottom)- paddingTop).toFloat()
        //第一条直线
        val startY = controlHeight / 2 - unitHeight / 2 - lineHeight
        canvas.drawLine(0f, startY, width.toFloat(), startY, linePaint!!)
        //第二条直线
        canvas.drawLine(0f, startY + unitHeight, width.toFloat(),
                startY + unitHeight, linePaint!!)

    }

    /**
     * A tag matching no column does nothing.
     */
    fun setSelectedFont(tag: Int, selectedFontSize: Float) {
        if (tag == LEFT_TAG) {
            mWheelLeft?.setSelectedFont(selectedFontSize)
        } else if (tag == CENTER_TAG) {
            mWheelCenter?.setSelectedFont(selectedFontSize)
        } else if (tag == RIGHT_TAG) {
            mWheelRight?.setSelectedFont(selectedFontSize)
        }
    }

    /**
     * Intermediate scroll positions are not forwarded, only the final one in endSelect.
     */
    override fun selecting(v: View, id: Int, text: String) {

    }

    override fun endSelect(v: View, id: Int, text: String) {
        // With no listener registered, the selection is dropped.
        if (null != wheelClickListener) {
            wheelClickListener?.endSelect(v, id, text)
        }
    }


    /**
     * Unlike refreshData, this passes the list through without a null or empty check.
     */
    fun leftRefreshData(dataList: List<String>, selectPos: Int) {
        mWheelLeft?.refreshData(dataList, selectPos)
    }

    fun centerRefreshData(dataList: List<String>, selectPos: Int) {
        mWheelCenter?.refreshData(dataList, selectPos)


    }

    fun rightRefreshData(dataList: List<String>, selectPos: Int) {
        mWheelRight?.refreshData(dataList, selectPos)
    }


    fun setOnWheelStatusClickListener(wheelClickListener: OnWheelStatusClickListener) {
        this.wheelClickListener = wheelClickListener
    }

    internal var wheelClickListener: OnWheelStatusClickListener? = null

    fun setBackColor(backColor: Int) {
        // Only stores the value and does not invalidate, so it shows on the next draw.
        this.mBackColor = backColor
    }


    interface OnWheelStatusClickListener {
        fun endSelect(v: View, id: Int, text: String)
    }

    fun getmWheelLeft(): WheelCustomView {
        // Throws if the layout was never inflated.
        return mWheelLeft!!
    }

    fun getmWheelRight(): WheelCustomView {
        return mWheelRight!!
    }

}
