/*
 * getCityList's answer: the places the search found, under placeList.
 */
package cn.selnorex.server.mode.device;

import cn.selnorex.server.mode.base.BaseResponse;

import java.util.List;

public class GetCityListNet extends BaseResponse {
    public List<CitySER> placeList;
}
