package cn.selnorex.bluetooth.mode

/**
 * One day of forecast as the watch takes it: the day (seconds since 1970), a weather code and
 * temperatures in the unit chosen for the send (Celsius or Fahrenheit).
 */
data class WeatherBT @JvmOverloads constructor(
        var timeStamp: Long = 0,
        var weatherType: Int = 0,
        var currentTemperature: Int = 0,
        var highTemperature: Int = 0,
        var lowTemperature: Int = 0
)
