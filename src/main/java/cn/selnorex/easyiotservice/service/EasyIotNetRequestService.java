/*
 * Wraps each NB cloud endpoint as a blocking static call. The public methods build a map body, and
 * post() adds the watch IMEI, the account id and a token, runs the Retrofit call on the caller's
 * thread and hands the JSON answer back through a one-element array. Query methods parse the
 * answer's arrays into MoodDB, RealTimeSportDB and GPSDB objects appended to the caller's lists,
 * while upload methods turn such objects into maps of formatted times and values. A successful
 * weather upload stores its frame in NBSharedDataService, where handleNBFailedCallback later reads
 * it back to resend it.
 */
package cn.selnorex.easyiotservice.service;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import cn.selnorex.db.mode.GPSDB;
import cn.selnorex.db.mode.MoodDB;
import cn.selnorex.db.mode.RealTimeSportDB;
import cn.selnorex.easyiotservice.bean.NBDeviceInfo;
import cn.selnorex.presenter.util.LogUtil;
import cn.selnorex.server.ServerManager;
import cn.selnorex.server.ServerVal;
import cn.selnorex.server.constant.Urls;
import retrofit2.Response;

/**
 * The NB-IoT cloud, called from the NB worker threads (blocking). Each call answers 0 on success,
 * the cloud's code on failure (1007: the session token expired; 100223: commands too frequent), or
 * ServerVal.CODE_NET_ERROR when no answer came. Mood times travel in local time, sport and GPS
 * times in UTC, as the threads ask for them.
 */
public class EasyIotNetRequestService {
    private static final String TAG = EasyIotNetRequestService.class.getSimpleName();
    /**
     * Every time crosses the wire as this seconds-precision text. Stored stamps are in seconds, so
     * they are multiplied by 1000 to format and divided by 1000 after parsing; for example, 86400
     * formats in UTC as 1970-01-02 00:00:00.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** Posts body (with the watch's IMEI and the account) to path; answer[0] receives the JSON answer. */
    private static int post(Context context, String path, Map<String, Object> body, JsonObject[] answer) {
        NBSharedDataService shared = NBSharedDataService.getInstance(context);
        // An imei already in the body wins, as registerJpush and uploadWeatherInfo supply one; the
        // device body carries devSerial rather than imei, so it gets the stored one.
        if (!body.containsKey("imei")) body.put("imei", shared.getIMEI());
        // The account id, unlike imei, always overwrites whatever the caller put in.
        body.put("accountId", shared.getAccountId());
        // The token saved for the NB service is preferred; the app's access token is used only
        // while that one is empty.
        String token = TextUtils.isEmpty(shared.getServerToken()) ? ServerVal.getAccessToken() : shared.getServerToken();
        try {
            // execute() blocks, so the caller's thread waits for the whole round trip.
            Response<JsonObject> response = ServerManager.INSTANCE.getUrlService().nbCall(path, token, body).execute();
            JsonObject json = response.body();
            // An HTTP failure and an empty body both become CODE_NET_ERROR, leaving answer[0]
            // null.
            if (!response.isSuccessful() || json == null) return ServerVal.CODE_NET_ERROR;
            if (answer != null) answer[0] = json;
            // answer[0] is filled even when the code is a failure; an answer without a code field
            // makes getAsInt throw, which the catch below turns into CODE_NET_ERROR.
            return json.get("code").getAsInt();
        } catch (Exception e) {
            LogUtil.e(TAG, path + ": " + e.getMessage());
            return ServerVal.CODE_NET_ERROR;
        }
    }

    private static Map<String, Object> body() {
        return new HashMap<>();
    }

    /**
     * A Gson round trip turns the bean's fields into a mutable map so post() can add keys; numbers
     * come back as Double.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> deviceBody(NBDeviceInfo deviceInfo) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(deviceInfo), Map.class);
    }

    public static int registerDevice(Context context, NBDeviceInfo deviceInfo) {
        return post(context, Urls.NB_REGISTER_DEVICE, deviceBody(deviceInfo), null);
    }

    public static int updateDevice(Context context, NBDeviceInfo deviceInfo) {
        return post(context, Urls.NB_UPDATE_DEVICE, deviceBody(deviceInfo), null);
    }

    public static int registerJpush(Context context, String imei, String registrationId) {
        Map<String, Object> body = body();
        body.put("imei", imei);
        body.put("registrationId", registrationId);
        return post(context, Urls.NB_REGISTER_PUSH, body, null);
    }

    /** The watch's current link as the cloud sees it (1 NB, 0 Bluetooth), or -1 when unknown. */
    public static int getConnectMode(Context context) {
        JsonObject[] answer = new JsonObject[1];
        // answer[0] is read only after code 0, when post() has filled it.
        return post(context, Urls.NB_CONNECT_MODE, body(), answer) == 0 ? answer[0].get("mode").getAsInt() : -1;
    }

    public static int getHrvDatas(Context context, String startTime, String endTime, List<MoodDB> datas) {
        Map<String, Object> body = body();
        body.put("startTime", startTime);
        body.put("endTime", endTime);
        JsonObject[] answer = new JsonObject[1];
        int code = post(context, Urls.NB_GET_HRV, body, answer);
        if (code != 0) return code;
        // No zone is set, so mood times are read and written in the phone's default time zone.
        SimpleDateFormat local = new SimpleDateFormat(TIME_FORMAT, Locale.CHINA);
        for (JsonElement e : array(answer[0], "datas")) {
            JsonObject o = e.getAsJsonObject();
            MoodDB mood = new MoodDB();
            // A time that fails to parse is stored as 0 rather than dropping the reading.
            mood.setTimeStamp(seconds(local, o.get("time").getAsString()));
            mood.setHrv(o.get("hrv").getAsInt());
            mood.setMood(o.get("mood").getAsInt());
            datas.add(mood);
        }
        return 0;
    }

