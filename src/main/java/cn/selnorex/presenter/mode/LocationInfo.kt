package cn.selnorex.presenter.mode

/** A location fix as WeatherLocation posts it on EventBus; PPublicVar keeps the last one. */
class LocationInfo @JvmOverloads constructor(var latitude: Double, var longitude: Double, var cityName: String = "")
