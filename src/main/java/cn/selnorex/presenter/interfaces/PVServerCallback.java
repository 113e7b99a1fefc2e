package cn.selnorex.presenter.interfaces;

import cn.selnorex.server.mode.base.BaseResponse;

/**
 * The answer to a PVServerCall request: onSuccess with the server's parsed answer (or only the
 * request type when the answer carries nothing), onFail with the server's error code, or
 * ServerVal.CODE_NET_ERROR when no answer came.
 */
public interface PVServerCallback {
    enum RequestType {
        LOGIN, REGISTER, FORGET_PASSWORD, MODIFY_PASSWORD, ACCOUNT_QUERY, ACCOUNT_EDIT, ACCOUNT_FEED_BACK, UPLOAD_IMAGE,
        GET_PAIR_DEVICE, QUERY_DDID, UPDATE_DEVICE_VERSION, UPLOAD_DEVICE_VERSION,
        GET_CITY_LIST, GET_WEATHER_BY_PLACE_ID, GET_WEATHER_BY_LOCATION,
        QUERY_LEARD_TODAY, QUERY_JOIN, FOLLOW_FRIEND, HANDLE_FRIEND,
        ADD_EMERGENCY_CONTACT, UPDATE_EMERGENCY_CONTACT, DELETE_EMERGENCY_CONTACT, QUERY_EMERGENCY_CONTACT,
        ADD_SMS_TEMPLATE, UPDATE_SMS_TEMPLATE, DELETE_SMS_TEMPLATE, QUERY_SMS_TEMPLATE, QUERY_SMS_RECORD,
        QUERY_AVG_HEART_RATE_DATA
    }

    void onSuccess(RequestType requestType);

    void onSuccess(BaseResponse baseResponse, RequestType requestType);

    void onSuccess(Object obj, RequestType requestType);

    void onFail(RequestType requestType, int responseCode, String message);

    void onFail(RequestType requestType, String message);
}
