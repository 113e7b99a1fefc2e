package cn.selnorex.common.view.ui.reminder

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.device.DiffUIFromDeviceTypeUtil
import cn.selnorex.common.listener.OnRecyclerItemClickListener
import cn.selnorex.common.model.ReminderItem
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.adapter.ReminderGridAdapter

/**
 * The kinds of reminder the watch knows, as a grid; a tap opens the add screen for that kind.
 * Back returns to the reminder list when there is one to return to.
 */
class ReminderGridUI(context: Context) : BaseUI(context) {

    companion object {
        /** The reminder types 1 to 7, in the order of R.array.reminder_type_names. */
        val REMINDER_TYPES = intArrayOf(1, 2, 3, 4, 5, 6, 7)
        const val BUNDLE_REMINDER_TYPE = "bundle_reminder_type"
    }

    private var rv_reminder_grid: RecyclerView? = null

    override fun getID(): String = ID.REMINDER_ADD_ONE

    override fun init() {
        middle = View.inflate(context, R.layout.ui_reminder_grid, null) as ViewGroup
        rv_reminder_grid = middle?.findViewById(R.id.rv_reminder_grid)
        rv_reminder_grid?.layoutManager = GridLayoutManager(context, 3)
        DiffUIFromCustomTypeUtil.updateReminderBG(rv_reminder_grid)
        val names = context.resources.obtainTypedArray(R.array.reminder_type_names)
        val items = REMINDER_TYPES.mapIndexed { i, type ->
            ReminderItem(DiffUIFromDeviceTypeUtil.updateReminderItemIconResId(type), names.getResourceId(i, 0), type)
        }
        names.recycle()
        val adapter = ReminderGridAdapter(context, items)
        adapter.setOnRecyclerViewItemClickListener(object : OnRecyclerItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val bundle = Bundle()
                bundle.putInt(BUNDLE_REMINDER_TYPE, items[position].tag)
                UIManager.changeUI(ReminderAddChgUI::class.java, bundle, false)
            }
        })
        rv_reminder_grid?.adapter = adapter
    }

    override fun goBack() {
        // Opened from the list's add button the list is there to go back to; opened because the
        // watch holds no reminder, back leaves the app as the list would.
        if (bundle?.getBoolean(PublicConstant.REMINDER_IS_REMINDER) == true) {
            bundle?.remove(PublicConstant.REMINDER_IS_REMINDER)
            UIManager.changeUI(ReminderUI::class.java, null, false)
        } else {
            cn.selnorex.common.utils.ViewUtil.showExitApp(activity)
        }
    }
}
