/*
 * Retrofit turns each method into an HTTP POST when ServerManager.getUrlService builds this
 * interface, and resolves the path against the current host. Bodies go out through Gson, and
 * answers are parsed into the declared BaseResponse subclass. A server error code therefore
 * arrives inside that parsed answer, not as an Rx error, whenever the HTTP status is a success.
 * The shared OkHttp client adds the appId and token headers.
 */
package cn.selnorex.server;

import java.util.Map;

import cn.selnorex.server.constant.Urls;
import cn.selnorex.server.mode.Leard.FollowFriendNet;
import cn.selnorex.server.mode.Leard.GetLeardTodayNet;
import cn.selnorex.server.mode.Leard.QueryDDIDNet;
import cn.selnorex.server.mode.Leard.QueryJoinNet;
import cn.selnorex.server.mode.account.AccountQueryNet;
import cn.selnorex.server.mode.account.FeedBack;
import cn.selnorex.server.mode.account.LoginNet;
import cn.selnorex.server.mode.account.UploadImageNet;
import cn.selnorex.server.mode.base.BaseResponse;
import cn.selnorex.server.mode.device.GetCityListNet;
import cn.selnorex.server.mode.device.GetWeatherNet;
import cn.selnorex.server.mode.device.PairDeviceNet;
import cn.selnorex.server.mode.sos.AddSosNet;
import cn.selnorex.server.mode.sos.QueryEmergencyContactResponse;
import cn.selnorex.server.mode.sos.QuerySMSRecordResponse;
import cn.selnorex.server.mode.sos.QuerySMSTemplateResponse;
import cn.selnorex.server.mode.sport.GetAvgHeartRateData;
import cn.selnorex.server.mode.sport.GetAvgHeartRateDataNet;
import cn.selnorex.server.mode.sport.GetHeartRateData;
import cn.selnorex.server.mode.sport.GetHeartRateDataNet;
import cn.selnorex.server.mode.sport.GetSleepData;
import cn.selnorex.server.mode.sport.GetSleepDataNet;
import cn.selnorex.server.mode.sport.GetSportData;
import cn.selnorex.server.mode.sport.GetSportDataNet;
import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The server's calls: each posts its JSON body to Urls.X and reads the JSON answer. The data syncs
 * of the NB threads use RxJava 1, the presenter RxJava 2, the NB cloud plain blocking calls.
 */
public interface UrlService {
    /**
     * A cold RxJava 1 observable: the request goes out only on subscribe, and goes out again on
     * each new subscription.
     */
    @POST(Urls.GET_SPORT_DATA)
    rx.Observable<GetSportDataNet> getSportData(@Body GetSportData request);

    /**
     * A request's seq is fixed when the object is built, so resubscribing repeats it; a new seq
     * needs a new GetHeartRateData.
     */
    @POST(Urls.GET_HEART_RATE_DATA)
    rx.Observable<GetHeartRateDataNet> getHeartRateData(@Body GetHeartRateData request);

    @POST(Urls.GET_SLEEP_DATA)
    rx.Observable<GetSleepDataNet> getSleepData(@Body GetSleepData request);

    /** The records synced from the watch: "details" (sport, heart rate) or "sleeps", rows as the downloads read them. */
    @POST(Urls.UPLOAD_SPORT_DATA)
    rx.Observable<BaseResponse> uploadSportData(@Body Map<String, Object> body);

    /**
     * Heart-rate rows go under "details", the same key sport uploads use, so only the path tells
     * the two apart.
     */
    @POST(Urls.UPLOAD_HEART_RATE_DATA)
    rx.Observable<BaseResponse> uploadHeartRateData(@Body Map<String, Object> body);

    /**
     * Sleep rows go under "sleeps"; the answer is a bare BaseResponse, so code 0 is all that
     * success returns.
     */
    @POST(Urls.UPLOAD_SLEEP_DATA)
    rx.Observable<BaseResponse> uploadSleepData(@Body Map<String, Object> body);

    /**
     * RxJava 2 from here down: Retrofit picks whichever registered adapter handles the declared
     * Observable type.
     */
    @POST(Urls.GET_AVG_HEART_RATE_DATA)
    Observable<GetAvgHeartRateDataNet> getAvgHeartRateData(@Body GetAvgHeartRateData request);

    @POST(Urls.FEED_BACK)
    Observable<BaseResponse> feedBack(@Body FeedBack request);

    /**
     * Later calls carry whatever ServerVal.accessToken holds, an empty token until then, so
     * LoginNet.token counts only once stored there.
     */
    @POST(Urls.LOGIN)
    Observable<LoginNet> login(@Body Map<String, Object> body);

    @POST(Urls.REGISTER)
    Observable<LoginNet> register(@Body Map<String, Object> body);

