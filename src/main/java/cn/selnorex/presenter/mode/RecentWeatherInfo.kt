package cn.selnorex.presenter.mode

/** The last weather shown (kept as JSON under "recent_weather_info"). */
class RecentWeatherInfo(var city: String?, var temperature: Any?, var time: Long, var weatherType: String?)
