/*
 * Draws a dial of 60 tick marks and turns finger drags around its centre into rotation callbacks.
 * onLayout derives the centre and tick radii from the view's size, and onDraw walks the circle
 * from startAngle in 6-degree steps. During a drag, onTouchEvent sets startAngle from the finger
 * position and redraws. sendCommand compares the angles of the new and previous touch points about
 * the centre and reports clockwise or counter-clockwise to RotateCallBack, and lifting the finger
 * reports stop.
 */
package cn.selnorex.common.view.ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import cn.selnorex.common.R
import cn.selnorex.common.utils.UnitUtil

class AutomaticTimeView : View {

    companion object {
        private val TAG = AutomaticTimeView::class.java.simpleName
    }

    private val layoutRect = Rect()
    private var layoutWidth = 0f //View宽
    private var layoutHeight = 0f //View高
    private var circleX = 0f //外环中心x
    private var circleY = 0f //外环中心y
    private var startAngle = 0f //圆环开始角度
    private var paint1MinIntervalBackground: Paint? = null //表盘1分钟间隔画笔
    private var paint5MinIntervalBackground: Paint? = null //表盘5分钟间隔画笔
    private var topCenterLen = 0f //顶部刻度线中心长度
    private var bottomCenterBigLen = 0f //底部刻度大线中心长度
    private var bottomCenterSmallLen = 0f //底部刻度小线中心长度
    private var lastX = 0f //上次手指在屏幕的x
    private var lastY = 0f //上次手指在屏幕的y
    private var rotateCallBack:RotateCallBack?= null
    /**
     * When false, onTouchEvent consumes every event without moving the dial or firing any
     * callback.
     */
    private var isOnDraw:Boolean = true//是否通过滑动修改分钟，true：能修改分，false：不能

    /**
     * 顺时针、逆时针和停止的回调
     */
    interface RotateCallBack{
        fun clockwise()
        fun counterClockwise()
        fun stop()
    }

    fun setRotateCallBack(rotateCallBack: RotateCallBack){
        this.rotateCallBack = rotateCallBack
    }

    fun setIsOnDraw(isOnDraw:Boolean){
        this.isOnDraw = isOnDraw
    }

    constructor(context: Context) : super(context){
        initPaint()
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initPaint()
    }

    private fun initPaint() {

        paint5MinIntervalBackground = Paint()
        paint5MinIntervalBackground!!.isAntiAlias = true
        paint5MinIntervalBackground!!.isDither = true
        paint5MinIntervalBackground!!.color = context.resources.getColor(R.color.colorClickBlue)
        paint5MinIntervalBackground!!.style = Paint.Style.STROKE
        paint5MinIntervalBackground!!.strokeWidth = UnitUtil.sp2px(context, 2f).toFloat()

        paint1MinIntervalBackground = Paint()
        paint1MinIntervalBackground!!.isAntiAlias = true
        paint1MinIntervalBackground!!.isDither = true
        paint1MinIntervalBackground!!.color = context.resources.getColor(R.color.colorClickBlue)
        paint1MinIntervalBackground!!.style = Paint.Style.STROKE
        paint1MinIntervalBackground!!.strokeWidth = UnitUtil.sp2px(context, 0.6f).toFloat()

    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        getDrawingRect(layoutRect)
        layoutWidth = (layoutRect.right - layoutRect.left).toFloat()
        layoutHeight = (layoutRect.bottom - layoutRect.top).toFloat()
        circleX = layoutWidth / 2
        circleY = layoutHeight / 2
        // Ticks run from an outer radius inward, all scaled by height. For a height of 500, ticks
        // start at radius 210, five-minute ticks end at 185 and one-minute ticks at 200, so major
        // ticks are 25 px long and minor ones 10.
        topCenterLen = layoutHeight * 0.42f
        bottomCenterBigLen = layoutHeight * 0.37f
        bottomCenterSmallLen = layoutHeight * 0.4f

    }