    @POST(Urls.FORGET_PASSWORD)
    Observable<BaseResponse> forgetPassword(@Body Map<String, Object> body);

    @POST(Urls.MODIFY_PASSWORD)
    Observable<BaseResponse> modifyPassword(@Body Map<String, Object> body);

    @POST(Urls.ACCOUNT_QUERY)
    Observable<AccountQueryNet> accountQuery(@Body Map<String, Object> body);

    @POST(Urls.ACCOUNT_EDIT)
    Observable<BaseResponse> accountEdit(@Body Map<String, Object> body);

    /**
     * The returned iconUrl is relative to the host, so showing the photo needs the server address
     * in front.
     */
    @POST(Urls.UPLOAD_IMAGE)
    Observable<UploadImageNet> uploadImage(@Body Map<String, Object> body);

    /**
     * An account with no paired watch gets empty fields, so check watchId or mac before using
     * them.
     */
    @POST(Urls.GET_PAIR_DEVICE)
    Observable<PairDeviceNet> getPairDevice(@Body Map<String, Object> body);

    @POST(Urls.UPDATE_DEVICE_VERSION)
    Observable<BaseResponse> updateDeviceVersion(@Body Map<String, Object> body);

    @POST(Urls.GET_CITY_LIST)
    Observable<GetCityListNet> getCityList(@Body Map<String, Object> body);

    /**
     * Both weather lookups answer with GetWeatherNet; only the path and the body's fields differ.
     */
    @POST(Urls.GET_WEATHER_BY_PLACE_ID)
    Observable<GetWeatherNet> getWeatherByPlaceId(@Body Map<String, Object> body);

    @POST(Urls.GET_WEATHER_BY_LOCATION)
    Observable<GetWeatherNet> getWeatherByLocation(@Body Map<String, Object> body);

    @POST(Urls.QUERY_DDID)
    Observable<QueryDDIDNet> queryDDID(@Body Map<String, Object> body);

    @POST(Urls.QUERY_LEARD_TODAY)
    Observable<GetLeardTodayNet> queryLeardToday(@Body Map<String, Object> body);

    /**
     * Found accounts come back as JoinModel, where isFriend -1 marks an account not yet followed.
     */
    @POST(Urls.QUERY_JOIN)
    Observable<QueryJoinNet> queryJoin(@Body Map<String, Object> body);

    @POST(Urls.FOLLOW_FRIEND)
    Observable<FollowFriendNet> followFriend(@Body Map<String, Object> body);

    @POST(Urls.HANDLE_FRIEND)
    Observable<BaseResponse> handleFriend(@Body Map<String, Object> body);

    /**
     * The new contact's id comes back in AddSosNet.id, the same answer type addSMSTemplate uses.
     */
    @POST(Urls.ADD_EMERGENCY_CONTACT)
    Observable<AddSosNet> addEmergencyContact(@Body Map<String, Object> body);

    @POST(Urls.UPDATE_EMERGENCY_CONTACT)
    Observable<BaseResponse> updateEmergencyContact(@Body Map<String, Object> body);

    @POST(Urls.DELETE_EMERGENCY_CONTACT)
    Observable<BaseResponse> deleteEmergencyContact(@Body Map<String, Object> body);

    @POST(Urls.QUERY_EMERGENCY_CONTACT)
    Observable<QueryEmergencyContactResponse> queryEmergencyContact(@Body Map<String, Object> body);

    @POST(Urls.ADD_SMS_TEMPLATE)
    Observable<AddSosNet> addSMSTemplate(@Body Map<String, Object> body);

    @POST(Urls.UPDATE_SMS_TEMPLATE)
    Observable<BaseResponse> updateSMSTemplate(@Body Map<String, Object> body);

    @POST(Urls.DELETE_SMS_TEMPLATE)
    Observable<BaseResponse> deleteSMSTemplate(@Body Map<String, Object> body);

    @POST(Urls.QUERY_SMS_TEMPLATE)
    Observable<QuerySMSTemplateResponse> querySMSTemplate(@Body Map<String, Object> body);

    /**
     * SmsRecordVo.updateTime is in seconds, so TimeUtil.timeStampToString needs type -1 (UTC) or
     * the value times 1000.
     */
    @POST(Urls.QUERY_SMS_RECORD)
    Observable<QuerySMSRecordResponse> querySMSRecord(@Body Map<String, Object> body);

    /** The NB-IoT cloud: one blocking call per path, the answer's type given by the caller. */
    @POST
    Call<com.google.gson.JsonObject> nbCall(@retrofit2.http.Url String path, @retrofit2.http.Header("token") String token,
                                            @Body Map<String, Object> body);
}
