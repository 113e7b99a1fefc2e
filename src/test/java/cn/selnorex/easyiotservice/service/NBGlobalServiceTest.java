/*
 * Robolectric tests of `NBGlobalService` against `StandInServer`, with each test using a freshly
 * registered account. `setUp` registers an account, copies its ID and token into PSP and
 * `ServerVal`, sets a watch ID and IMEI, then creates the service. Finally it subscribes the test
 * to Integer events on the default EventBus. Each test posts a code or drives the service, then
 * polls with `awaitCode` until an expected code shows up in `posted`. One test checks the order of
 * posts as well as their presence.
 */
package cn.selnorex.easyiotservice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.selnorex.bluetooth.mode.WeatherBT;
import cn.selnorex.easyiotservice.data.NBGlobalValue;
import cn.selnorex.easyiotservice.utils.NBIotUtils;
import cn.selnorex.presenter.implement.PSP;
import cn.selnorex.server.ServerManager;
import cn.selnorex.server.ServerVal;
import cn.selnorex.server.StandInServer;
import cn.selnorex.server.mode.account.LoginNet;
import cn.selnorex.sp.SpAppContext;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NBGlobalServiceTest {
    /**
     * `onCode` adds to this list on whichever thread posts the event while `awaitCode` reads it on
     * the test thread; the list is a `CopyOnWriteArrayList`.
     */
    private final List<Integer> posted = new CopyOnWriteArrayList<>();
    private NBGlobalService service;

    /**
     * Receives every Integer on the default bus, including the test's own post of 5.
     */
    @Subscribe
    public void onCode(Integer code) {
        posted.add(code);
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        SpAppContext.INSTANCE.init(RuntimeEnvironment.getApplication(), Collections.emptyMap(), Collections.emptyMap());
        org.litepal.LitePal.initialize(RuntimeEnvironment.getApplication());
        // `nanoTime` makes the email new on each run, so the registration creates a fresh account.
        String email = "nbs" + System.nanoTime() + "@example.com";
        java.util.Map<String, Object> body = new java.util.HashMap<>();
        body.put("email", email);
        body.put("password", "secret1");
        LoginNet net = ServerManager.INSTANCE.getUrlService().register(body).blockingFirst();
        PSP.INSTANCE.setEmail(email);
        PSP.INSTANCE.setPassword("secret1");
        PSP.INSTANCE.setAccountID(net.accountId);
        PSP.INSTANCE.setToken(net.token);
        PSP.INSTANCE.setWatchID("W7");
        PSP.INSTANCE.setIMEI("860000000000007");
        ServerVal.setAccessToken(net.token);
        service = Robolectric.buildService(NBGlobalService.class).create().get();
        // The test subscribes only after the service exists, so only codes posted from then on are
        // recorded.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // The service is unregistered as well, so a later test's service is the only one receiving
        // posts.
        EventBus.getDefault().unregister(service);
    }

    /**
     * Polls every 20 ms for up to 40 s; the failure message lists every code posted so far.
     */
    private void awaitCode(int code) throws InterruptedException {
        long end = System.currentTimeMillis() + 40000;
        while (!posted.contains(code) && System.currentTimeMillis() < end) Thread.sleep(20);
        assertTrue("no " + code + " in " + posted, posted.contains(code));
    }

    @Test
    public void anExpiredSessionIsRenewedAndTheDeviceRegistrationRetried() throws Exception {
        // With the server token expired and the access token empty, posting 5 must renew the
        // session before registration succeeds.
        NBSharedDataService.getInstance(service).setServerToken("expired");
        ServerVal.setAccessToken("");

        EventBus.getDefault().post(5);

        awaitCode(6);
        // 71 must be posted before the 6.
        assertTrue(posted.contains(71) && posted.indexOf(71) < posted.indexOf(6));
        assertTrue(NBSharedDataService.getInstance(service).isDeviceRegisterSuccess());
        // The renewed token must replace "expired" and be the same in PSP and `ServerVal`.
        assertTrue(!"expired".equals(PSP.INSTANCE.getToken()) && PSP.INSTANCE.getToken().equals(ServerVal.getAccessToken()));
    }

    @Test
    public void aWatchBoundNowIsRegisteredAsABindAndItsPushRegistrationFollows() throws Exception {
        // as ToolUtil.processNBBind does once an NB watch is bound
        PSP.INSTANCE.setDeviceType("WNB11-A");
        cn.selnorex.common.device.DiffUIFromCustomTypeUtil.INSTANCE.resetNBService(service,
                new android.content.Intent().putExtra("is_nb_bind", true), false);
        // Robolectric records a started service but does not run it, so the recorded intent is
        // passed to `onStartCommand` directly.
        android.content.Intent start = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service.onStartCommand(start, 0, 1);

        awaitCode(81);
        assertTrue(NBSharedDataService.getInstance(service).isDeviceRegisterSuccess());
    }

    @Test
    public void weatherForTheWatchGoesThroughTheNBCloudAndAnswersTheWaitingScreen() throws Exception {
        EventBus.getDefault().post(5);
        // Registration must finish, with code 6, before weather is sent.
        awaitCode(6);

        NBIotUtils.sendWeatherToNB(service, "Shenzhen", Collections.singletonList(new WeatherBT(1765900800L, 1, 21, 24, 17)), true);

        awaitCode(32);
        assertEquals("Shenzhen", NBSharedDataService.getInstance(service).getLastWeatherCity());
        // Once the answer (code 32) has come, the last city is stored on the service and the
        // global waiting city is cleared.
        assertEquals(null, NBGlobalValue.sWeatherCityName);
    }
}
