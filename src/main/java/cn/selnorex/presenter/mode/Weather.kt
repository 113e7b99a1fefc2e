package cn.selnorex.presenter.mode

import cn.selnorex.server.mode.device.WeatherConditionSER
import cn.selnorex.server.mode.device.WeatherForecastSER
import cn.selnorex.server.mode.device.WeatherLocationSER

/**
 * The weather for the watch: the city shown, whether it follows the phone's location (isAuto) or
 * a chosen city, the server's current condition and forecast, and the temperature unit the user
 * picked (true: Fahrenheit).
 */
class Weather {
    var city: String? = null
    var isAuto = false
    var latitude = 0.0
    var longitude = 0.0
    lateinit var condition: WeatherConditionSER
    var location: WeatherLocationSER? = null
    val forecastList: MutableList<WeatherForecastSER> = ArrayList()
    /** true: Fahrenheit. */
    var isTemperatureUnit = false
        @JvmName("temperatureUnitValue") get
        @JvmName("putTemperatureUnit") set

    fun setForecastList(list: List<WeatherForecastSER>?) {
        forecastList.clear()
        list?.let { forecastList.addAll(it) }
    }

    /** The current condition; without one, today's forecast (its mean temperature) stands for it. */
    fun resetCondition(newCondition: WeatherConditionSER?) {
        condition = newCondition ?: WeatherConditionSER().apply {
            forecastList.firstOrNull()?.let {
                date = it.date
                temp = (it.high + it.low) / 2
                code = it.code
                text = it.text
            }
        }
        location?.let {
            latitude = it.lat
            longitude = it.lng
        }
    }

    fun isTemperatureUnit() = isTemperatureUnit

    fun setTemperatureUnit(isFahrenheit: Boolean) {
        isTemperatureUnit = isFahrenheit
    }

    override fun toString(): String = "Weather(city=$city, isAuto=$isAuto, temp=${if (::condition.isInitialized) condition.temp else null}, " +
            "forecast=${forecastList.size} days)"
}
