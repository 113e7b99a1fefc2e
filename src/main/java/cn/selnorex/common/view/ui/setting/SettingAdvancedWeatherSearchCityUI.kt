/*
 * Lets the user type a city name, queries the server for matching places and returns the picked
 * place to the weather settings screen. findCity sends the request. onServerSuccess fills cityList
 * with display strings and cityMap with each string's CitySER, and MyAdapter draws cityList.
 * Tapping a row copies that item's description and place_id into city and placeId, which goBack
 * passes back in the bundle. An empty or failed search clears the list and both fields before
 * showing a message.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import cn.selnorex.common.GlobalApplication
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.server.mode.base.BaseResponse
import cn.selnorex.server.mode.device.CitySER
import cn.selnorex.server.mode.device.GetCityListNet

import java.util.TreeMap

/**
 * Advanced Setting Weather Search City 的UI界面
 */
class SettingAdvancedWeatherSearchCityUI(context: Context) : BaseUI(context) {

    private var lv_city_list: ListView? = null
    private var et_city_name: EditText? = null

    private var ivClear: ImageView? = null
    private var ivSearch: ImageView? = null

    /**
     * Returned by goBack; stays empty until a row is picked, and clearWeather empties it again.
     */
    private var city = ""
    private var placeId = ""
    private var myAdapter: MyAdapter? = null
    /**
     * Display strings in server order; MyAdapter and the row click handler both index into this
     * list.
     */
    private val cityList = ArrayList<String>()
    /**
     * Maps each display string to its place. Its sorted key order is never used for display,
     * because rows follow cityList.
     */
    private val cityMap = TreeMap<String, CitySER>()

    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting_advanced_setting_weather_find_city, null) as ViewGroup
        ivSearch = middle?.findViewById(R.id.ivSearch)
        ivClear = middle?.findViewById(R.id.ivClear)
        et_city_name = middle?.findViewById(R.id.etSearchContent)
        lv_city_list = middle?.findViewById(R.id.lv_setting_advanced_setting_city_list)

        et_city_name?.apply {
            // The hint depends on whether the running package name equals
            // PublicConstant.allViewPackageName.
            hint = if (PublicConstant.allViewPackageName.equals(GlobalApplication.context!!.packageName))
                this@SettingAdvancedWeatherSearchCityUI.context.getString(R.string.s_enter_the_city_name)
            else
                this@SettingAdvancedWeatherSearchCityUI.context.getString(R.string.s_enter_the_city_name_tip)
        }

        DiffUIFromCustomTypeUtil.updateDialogEditText(context, et_city_name!!)
        setOnClickListener()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivSearch -> {
                findCity()
            }
            R.id.ivClear -> {
                //清空搜索框的输入内容
                et_city_name?.apply {
                    setText("")
                }
                //清空搜索结果内容
                cityList.clear()
                // If initData has not yet created the adapter, only the backing list is cleared.
                myAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun initData() {
        et_city_name?.setText("")
        if (myAdapter == null) {
            myAdapter = MyAdapter()
        }
        // The adapter is reattached and old results are dropped on every entry, but city and
        // placeId keep their earlier values.
        lv_city_list?.adapter = myAdapter
        if (cityList.size > 0) {
            cityList.clear()
        }
    }

    override fun goBack() {
        AppUtil.closeInputMethod(context, et_city_name!!)
        // city and placeId are put even when empty, for example after backing out without picking
        // a row.
        if (bundle == null) {
            bundle = Bundle()
        }
        LogUtil.i(TAG, "city: $city, placeId:$placeId")
        bundle?.putString(PublicConstant.BUNDLE_WEATHER_PLACE_ID, placeId)
        bundle?.putString(PublicConstant.BUNDLE_WEATHER_CITY, city)
        UIManager.changeUI(SettingAdvancedWeatherUI::class.java, bundle, false)
    }

    override fun onServerSuccess(requestType: PVServerCallback.RequestType, baseResponse: BaseResponse?) {
        // The loading dialog is closed for every request type, before the type is checked.
        DialogUtil.closeDialog()
        LogUtil.i(TAG, "requestType---: " + requestType.name)
        if (requestType == PVServerCallback.RequestType.GET_CITY_LIST) {
            if (baseResponse is GetCityListNet) {
                val placeList = baseResponse.placeList
                if (placeList != null && placeList.isNotEmpty()) {
                    cityMap.clear()
                    cityList.clear()
                    var cityStr: String
                    for (cityItem in placeList) {
                        // path is preferred over description for the row text. An item with
                        // neither is skipped, so the list can end up empty with no toast even when
                        // placeList was not empty.
                        cityStr = if (TextUtils.isEmpty(cityItem.path)) {
                            cityItem.description
                        } else {
                            cityItem.path
                        }
                        if (TextUtils.isEmpty(cityStr))
                            continue
                        cityList.add(cityStr)
                        // A repeated string adds a second row but overwrites the map entry, so
                        // both rows resolve to the last item with that string.
                        cityMap[cityStr] = cityItem
                    }
                } else {
                    // clearWeather empties cityList but not cityMap; leftover map entries are
                    // never reached, because lookups always go through cityList.
                    clearWeather(R.string.s_correct_the_city_name)
                }
            } else {
                clearWeather(R.string.s_correct_the_city_name)
            }

            myAdapter?.notifyDataSetChanged()
        }
    }

    override fun onServerFail(requestType: PVServerCallback.RequestType, errorCode: Int) {
        DialogUtil.closeDialog()
        if (requestType == PVServerCallback.RequestType.GET_CITY_LIST) {
            LogUtil.i(TAG, "errorCode: " + errorCode)
            clearWeather(R.string.s_unfind_weath_city_tip)
            myAdapter?.notifyDataSetChanged()
        }
    }

    private fun clearWeather(msgId: Int) {
        cityList.clear()
        city = ""
        placeId = ""
        ViewUtil.showToast(context, msgId)
    }

    override fun getID() = ID.SETTING_ADVANCED_SETTING_WEATHER_FIND_CITY

    fun setOnClickListener() {
        setOnClickListener(ivSearch, ivClear)
        lv_city_list?.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Positions outside cityList are ignored.
                if (position >= 0 && position < cityList.size) {
                    val cityItem = cityMap[cityList[position]]
                    LogUtil.i(TAG, "选择的城市是:$cityItem")
                    DialogUtil.showLoadingDialog(context, true)
                    // The name returned is the item's description, even when the row showed its
                    // path.
                    city = cityItem?.description ?: ""
                    placeId = cityItem?.place_id ?: ""
                    goBack()
                }
            }
        }

        // Only the ACTION_DOWN of Enter starts a search and is consumed. Other keys and the Enter
        // release return false, so the EditText handles them itself.
        et_city_name?.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {//修改回车键功能
                // 先隐藏键盘
                AppUtil.closeInputMethod(context, et_city_name!!)
                findCity()
                true
            } else {
                false
            }
        }
    }

    /**
     * 找寻城市
     */
    private fun findCity() {
        val cityName = et_city_name?.text.toString().trim()
        // Whitespace-only input trims to empty and is rejected with a toast before any request.
        if (TextUtils.isEmpty(cityName)) {
            ViewUtil.showToast(context, R.string.s_enter_the_city_name)
            return
        }
        AppUtil.closeInputMethod(context, et_city_name!!)
        // The request goes out only when ToolUtil.showNetResult returns true; otherwise nothing is
        // sent and no loading dialog appears.
        if (ToolUtil.showNetResult(context)) {
            DialogUtil.showLoadingDialog(context, true)
            // The answer comes back as GET_CITY_LIST through onServerSuccess or onServerFail.
            pvServerCall.getCityList(PublicConstant.WEATHER_LIST_KEY, cityName, false, pvServerCallback)
        }
    }

    /**
     * Reads cityList directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    private inner class MyAdapter : BaseAdapter() {

        override fun getCount(): Int {
            return cityList.size
        }

        override fun getItem(position: Int): Any {
            return cityList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            var convertView = convertView
            val holder: ViewHolder?
            if (convertView == null) {
                // A row is inflated only when no recycled view is given. Its holder is kept in the
                // view's tag, so the title colour update runs once per inflated row.
                convertView = View.inflate(context, R.layout.wg_weather_city_list, null)
                holder = ViewHolder()
                holder.tv_city = convertView!!.findViewById(R.id.tv_setting_advanced_setting_weather_city)
                DiffUIFromCustomTypeUtil.updateTitleTextColor(context, holder.tv_city!!)
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder?
            }

            holder?.tv_city?.text = cityList[position]
            return convertView
        }
    }

    private inner class ViewHolder {
        internal var tv_city: TextView? = null
    }

    companion object {
        private var TAG = SettingAdvancedWeatherSearchCityUI::class.java.simpleName
    }
}
