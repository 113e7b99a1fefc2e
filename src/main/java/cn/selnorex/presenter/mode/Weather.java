package cn.selnorex.presenter.mode;

import java.util.ArrayList;
import java.util.List;

import cn.selnorex.server.mode.device.WeatherConditionSER;
import cn.selnorex.server.mode.device.WeatherForecastSER;
import cn.selnorex.server.mode.device.WeatherLocationSER;

/** The weather the app shows and sends to the watch: the city, the weather now and the days' forecast. */
public class Weather {
    public String city;
    /** The city follows the phone's location (else the city the user chose). */
    public boolean isAuto;
    public WeatherConditionSER condition;
    public WeatherLocationSER location;
    /** Fahrenheit when true. */
    private boolean temperatureUnit;
    private List<WeatherForecastSER> forecastList = new ArrayList<>();

    public boolean isTemperatureUnit() {
        return temperatureUnit;
    }

    public void setTemperatureUnit(boolean temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public List<WeatherForecastSER> getForecastList() {
        return forecastList;
    }

    public void setForecastList(List<WeatherForecastSER> forecastList) {
        this.forecastList = forecastList == null ? new ArrayList<>() : new ArrayList<>(forecastList);
    }

    /** The forecast of the condition's day takes the weather now (its type and name). */
    public void resetCondition(WeatherConditionSER condition) {
        if (condition == null || condition.date == null) return;
        for (WeatherForecastSER day : forecastList) {
            if (day.date != null && condition.date.startsWith(day.date)) {
                day.code = condition.code;
                day.text = condition.text;
            }
        }
    }

    @Override
    public String toString() {
        return "Weather{city=" + city + ", isAuto=" + isAuto + ", temperatureUnit=" + temperatureUnit
                + ", condition=" + (condition == null ? null : condition.text + " " + condition.temp) + ", days=" + forecastList.size() + "}";
    }
}
