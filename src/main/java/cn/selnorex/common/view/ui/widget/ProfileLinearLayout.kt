/*
 * Shows the profile header row of six step icons and lets the user open any step already reached.
 * The constructor loads three icon resource arrays and inflates the icons. A host then calls
 * isAlreadyClick with the page bundle, the furthest step reached and the current item, which makes
 * steps up to that position clickable and repaints the icons. A tap opens the matching profile UI
 * through UIManager with the stored bundle and reports the step index to the registered
 * OnLayoutItemClickListener. The icon list, the click indices and the array indices share one step
 * order: personal, gender, birth, height, weight, area.
 */
package cn.selnorex.common.view.ui.widget

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import cn.selnorex.common.R
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.profile.MyProfileBirthdayUI
import cn.selnorex.common.view.ui.profile.MyProfileCountryUI
import cn.selnorex.common.view.ui.profile.MyProfileGenderUI
import cn.selnorex.common.view.ui.profile.MyProfileHeightUI
import cn.selnorex.common.view.ui.profile.MyProfileNameUI
import cn.selnorex.common.view.ui.profile.MyProfileWeightUI
import cn.selnorex.presenter.util.LogUtil
import java.util.ArrayList

/**
 * @Description : 用户信息界面设置头部 的进度条水平布局
 */
class ProfileLinearLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null) : LinearLayout(context, attrs), View.OnClickListener {
    /**
     * 首次选择Item图标组
     */
    private var unSelectFirstArray: IntArray? = null
    /**
     * Item图标组
     */
    private var unSelectedArray: IntArray? = null
    /**
     * 选择Item图标组
     */
    private var selectArray: IntArray? = null
    /**
     * Icons in step order, index 0 personal through 5 area; setPosition indexes this list and the
     * three arrays by the same position.
     */
    private var iconList: MutableList<ImageView>? = null

    //图像
    private var iv_profile_personal_top_icon: ImageView? = null
    private var iv_profile_area_top_icon: ImageView? = null
    private var iv_profile_birth_top_icon: ImageView? = null
    private var iv_profile_weight_top_icon: ImageView? = null
    private var iv_profile_height_top_icon: ImageView? = null
    private var iv_profile_gender_top_icon: ImageView? = null

    private var layoutItemClickListener: OnLayoutItemClickListener? = null
    private var bundle: Bundle? = null

    /**
     * initList must run before any setPosition call, because setPosition dereferences the arrays
     * with !!; initView fills iconList.
     */
    init {
        initList()
        initView()
    }

    private fun initList() {
        selectArray = DiffUIFromCustomTypeUtil.updateProfileTopIconSelectArray()
        unSelectedArray = DiffUIFromCustomTypeUtil.updateProfileTopIconSelectedArray()
        unSelectFirstArray = DiffUIFromCustomTypeUtil.updateProfileTopIconFirstArray()
    }

    /**
     * 控件初始化
     */
    private fun initView() {
        // Inflating with this as root attaches the layout's children to this view, so findViewById
        // on the result finds the six icons.
        val view = View.inflate(context, R.layout.wg_profile_top_icon, this)
        iv_profile_personal_top_icon = view.findViewById(R.id.iv_profile_personal_top_icon)
        iv_profile_area_top_icon = view.findViewById(R.id.iv_profile_area_top_icon)
        iv_profile_gender_top_icon = view.findViewById(R.id.iv_profile_gender_top_icon)
        iv_profile_birth_top_icon = view.findViewById(R.id.iv_profile_birth_top_icon)
        iv_profile_weight_top_icon = view.findViewById(R.id.iv_profile_weight_top_icon)
        iv_profile_height_top_icon = view.findViewById(R.id.iv_profile_height_top_icon)
        // The null check and clear keep the list at exactly six entries even if initView ran
        // again.
        if (iconList == null) {
            iconList = ArrayList()
        }
        iconList?.clear()
        // This add order defines the step indices used by setPosition and onClick; reordering it
        // makes icons show another step's images and report the wrong index.
        iconList?.add(iv_profile_personal_top_icon!!)
        iconList?.add(iv_profile_gender_top_icon!!)
        iconList?.add(iv_profile_birth_top_icon!!)
        iconList?.add(iv_profile_height_top_icon!!)
        iconList?.add(iv_profile_weight_top_icon!!)
        iconList?.add(iv_profile_area_top_icon!!)
    }

    /**
     * Entry point for a page: stores the bundle that onClick forwards, then enables clicks and
     * repaints. Until it is called, icon clicks are ignored.
     */
    fun isAlreadyClick(bundle: Bundle, position: Int, item: Int) {
        this.bundle = bundle
        setItemClick(position)
        setPosition(position, item)
    }