    public static int uploadHrvDatas(Context context, List<MoodDB> moodList) {
        SimpleDateFormat local = new SimpleDateFormat(TIME_FORMAT, Locale.CHINA);
        List<Map<String, Object>> datas = new ArrayList<>();
        for (MoodDB mood : moodList) {
            Map<String, Object> d = new HashMap<>();
            // format(Object) takes the Long as epoch milliseconds.
            d.put("time", local.format(mood.getTimeStamp() * 1000));
            d.put("hrv", mood.getHrv());
            d.put("mood", mood.getMood());
            datas.add(d);
        }
        Map<String, Object> body = body();
        body.put("datas", datas);
        return post(context, Urls.NB_UPLOAD_HRV, body, null);
    }

    public static int queryGPSData(Context context, String startTime, String endTime,
                                   List<RealTimeSportDB> realTimeSportDBList, List<GPSDB> gpsDBList) {
        Map<String, Object> body = body();
        body.put("startTime", startTime);
        body.put("endTime", endTime);
        JsonObject[] answer = new JsonObject[1];
        int code = post(context, Urls.NB_QUERY_GPS, body, answer);
        if (code != 0) return code;
        // One formatter per call serves both loops; SimpleDateFormat keeps mutable state, so it is
        // not shared between threads.
        SimpleDateFormat utc = utc();
        // Both result lists are appended to, not cleared, and a missing array adds nothing.
        for (JsonElement e : array(answer[0], "sports")) {
            JsonObject o = e.getAsJsonObject();
            RealTimeSportDB sport = new RealTimeSportDB();
            sport.setEndTimeStamp(seconds(utc, o.get("endTime").getAsString()));
            sport.setSportTime(o.get("sportTime").getAsInt());
            sport.setDistance(o.get("distance").getAsInt());
            sport.setCalories(o.get("calories").getAsInt());
            realTimeSportDBList.add(sport);
        }
        for (JsonElement e : array(answer[0], "gps")) {
            JsonObject o = e.getAsJsonObject();
            GPSDB gps = new GPSDB();
            gps.setTimeStamp(seconds(utc, o.get("time").getAsString()));
            gps.setLatitude(o.get("lat").getAsDouble());
            gps.setLongitude(o.get("lng").getAsDouble());
            gpsDBList.add(gps);
        }
        return 0;
    }

    public static int uploadGPSData(Context context, List<RealTimeSportDB> realTimeSportDBList, List<GPSDB> gpsDBList) {
        SimpleDateFormat utc = utc();
        List<Map<String, Object>> sports = new ArrayList<>();
        for (RealTimeSportDB db : realTimeSportDBList) {
            Map<String, Object> d = new HashMap<>();
            d.put("endTime", utc.format(db.getEndTimeStamp() * 1000));
            d.put("sportTime", db.getSportTime());
            d.put("distance", db.getDistance());
            d.put("calories", db.getCalories());
            sports.add(d);
        }
        List<Map<String, Object>> gps = new ArrayList<>();
        for (GPSDB db : gpsDBList) {
            Map<String, Object> d = new HashMap<>();
            d.put("time", utc.format(db.getTimeStamp() * 1000));
            d.put("lat", db.getLatitude());
            d.put("lng", db.getLongitude());
            gps.add(d);
        }
        Map<String, Object> body = body();
        body.put("sports", sports);
        body.put("gps", gps);
        return post(context, Urls.NB_UPLOAD_GPS, body, null);
    }

    /** Sends the weather frame for the watch; on success it is kept to send again after a failed delivery. */
    public static int uploadWeatherInfo(Context context, String imei, String weatherByteString) {
        Map<String, Object> body = body();
        body.put("imei", imei);
        body.put("weather", weatherByteString);
        int code = post(context, Urls.NB_UPLOAD_WEATHER, body, null);
        // Only a frame the cloud accepted replaces the stored one, so a failed upload keeps the
        // earlier frame for resending.
        if (code == 0) NBSharedDataService.getInstance(context).setLastWeatherInfos(weatherByteString);
        return code;
    }

    /**
     * Asks the cloud which commands did not reach the watch and sends the ones the app can repeat
     * (the weather) again.
     */
    public static int handleNBFailedCallback(Context context) {
        JsonObject[] answer = new JsonObject[1];
        int code = post(context, Urls.NB_FAILED_CALLBACKS, body(), answer);
        if (code != 0) return code;
        NBSharedDataService shared = NBSharedDataService.getInstance(context);
        // Each failed weather command resends the stored frame, so code ends as the last resend's
        // result, or stays 0 when nothing was resent.
        for (JsonElement e : array(answer[0], "callbacks")) {
            JsonElement type = e.getAsJsonObject().get("type");
            if (type != null && "weather".equals(type.getAsString()) && !TextUtils.isEmpty(shared.getLastWeatherInfos())) {
                code = uploadWeatherInfo(context, shared.getIMEI(), shared.getLastWeatherInfos());
            }
        }
        return code;
    }

    private static JsonArray array(JsonObject answer, String key) {
        JsonElement e = answer.get(key);
        // A missing key or a non-array value gives an empty array, so the callers' loops run zero
        // times.
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static SimpleDateFormat utc() {
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        // The zone is fixed to UTC whatever the phone's zone is; Locale.US keeps the digits
        // Western for parsing.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static long seconds(SimpleDateFormat format, String time) {
        try {
            // Dividing drops the milliseconds; a ParseException yields 0, which query results then
            // carry for an unreadable time.
            return format.parse(time).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }
}
