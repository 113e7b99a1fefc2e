package cn.selnorex.common.view.manager

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.PublicVar
import cn.selnorex.common.R
import cn.selnorex.common.device.ViewUIConfig
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.custom.BatteryView
import cn.selnorex.presenter.interfaces.PVSPCall
import com.facebook.drawee.view.SimpleDraweeView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * MainActivity's title bar. On every screen change (the id UIManager posts) it shows the title
 * of that screen and the buttons the screen answers: back (or the drawer on the tab screens),
 * save or edit for goSave, sync for goSync, share for goShare, the date for goDate; the home
 * screen also gets the logo, the user's photo, name and country, the battery and the update badge.
 */
object TitleManager : View.OnClickListener {

    private var activity: Activity? = null
    var centerTextView: TextView? = null
        private set
    private var leftView: ImageView? = null
    private var saveView: ImageView? = null
    private var syncView: ImageView? = null
    private var rightTextView: TextView? = null
    private var shareView: ImageView? = null
    private var dateView: ImageView? = null
    private var updateView: ImageView? = null
    private var logoView: ImageView? = null
    private var headView: SimpleDraweeView? = null
    private var nameView: TextView? = null
    private var countryView: TextView? = null
    private var batteryView: BatteryView? = null
    private var currentId: String? = null

    fun init(activity: Activity) {
        this.activity = activity
        centerTextView = activity.findViewById(R.id.tv_title_center)
        leftView = activity.findViewById(R.id.iv_title_left)
        saveView = activity.findViewById(R.id.iv_title_save)
        syncView = activity.findViewById(R.id.iv_title_sync)
        rightTextView = activity.findViewById(R.id.tv_title_right)
        shareView = activity.findViewById(R.id.iv_title_share)
        dateView = activity.findViewById(R.id.iv_title_date)
        updateView = activity.findViewById(R.id.iv_title_update)
        logoView = activity.findViewById(R.id.iv_title_logo)
        headView = activity.findViewById(R.id.iv_title_photo)
        nameView = activity.findViewById(R.id.tv_title_name)
        countryView = activity.findViewById(R.id.tv_title_country)
        batteryView = activity.findViewById(R.id.bv_title_battery)
        for (v in arrayOf(leftView, saveView, syncView, rightTextView, shareView, dateView, updateView, batteryView, headView)) {
            v?.setOnClickListener(this)
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        activity = null
        centerTextView = null
        leftView = null
        saveView = null
        syncView = null
        rightTextView = null
        shareView = null
        dateView = null
        updateView = null
        logoView = null
        headView = null
        nameView = null
        countryView = null
        batteryView = null
        currentId = null
    }

    /** A screen was shown (UIManager.changeUI posts its id). */
    @Subscribe
    fun onScreenChanged(id: String) {
        val ui = UIManager.currentUI ?: return
        val context = activity ?: return
        if (id != ui.getID()) return // other Strings on EventBus (the Bluetooth link's) are no screen
        currentId = id
        val isHome = id == ID.ACTIVITY || id == ID.NB_ACTIVITY
        val titleId = context.resources.getIdentifier("title_" + id.toLowerCase(), "string", context.packageName)
        centerTextView?.text = if (titleId != 0) context.getString(titleId) else ""
        centerTextView?.visibility = if (isHome) View.GONE else View.VISIBLE
        leftView?.setImageResource(if (BottomManager.isTab(id)) R.mipmap.ic_title_menu else ViewUIConfig.backIcon)
        show(leftView, BottomManager.isTab(id) || overrides(ui, "goBack"))
        saveView?.setImageResource(ViewUIConfig.saveIcon)
        show(saveView, id != ID.LOGIN && overrides(ui, "goSave"))
        syncView?.setImageResource(ViewUIConfig.syncIcon)
        show(syncView, overrides(ui, "goSync"))
        rightTextView?.setText(R.string.s_sign_up)
        show(rightTextView, id == ID.LOGIN)
        show(shareView, overrides(ui, "goShare"))
        show(dateView, overrides(ui, "goDate", View::class.java))
        show(batteryView, isHome && overrides(ui, "goBatteryUpdate"))
        show(nameView, isHome)
        show(countryView, isHome)
        show(headView, isHome)
        show(updateView, false)
        show(logoView, false)
    }

    private fun overrides(ui: BaseUI, name: String, vararg types: Class<*>): Boolean =
            ui.javaClass.getMethod(name, *types).declaringClass != BaseUI::class.java

    private fun show(view: View?, isShow: Boolean) {
        view?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun onClick(v: View) {
        val ui = UIManager.currentUI ?: return
        when (v.id) {
            R.id.iv_title_left -> if (BottomManager.isTab(currentId) && PublicVar.drawer != null) {
                PublicVar.drawer?.openDrawer(PublicVar.drawer!!.getChildAt(1))
            } else {
                ui.goBack()
            }
            R.id.iv_title_save -> ui.goSave()
            R.id.iv_title_sync -> ui.goSync()
            R.id.tv_title_right -> ui.goSave()
            R.id.iv_title_share -> ui.goShare()
            R.id.iv_title_date -> ui.goDate(v)
            R.id.iv_title_update -> ui.goUpdate()
            R.id.bv_title_battery -> ui.goBatteryUpdate()
            R.id.iv_title_photo -> PublicVar.drawer?.openDrawer(PublicVar.drawer!!.getChildAt(1))
        }
    }

    /** The right-hand button: the text one, or the icon (sync on the home screen, else save or edit). */
    fun getSaveView(isText: Boolean): View? = when {
        isText -> rightTextView
        syncView?.visibility == View.VISIBLE -> syncView
        else -> saveView
    }

    fun getBatteryView(): BatteryView? = batteryView

    fun initTitleLogo() {
        show(logoView, true)
    }

    fun goneTitleLogo() {
        show(logoView, false)
    }

    /** The update badge shows on the screen with that id while a new firmware waits. */
    fun showUpdateView(id: String, isShow: Boolean) {
        updateView?.setImageResource(ViewUIConfig.updateIcon)
        show(updateView, isShow && id == currentId)
    }

    fun updateActivityUserInfo(name: String, country: String) {
        nameView?.text = name
        countryView?.text = country
    }

    fun updateHeadPhoto(pvSpCall: PVSPCall) {
        headView?.let { AppUtil.updateHeadPhoto(it, pvSpCall) }
    }

    /** PublicConstant.TYPE_SAVE or TYPE_EDIT: the right-hand button saves or starts editing. */
    fun updateShowRightType(type: Int) {
        saveView?.setImageResource(if (type == PublicConstant.TYPE_EDIT) ViewUIConfig.editIcon else ViewUIConfig.saveIcon)
        show(saveView, true)
    }
}
