/*
 * Calls PServer against the HTTP server that StandInServer starts. Each request's outcome is
 * captured by an Answer and awaited by polling. Success paths are checked where the screens read
 * them, in PSP, and failures are checked by the Integer code that onFail hands back, compared with
 * ServerVal constants. Some data, such as heart-rate days and SOS events, is seeded by calling the
 * server directly through ServerManager's url service nbCall, then read back through PServer. Each
 * test instance registers a fresh email built from System.nanoTime, so tests sharing the one
 * server never meet an existing account.
 */
package cn.selnorex.presenter.implement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.selnorex.presenter.interfaces.PVServerCallback;
import cn.selnorex.presenter.interfaces.PVServerCallback.RequestType;
import cn.selnorex.server.ServerVal;
import cn.selnorex.server.StandInServer;
import cn.selnorex.common.PublicConstant;
import cn.selnorex.server.ServerManager;
import cn.selnorex.server.mode.base.BaseResponse;
import cn.selnorex.server.mode.device.GetCityListNet;
import cn.selnorex.server.mode.device.GetWeatherNet;
import cn.selnorex.server.mode.sos.QuerySMSRecordResponse;
import cn.selnorex.server.mode.sos.QuerySMSTemplateResponse;
import cn.selnorex.server.mode.sport.GetAvgHeartRateDataNet;
import cn.selnorex.sp.SpAppContext;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PServerTest {

    /** What one request answered: the response, or the failure code. */
    static class Answer implements PVServerCallback {
        /**
         * The await loop reads this from the test thread while a callback sets it. Null means no
         * answer yet.
         */
        final AtomicReference<Object> result = new AtomicReference<>();
        RequestType type;

        /**
         * Each overload stores one value: "ok", the response, the object, the Integer code, or the
         * message. So a test can compare call() directly with either a response type or a
         * ServerVal code.
         */
        @Override public void onSuccess(RequestType requestType) { type = requestType; result.set("ok"); }
        @Override public void onSuccess(BaseResponse baseResponse, RequestType requestType) { type = requestType; result.set(baseResponse); }
        @Override public void onSuccess(Object obj, RequestType requestType) { type = requestType; result.set(obj); }
        @Override public void onFail(RequestType requestType, int responseCode, String message) { type = requestType; result.set(responseCode); }
        @Override public void onFail(RequestType requestType, String message) { type = requestType; result.set(message); }

        /**
         * Polls for up to 40 seconds. Each round it runs the main looper, so callbacks posted
         * there can arrive, then sleeps 10 ms. If nothing came, it fails with "no answer".
         */
        Object await() throws InterruptedException {
            long end = System.currentTimeMillis() + 40000;
            while (result.get() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertNotNull("no answer", result.get());
            return result.get();
        }
    }

    private final String email = "user" + System.nanoTime() + "@example.com";

    /**
     * start() launches the server only on its first call but sets the host property every time.
     * The access token is cleared so no session carries over in ServerVal from an earlier test.
     */
    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        SpAppContext.INSTANCE.init(RuntimeEnvironment.getApplication(), Collections.emptyMap(), Collections.emptyMap());
        ServerVal.setAccessToken("");
    }

    /**
     * Gives the request a fresh Answer, lets the lambda start it, and blocks until it answers.
     */
    private static Object call(java.util.function.Consumer<Answer> request) throws InterruptedException {
        Answer answer = new Answer();
        request.accept(answer);
        return answer.await();
    }

    @Test
    public void loginAnswersTheServersCodeForAWrongPasswordAndAnUnknownAccount() throws Exception {
        assertTrue(call(a -> PServer.INSTANCE.register(email, "secret1", 111, a)) instanceof BaseResponse);
        // The account now exists, so a bad password and an unregistered email give two different
        // codes.
        assertEquals(ServerVal.CODE_WRONG_PASSWORD, call(a -> PServer.INSTANCE.login(email, "wrong1", a)));
        assertEquals(ServerVal.CODE_ACCOUNT_UNKNOWN, call(a -> PServer.INSTANCE.login("nobody@example.com", "secret1", a)));
    }

    @Test
    public void loginKeepsTheSessionAndProfileWhereTheScreensReadThem() throws Exception {
        call(a -> PServer.INSTANCE.register(email, "secret1", 111, a));
        call(a -> PServer.INSTANCE.accountEdit("Ann Lee", "", "Ann", "Lee", 1, 1990, 5, 6, 170f, 60f, 0, "CN", "", "", "en", 0, a));
        // These are cleared after the edit, so only the login below can have refilled them.
        PSP.INSTANCE.setToken("");
        PSP.INSTANCE.setUserName("");
        PSP.INSTANCE.setAutoLogin(false);

        call(a -> PServer.INSTANCE.login(email, "secret1", a));
        assertTrue(PSP.INSTANCE.getToken().length() > 0);
        // The token time is in seconds and must lie in the future.
        assertTrue(PSP.INSTANCE.getTokenTime() > System.currentTimeMillis() / 1000);
        assertEquals("Ann Lee", PSP.INSTANCE.getUserName());
        assertEquals("Lee", PSP.INSTANCE.getLastName());
        assertEquals(email, PSP.INSTANCE.getEmail());
        assertTrue(PSP.INSTANCE.getAutoLogin());
    }

    @Test
    public void aCallWithoutAValidTokenFailsAsExpired() throws Exception {
        // A token the server never issued makes even a plain account query fail as expired.
        ServerVal.setAccessToken("not-a-session");
        assertEquals(ServerVal.CODE_TOKEN_EXPIRED, call(a -> PServer.INSTANCE.accountQuery(a)));
    }

    @Test
    public void feedbackWithAPhotoIsTakenAndEmojiTextIsRefusedWithItsCode() throws Exception {
        call(a -> PServer.INSTANCE.register(email, "secret1", 111, a));
        java.io.File photo = java.io.File.createTempFile("feedback", ".jpg");
        java.nio.file.Files.write(photo.toPath(), new byte[]{1, 2, 3});

        // The photo list has four slots with only the first filled. The refused call below sends
        // four nulls.
        assertTrue(call(a -> PServer.INSTANCE.userFeedBack("The strap is loose", "", "", email, "",
                new String[]{photo.getPath(), null, null, null}, a)) instanceof BaseResponse);
        // The text carries a character outside the basic plane, which the server refuses with this
        // code.
        assertEquals(ServerVal.CODE_TEXT_NOT_ALLOWED, call(a -> PServer.INSTANCE.userFeedBack("Great \uD83D\uDE00", "", "", email, "",
                new String[4], a)));
    }

    @Test
    public void theAverageHeartRateOfEachDayComesBackForTheWatch() throws Exception {
        call(a -> PServer.INSTANCE.register(email, "secret1", 111, a));
        PSP.INSTANCE.setWatchID("W9");
        java.util.Map<String, Object> day = new java.util.HashMap<>();
        day.put("watchId", "W9");
        day.put("countDate", "2026-12-03");
        // The three entries carry 70, 90 and 80 after each '&'. So the expected average is
        // (70+90+80)/3 = 80, the minimum 70 and the maximum 90.
        day.put("detail", "60&70,61&90,62&80,");
        // Uploads straight to the server for the same watch id stored in PSP. Code 0 means
        // accepted.
        assertEquals(0, ServerManager.INSTANCE.getUrlService().nbCall("data/heartRate/upload", PSP.INSTANCE.getToken(),
                Collections.singletonMap("details", Collections.singletonList(day))).execute().body().get("code").getAsInt());

        // The queried range encloses the uploaded day, so exactly one detail is expected.
        GetAvgHeartRateDataNet net = (GetAvgHeartRateDataNet) call(a -> PServer.INSTANCE.queryAvgHeartRateData("2026-12-01", "2026-12-31", a));
        assertEquals(1, net.details.size());
        assertEquals(80f, net.details.get(0).heartRate, 0.01f);
        assertEquals(70, net.details.get(0).heartMin);
        assertEquals(90, net.details.get(0).heartMax);
    }

    @Test
    public void aSearchedCityGivesItsWeatherByPlaceId() throws Exception {
        // The city search answers place ids, and the first id found is what the weather request
        // takes.
        GetCityListNet cities = (GetCityListNet) call(a -> PServer.INSTANCE.getCityList(PublicConstant.WEATHER_LIST_KEY, "shenz", false, a));
        assertEquals("p-shenzhen", cities.placeList.get(0).place_id);
        GetWeatherNet weather = (GetWeatherNet) call(a -> PServer.INSTANCE.getWeatherByPlaceId(PublicConstant.WEATHER_LIST_KEY,
                cities.placeList.get(0).place_id, false, a));
        assertEquals("Shenzhen", weather.location.city);
        assertEquals(5, weather.forecast.size());
        // The forecast starts today by the local date, so the server and the test must agree on
        // the day.
        assertEquals(java.time.LocalDate.now().toString(), weather.forecast.get(0).date);
    }

    @Test
    public void emergencyContactsAreKeptWhereTheSosScreensReadThem() throws Exception {
        call(a -> PServer.INSTANCE.register(email, "secret1", 111, a));
        // Emptied so the stored list afterwards holds only what these calls put there.
        PSP.INSTANCE.setSPValue(PublicConstant.EMERGENCY_CONTACT_IFNO, "");
        call(a -> PServer.INSTANCE.addEmergencyContact(PSP.INSTANCE.getUserInfoId(), "Mum", "13800000000", a));
        String stored = (String) PSP.INSTANCE.getSPValue(PublicConstant.EMERGENCY_CONTACT_IFNO, 1);
        // Reads the id the server gave the new contact from the first element of the stored JSON
        // array.
        int id = new com.google.gson.JsonParser().parse(stored).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsInt();

        call(a -> PServer.INSTANCE.updateEmergencyContact(PSP.INSTANCE.getUserInfoId(), id, "Mother", "13800000001", a));
        stored = (String) PSP.INSTANCE.getSPValue(PublicConstant.EMERGENCY_CONTACT_IFNO, 1);
        // The stored copy must hold the new name and number and no trace of the old name.
        assertTrue(stored, stored.contains("\"Mother\"") && stored.contains("13800000001") && !stored.contains("Mum"));
        // An id 1000 past the real one matches no contact.
        assertEquals(ServerVal.CODE_NOT_FOUND, call(a -> PServer.INSTANCE.deleteEmergencyContact(PSP.INSTANCE.getUserInfoId(), id + 1000, a)));
    }

    @Test
    public void anSosFromTheWatchSendsTheDefaultTemplateToEachContactAndShowsInTheRecords() throws Exception {
        call(a -> PServer.INSTANCE.register(email, "secret1", 111, a));
        int user = PSP.INSTANCE.getUserInfoId();
        call(a -> PServer.INSTANCE.addEmergencyContact(user, "Mum", "13800000000", a));
        // Afterwards two templates exist and the first is not the default. The SOS record below
        // carries this added text.
        call(a -> PServer.INSTANCE.addSMSTemplate(user, "Fell down, come quickly", 1, a));
        QuerySMSTemplateResponse templates = (QuerySMSTemplateResponse) call(a -> PServer.INSTANCE.querySMSTemplate(user, a));
        assertEquals(2, templates.sosUserEmergencyContactSmsTemplateVos.size());
        assertEquals(0, templates.sosUserEmergencyContactSmsTemplateVos.get(0).isDefault);

        java.util.Map<String, Object> device = new java.util.HashMap<>();
        device.put("devSerial", "860000000000001");
        device.put("name", "W1");
        String token = PSP.INSTANCE.getToken();
        // The device is registered with this serial, and the SOS names the same serial as its
        // imei.
        assertEquals(0, ServerManager.INSTANCE.getUrlService().nbCall("nb/device/register", token, device).execute().body().get("code").getAsInt());
        assertEquals(0, ServerManager.INSTANCE.getUrlService().nbCall("nb/device/sos", token,
                Collections.singletonMap("imei", "860000000000001")).execute().body().get("code").getAsInt());

        // The query runs from three months back to the end of today, capped at
        // MAX_SMS_RECORD_COUNT.
        QuerySMSRecordResponse records = (QuerySMSRecordResponse) call(a -> PServer.INSTANCE.querySMSRecord(user,
                cn.selnorex.common.utils.DateUtil.INSTANCE.getPreMonthStartTime(3), cn.selnorex.common.utils.DateUtil.INSTANCE.getCurrDayEndTime(),
                PublicConstant.MAX_SMS_RECORD_COUNT, a));
        // One contact means one message, addressed to that contact and using the added template.
        assertEquals(1, records.sosSmsVos.size());
        assertEquals("Mum", records.sosSmsVos.get(0).messageReceiverName);
        assertEquals("Fell down, come quickly", records.sosSmsVos.get(0).sosUserEmergencyContactSmsValue);
    }
}
