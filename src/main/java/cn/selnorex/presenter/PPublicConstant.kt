package cn.selnorex.presenter

object PPublicConstant {
    /** The latitude and longitude of a LocationInfo that clears the kept location until a new fix comes. */
    const val RESET_LOCATION_LAT_LNG = -1.0
}