    override fun onDraw(canvas: Canvas) {


        drawScale(canvas)//画刻度

    }

    /**
     * 画刻度
     */
    private fun drawScale(canvas: Canvas) {
        var mTempScale = 0f
        var mLineX: Float
        var mLineY: Float
        var mBottomX: Float
        var mBottomY: Float
        var mBottom: Float
        var mPaint: Paint?
        var mAngle = startAngle
        // A full turn in 6-degree steps gives 60 ticks, one per minute. mTempScale counts them so
        // that indices 0, 5, 10 and so on use the thicker paint.
        while (mAngle < 360 + startAngle) {
            val mHuDu = mAngle * Math.PI / 180 //当前刻度的弧度值
            if (mTempScale % 5 == 0f) {
                //5分钟的刻度
                mBottom = bottomCenterBigLen
                mPaint = paint5MinIntervalBackground
            } else {
                //1分钟的刻度
                mBottom = bottomCenterSmallLen
                mPaint = paint1MinIntervalBackground
            }
            //获取刻度顶部x，y
            mLineX = (topCenterLen * Math.sin(mHuDu)).toFloat() + circleX
            mLineY = (topCenterLen * Math.cos(mHuDu)).toFloat() + circleY
            //获取刻度底部x，y
            mBottomX = circleX + (Math.sin(mHuDu) * mBottom).toFloat()
            mBottomY = (mBottom * Math.cos(mHuDu)).toFloat() + circleY
            //画刻度
            canvas.drawLine(mLineX, mLineY, mBottomX, mBottomY, mPaint!!)
            mAngle += 6f
            mTempScale++
        }
    }


    override fun onTouchEvent(event: MotionEvent): Boolean {
        if(!isOnDraw){
            return true
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {

                // Stores the touch-down point so the first move's angle change is measured from
                // where the finger landed.
                lastX = event.x
                lastY = event.y
            }

            MotionEvent.ACTION_MOVE -> {

                val nowX = event.x
                val nowY = event.y

                val r = Math.sqrt(Math.pow((nowX - circleX).toDouble(), 2.0) + Math.pow((nowY - circleY).toDouble(), 2.0)).toFloat()

                if(nowX > circleX){
                    // On the right half, asin gives -90 to 90 degrees; on the left, acos gives 0
                    // to 180. For example, a finger level with the centre on the right gives 0.
                    startAngle = (Math.asin(((circleY - nowY) / r).toDouble()) * 180 / Math.PI).toFloat()
                }else{
                    startAngle = (Math.acos(((circleY - nowY) / r).toDouble()) * 180 / Math.PI).toFloat()
                }

                sendCommand(nowX, nowY)
                // Redraws so the ticks are laid out again from the new startAngle.
                postInvalidate()
            }

            MotionEvent.ACTION_UP -> {
                // Lifting the finger always reports stop, even when no rotation was reported.
                rotateCallBack?.stop()
            }
        }

        return true
    }

    /**
     * 转动
     */
    private fun sendCommand(nowX: Float, nowY: Float) {
        // Each atan of a slope lies between -90 and 90, so the difference is the swept angle,
        // positive when clockwise on screen. For example, moving from slope 0 to slope 1 on the
        // right side gives 45. Crossing the vertical through the centre makes the value jump by
        // about 180.
        val degrees = (Math.atan(((nowY - circleY) / (nowX - circleX)).toDouble()) - Math.atan(((lastY - circleY) / (lastX - circleX)).toDouble())) * 180 / Math.PI

        // The previous point is replaced only after the delta is computed, so each move is
        // measured against the event just before it.
        lastX = nowX
        lastY = nowY

        //旋转角度超过0.2（灵敏度）才回调
        if (0.2f < degrees && degrees < 60.0f) {
            rotateCallBack?.clockwise()
        } else if (-60.0f < degrees && degrees < -0.2f) {
            rotateCallBack?.counterClockwise()
        }

    }
}