    /**
     * 各页面的点击事件
     */
    fun setItemClick(position: Int) {
        // Position n attaches this listener to steps 0 through n, e.g. 3 enables personal, gender,
        // birth and height. Listeners are never removed, so a later call with a smaller position
        // leaves earlier icons clickable; 0 or any other value adds none.
        when (position) {
            1 -> {
                iv_profile_gender_top_icon?.setOnClickListener(this)
                iv_profile_personal_top_icon?.setOnClickListener(this)
            }
            2 -> {
                iv_profile_birth_top_icon?.setOnClickListener(this)
                iv_profile_gender_top_icon?.setOnClickListener(this)
                iv_profile_personal_top_icon?.setOnClickListener(this)
            }
            3 -> {
                iv_profile_height_top_icon?.setOnClickListener(this)
                iv_profile_birth_top_icon?.setOnClickListener(this)
                iv_profile_gender_top_icon?.setOnClickListener(this)
                iv_profile_personal_top_icon?.setOnClickListener(this)
            }
            4 -> {
                iv_profile_weight_top_icon?.setOnClickListener(this)
                iv_profile_height_top_icon?.setOnClickListener(this)
                iv_profile_birth_top_icon?.setOnClickListener(this)
                iv_profile_gender_top_icon?.setOnClickListener(this)
                iv_profile_personal_top_icon?.setOnClickListener(this)
            }
            5 -> {
                iv_profile_area_top_icon?.setOnClickListener(this)
                iv_profile_weight_top_icon?.setOnClickListener(this)
                iv_profile_height_top_icon?.setOnClickListener(this)
                iv_profile_birth_top_icon?.setOnClickListener(this)
                iv_profile_gender_top_icon?.setOnClickListener(this)
                iv_profile_personal_top_icon?.setOnClickListener(this)
            }
        }
    }

    /**
     * 各项目点击图片的逻辑
     */
    fun setPosition(mSelectPos: Int, item: Int) {
        LogUtil.i(TAG, "mSelectPos: $mSelectPos,item: $item")
        // mSelectPos is clamped to the last array index, e.g. with six entries a value of 9
        // becomes 5. item is not clamped and must be a valid index of both selectArray and
        // iconList.
        val max = selectArray!!.size - 1
        val mPosition = if (mSelectPos > max) {
            max
        } else {
            mSelectPos
        }
        iconList!![item].setImageResource(selectArray!![item])
        // Other icons up to the clamped position get the unSelectedArray image, later ones the
        // unSelectFirstArray image. Example with six entries, mSelectPos 3, item 1: icon 1 is
        // selected, icons 0, 2 and 3 use unSelectedArray, and icons 4 and 5 use
        // unSelectFirstArray. The loop runs over selectArray, so iconList and the other arrays
        // must be at least that long. A negative position sends every non-selected icon to
        // unSelectFirstArray.
        for (i in selectArray!!.indices) {
            if (i != item) {
                if (mPosition >= i) {
                    iconList!![i].setImageResource(unSelectedArray!![i])
                } else {
                    iconList!![i].setImageResource(unSelectFirstArray!![i])
                }
            }
        }
    }

    override fun onClick(v: View) {
        // Without a bundle from isAlreadyClick, nothing happens and the listener is not called.
        if (bundle == null) {
            return
        }
        // Each branch opens the page for the tapped step with the stored bundle and records that
        // step's iconList index, which the listener receives after the page change; an unmatched
        // id leaves it at 0.
        var index = 0
        when (v.id) {
            R.id.iv_profile_area_top_icon -> {
                UIManager.changeUI(MyProfileCountryUI::class.java, bundle!!, false)
                index = 5
            }
            R.id.iv_profile_birth_top_icon -> {
                UIManager.changeUI(MyProfileBirthdayUI::class.java, bundle!!, false)
                index = 2
            }
            R.id.iv_profile_gender_top_icon -> {
                UIManager.changeUI(MyProfileGenderUI::class.java, bundle!!, false)
                index = 1
            }
            R.id.iv_profile_height_top_icon -> {
                UIManager.changeUI(MyProfileHeightUI::class.java, bundle!!, false)
                index = 3
            }
            R.id.iv_profile_personal_top_icon -> {
                UIManager.changeUI(MyProfileNameUI::class.java, bundle!!, false)
                index = 0
            }
            R.id.iv_profile_weight_top_icon -> {
                UIManager.changeUI(MyProfileWeightUI::class.java, bundle!!, false)
                index = 4
            }
        }
        layoutItemClickListener?.onLayoutItemClick(index)
    }

    /**
     * Callback receiving the step index of a tapped icon, in iconList order.
     */
    interface OnLayoutItemClickListener {
        fun onLayoutItemClick(position: Int)
    }

    fun setOnLayoutItemClickListener(layoutItemClickListener: OnLayoutItemClickListener) {
        this.layoutItemClickListener = layoutItemClickListener
    }

    companion object {
        private val TAG = ProfileLinearLayout::class.java.simpleName
    }
}
