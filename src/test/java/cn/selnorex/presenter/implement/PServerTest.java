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
import cn.selnorex.server.mode.base.BaseResponse;
import cn.selnorex.sp.SpAppContext;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PServerTest {

    /** What one request answered: the response, or the failure code. */
    static class Answer implements PVServerCallback {
        final AtomicReference<Object> result = new AtomicReference<>();
        RequestType type;

        @Override public void onSuccess(RequestType requestType) { type = requestType; result.set("ok"); }
        @Override public void onSuccess(BaseResponse baseResponse, RequestType requestType) { type = requestType; result.set(baseResponse); }
        @Override public void onSuccess(Object obj, RequestType requestType) { type = requestType; result.set(obj); }
        @Override public void onFail(RequestType requestType, int responseCode, String message) { type = requestType; result.set(responseCode); }
        @Override public void onFail(RequestType requestType, String message) { type = requestType; result.set(message); }

        Object await() throws InterruptedException {
            long end = System.currentTimeMillis() + 15000;
            while (result.get() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertNotNull("no answer", result.get());
            return result.get();
        }
    }

    private final String email = "user" + System.nanoTime() + "@example.com";

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        SpAppContext.INSTANCE.init(RuntimeEnvironment.getApplication(), Collections.emptyMap(), Collections.emptyMap());
        ServerVal.setAccessToken("");
    }

    private static Object call(java.util.function.Consumer<Answer> request) throws InterruptedException {
        Answer answer = new Answer();
        request.accept(answer);
        return answer.await();
    }

    @Test
    public void loginAnswersTheServersCodeForAWrongPasswordAndAnUnknownAccount() throws Exception {
        assertTrue(call(a -> PServer.INSTANCE.register(email, "secret1", 111, a)) instanceof BaseResponse);
        assertEquals(ServerVal.CODE_WRONG_PASSWORD, call(a -> PServer.INSTANCE.login(email, "wrong1", a)));
        assertEquals(ServerVal.CODE_ACCOUNT_UNKNOWN, call(a -> PServer.INSTANCE.login("nobody@example.com", "secret1", a)));
    }

    @Test
    public void loginKeepsTheSessionAndProfileWhereTheScreensReadThem() throws Exception {
        call(a -> PServer.INSTANCE.register(email, "secret1", 111, a));
        call(a -> PServer.INSTANCE.accountEdit("Ann Lee", "", "Ann", "Lee", 1, 1990, 5, 6, 170f, 60f, 0, "CN", "", "", "en", 0, a));
        PSP.INSTANCE.setToken("");
        PSP.INSTANCE.setUserName("");

        call(a -> PServer.INSTANCE.login(email, "secret1", a));
        assertTrue(PSP.INSTANCE.getToken().length() > 0);
        assertTrue(PSP.INSTANCE.getTokenTime() > System.currentTimeMillis() / 1000);
        assertEquals("Ann Lee", PSP.INSTANCE.getUserName());
        assertEquals("Lee", PSP.INSTANCE.getLastName());
        assertEquals(email, PSP.INSTANCE.getEmail());
    }

    @Test
    public void aCallWithoutAValidTokenFailsAsExpired() throws Exception {
        ServerVal.setAccessToken("not-a-session");
        assertEquals(ServerVal.CODE_TOKEN_EXPIRED, call(a -> PServer.INSTANCE.accountQuery(a)));
    }
}
