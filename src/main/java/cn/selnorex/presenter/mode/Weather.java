package cn.selnorex.presenter.mode;

import java.util.ArrayList;
import java.util.List;

import cn.selnorex.server.mode.device.WeatherConditionSER;
import cn.selnorex.server.mode.device.WeatherForecastSER;
import cn.selnorex.server.mode.device.WeatherLocationSER;

/**
 * The weather for the watch: the city shown, whether it follows the phone's location (isAuto) or
 * a chosen city, the server's current condition and forecast, and the temperature unit the user
 * picked (true: Fahrenheit). Java, as its callers use the unit both as a property and as calls.
 */
public class Weather {
    public String city;
    public boolean isAuto;
    public double latitude;
    public double longitude;
    public WeatherConditionSER condition;
    public WeatherLocationSER location;
    private final List<WeatherForecastSER> forecastList = new ArrayList<>();
    private boolean temperatureUnit;

    public List<WeatherForecastSER> getForecastList() {
        return forecastList;
    }

    public void setForecastList(List<WeatherForecastSER> list) {
        forecastList.clear();
        if (list != null) forecastList.addAll(list);
    }

    /** The current condition; without one, today's forecast (its mean temperature) stands for it. */
    public void resetCondition(WeatherConditionSER newCondition) {
        if (newCondition != null) {
            condition = newCondition;
        } else {
            condition = new WeatherConditionSER();
            if (!forecastList.isEmpty()) {
                WeatherForecastSER today = forecastList.get(0);
                condition.date = today.date;
                condition.temp = (today.high + today.low) / 2;
                condition.code = today.code;
                condition.text = today.text;
            }
        }
        if (location != null) {
            latitude = location.lat;
            longitude = location.lng;
        }
    }

    public boolean isTemperatureUnit() {
        return temperatureUnit;
    }

    public void setTemperatureUnit(boolean isFahrenheit) {
        temperatureUnit = isFahrenheit;
    }

    @Override
    public String toString() {
        return "Weather(city=" + city + ", isAuto=" + isAuto + ", temp=" + (condition == null ? null : condition.temp)
                + ", forecast=" + forecastList.size() + " days)";
    }
}
