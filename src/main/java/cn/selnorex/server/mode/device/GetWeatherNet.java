/*
 * The answer to both weather calls: the place, the weather now and the forecast days.
 */
package cn.selnorex.server.mode.device;

import cn.selnorex.server.mode.base.BaseResponse;

import java.util.List;

public class GetWeatherNet extends BaseResponse {
    public WeatherLocationSER location;
    public WeatherConditionSER condition;
    public List<WeatherForecastSER> forecast;
}
