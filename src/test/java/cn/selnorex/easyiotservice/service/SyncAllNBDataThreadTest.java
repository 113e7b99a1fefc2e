/*
 * Runs SyncAllNBDataThread against accounts registered on StandInServer and checks what it stores
 * through LitePal and what it posts on the EventBus. Each test first seeds one account with sport,
 * heart-rate, sleep, HRV and GPS records through nbCall, then points NBSharedDataService at that
 * account and watch. It calls run() on the test thread, so the sync is over before the asserts.
 * Integer events reach onCode, so posted holds the codes the sync reported, in order.
 */
package cn.selnorex.easyiotservice.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.litepal.LitePalDB;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.selnorex.db.mode.GPSDB;
import cn.selnorex.db.mode.HeartRateDB;
import cn.selnorex.db.mode.MoodDB;
import cn.selnorex.db.mode.RealTimeSportDB;
import cn.selnorex.db.mode.SleepDB;
import cn.selnorex.db.mode.SportCacheDB;
import cn.selnorex.presenter.util.TimeUtil;
import cn.selnorex.server.ServerManager;
import cn.selnorex.server.ServerVal;
import cn.selnorex.server.StandInServer;
import cn.selnorex.server.mode.account.LoginNet;
import cn.selnorex.sp.SpAppContext;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SyncAllNBDataThreadTest {
    private final List<Integer> posted = new ArrayList<>();
    private NBGlobalService service;
    private NBSharedDataService shared;

    @Subscribe
    public void onCode(Integer code) {
        posted.add(code);
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        SpAppContext.INSTANCE.init(app, Collections.emptyMap(), Collections.emptyMap());
        LitePal.initialize(app);
        // A database name built from System.nanoTime() gives each test an empty database, so
        // counts such as one SportCacheDB row are not raised by rows an earlier test stored.
        LitePal.use(LitePalDB.fromDefault("account_nb" + System.nanoTime()));
        service = Robolectric.buildService(NBGlobalService.class).create().get();
        shared = NBSharedDataService.getInstance(service);
        // Registering here, after the service is built, makes every Integer posted during the test
        // land in posted.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(service);
    }

    /**
     * Builds a map from alternating keys and values, as in map("a", 1, "b", 2); keys must be
     * Strings, and an odd number of arguments fails on kv[i + 1].
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A new account on the stand-in holding today's records of watch W1, and the NB shared data pointing at it. */
    private String account() throws Exception {
        String email = "nb" + System.nanoTime() + "@example.com";
        LoginNet net = ServerManager.INSTANCE.getUrlService().register(map("email", email, "password", "secret1")).blockingFirst();
        long now = System.currentTimeMillis() / 1000;
        // utcNow is the current time formatted by TimeUtil with -1, and its first ten characters
        // are taken as the day string under which the heart-rate and sleep records are filed.
        String utcNow = TimeUtil.timeStampToString(now, -1);
        String today = utcNow.substring(0, 10);
        // The two sport rows differ in sportType; the first test expects them to end up as one
        // SportCacheDB row with 4321 steps and one RealTimeSportDB row.
        seed(net.token, "data/sport/upload", map("details", List.of(
                map("watchId", "W1", "countDate", utcNow, "sportType", 0, "step", 4321, "distance", 3000, "calories", 120, "sportTime", 1800),
                map("watchId", "W1", "countDate", utcNow, "sportType", 2, "step", 0, "distance", 5000, "calories", 300, "sportTime", 1500))));
        seed(net.token, "data/heartRate/upload", map("details", List.of(
                map("watchId", "W1", "countDate", today, "detail", "600&70,610&90,", "heartRate", 80))));
        seed(net.token, "data/sleep/upload", map("sleeps", List.of(
                map("watchId", "W1", "date", today, "startTime", today + " 00:10:00", "endTime", today + " 00:50:00", "total", 40, "light", 40))));
        seed(net.token, "nb/hrv/upload", map("datas", List.of(map("time", "2026-01-02 03:04:05", "hrv", 55, "mood", 2))));
        seed(net.token, "nb/gps/upload", map("sports", List.of(), "gps", List.of(map("time", utcNow, "lat", 22.5, "lng", 114.1))));
        shared.setAccountId(net.accountId);
        shared.setWatchId("W1");
        // With -1 as the last HRV fetch time, the HRV record, whose time is fixed rather than
        // today's, is still expected in MoodDB.
        shared.setLastGetHrvTime(-1);
        return net.token;
    }

    /**
     * Calls one NB endpoint synchronously with the account token and fails the test unless the
     * reply's code field is 0, so a broken seed shows up here and not later as missing data.
     */
    private static void seed(String token, String path, Map<String, Object> body) throws Exception {
        int code = ServerManager.INSTANCE.getUrlService().nbCall(path, token, body).execute().body().get("code").getAsInt();
        assertEquals(0, code);
    }

    @Test
    public void todaysSportHeartRateSleepMoodAndGpsComeIntoTheDatabase() throws Exception {
        String token = account();
        // A valid token is set both in ServerVal and in the shared data, unlike the second test,
        // which leaves ServerVal holding a token the server does not know.
        ServerVal.setAccessToken(token);
        shared.setServerToken(token);

        // run() is called directly instead of start(), so the sync finishes on this thread before
        // the asserts read the database.
        new SyncAllNBDataThread(service).run();

        assertEquals(Collections.singletonList(106), posted);
        List<SportCacheDB> caches = LitePal.findAll(SportCacheDB.class);
        assertEquals(1, caches.size());
        assertEquals(4321, caches.get(0).getStep());
        assertEquals(1, LitePal.findAll(RealTimeSportDB.class).size());
        List<HeartRateDB> hearts = LitePal.findAll(HeartRateDB.class);
        assertEquals(1, hearts.size());
        assertEquals("600&70,610&90,", hearts.get(0).getDetail());
        assertEquals(40, LitePal.findAll(SleepDB.class).get(0).getTotal());
        assertEquals(55, LitePal.findAll(MoodDB.class).get(0).getHrv());
        assertEquals(1, LitePal.findAll(GPSDB.class).size());
    }

    @Test
    public void anExpiredSessionStopsTheSyncBeforeAnythingIsStored() throws Exception {
        account();
        // account() still seeds the server, so the empty tables below show that the sync stopped
        // early, not that it found nothing to fetch.
        ServerVal.setAccessToken("expired");

        new SyncAllNBDataThread(service).run();

        assertEquals(Collections.singletonList(107), posted);
        assertEquals(0, LitePal.findAll(SportCacheDB.class).size());
        assertEquals(0, LitePal.findAll(HeartRateDB.class).size());
    }
}
