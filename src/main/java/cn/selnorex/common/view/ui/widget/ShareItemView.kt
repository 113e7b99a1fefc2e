/*
 * Builds a vertical, centred share entry that shows an icon, a number and a unit, inflated from a
 * layout resource.
 */
package cn.selnorex.common.view.ui.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.selnorex.common.R
import cn.selnorex.common.model.ShareItemInfo

/**
 * 分享项：图标、数值和单位
 */
class ShareItemView : LinearLayout {

    private var mImgResId: Int = 0
    private var mNum: String = ""
    private var mUnit: String = ""

    /**
     * Both constructors set the three fields before calling init, because init reads them to fill
     * the inflated views.
     */
    constructor(context: Context, imgResId: Int, num: String, unit: String) : super(context) {
        mImgResId = imgResId
        mNum = num
        mUnit = unit
        init()
    }

    constructor(context: Context, shareItemInfo: ShareItemInfo) : super(context) {
        mImgResId = shareItemInfo.imgResId
        // The !! operators throw if the ShareItemInfo's num or unit is null.
        mNum = shareItemInfo.num!!
        mUnit = shareItemInfo.unit!!
        init()
    }

    private fun init() {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        View.inflate(context, R.layout.view_share_item, this)
        findViewById<ImageView>(R.id.img_des).setImageResource(mImgResId)
        findViewById<TextView>(R.id.text_num).text = mNum
        findViewById<TextView>(R.id.text_unit).text = mUnit
    }
}
