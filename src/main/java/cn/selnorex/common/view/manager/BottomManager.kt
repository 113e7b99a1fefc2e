package cn.selnorex.common.view.manager

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import cn.selnorex.common.R
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.shortcutSettings.ShortcutSettingsUI
import cn.selnorex.common.view.ui.activity.ActivityUI
import cn.selnorex.common.view.ui.leaderboard.LeaderBoardUI
import cn.selnorex.common.view.ui.payment.PaymentUI
import cn.selnorex.common.view.ui.reminder.ReminderUI
import cn.selnorex.common.view.ui.setting.SettingUI
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * MainActivity's bottom bar: one tab per main screen (activity, payment, leaderboard, shortcut
 * settings, reminders, settings). It shows on those screens only, marks the current one and
 * switches screens when a tab is tapped.
 */
object BottomManager : View.OnClickListener {

    /** The tab screens in the bar's order, with the ids their screens post. */
    private val tabScreens = arrayOf<Class<out BaseUI>>(ActivityUI::class.java, PaymentUI::class.java,
            LeaderBoardUI::class.java, ShortcutSettingsUI::class.java, ReminderUI::class.java, SettingUI::class.java)
    private val tabIds = arrayOf(arrayOf(ID.ACTIVITY, ID.NB_ACTIVITY), arrayOf(ID.PAYMENT), arrayOf(ID.LEADER_BOARD),
            arrayOf(ID.SHORTCUT_SETTINGS), arrayOf(ID.REMINDER), arrayOf(ID.SETTING, ID.NB_SETTING))
    private val tabViewIds = intArrayOf(R.id.rb_bottom_activity, R.id.rb_bottom_payment, R.id.rb_bottom_leaderboard,
            R.id.rb_bottom_shortcut_settings, R.id.rb_bottom_reminder, R.id.rb_bottom_settings)

    private var activity: Activity? = null
    private var bottomLayout: LinearLayout? = null
    private var buttons: Array<RadioButton>? = null

    fun init(activity: Activity) {
        this.activity = activity
        bottomLayout = activity.findViewById(R.id.rg_bottom)
        val radioButtons = tabViewIds.map { activity.findViewById<RadioButton>(it) }.toTypedArray()
        radioButtons.forEach { it.setOnClickListener(this) }
        buttons = radioButtons
        DiffUIFromCustomTypeUtil.updateBottomBG(bottomLayout)
        DiffUIFromCustomTypeUtil.updateBottomRadioButtomDrawables(activity, radioButtons[0], radioButtons[1],
                radioButtons[2], radioButtons[4], radioButtons[5])
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        activity = null
        bottomLayout = null
        buttons = null
    }

    /** The tab of a screen id, or -1 for a screen that is no tab. */
    fun tabOf(id: String?): Int = tabIds.indexOfFirst { it.contains(id) }

    fun isTab(id: String?): Boolean = tabOf(id) >= 0

    /** A screen was shown (UIManager.changeUI posts its id); other String events are not screens. */
    @Subscribe
    fun onScreenChanged(id: String) {
        if (id != UIManager.currentUI?.getID()) return
        val tab = tabOf(id)
        bottomLayout?.visibility = if (tab >= 0) View.VISIBLE else View.GONE
        val radioButtons = buttons ?: return
        if (tab < 0) return
        radioButtons.forEachIndexed { i, button -> button.isChecked = i == tab }
        DiffUIFromCustomTypeUtil.updateBottomRadioButtonTextColor(activity, tab, *radioButtons)
    }

    override fun onClick(v: View) {
        val tab = tabViewIds.indexOf(v.id)
        if (tab >= 0) {
            UIManager.changeUI(tabScreens[tab])
        }
    }
}
