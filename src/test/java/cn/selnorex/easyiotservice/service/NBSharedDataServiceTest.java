/*
 * Checks that NBSharedDataService and PSP read and write the same preferences that SPManager
 * holds. Register flags written straight through SPManager show up in the NB service. The step
 * goal falls back to the defaults given to SpAppContext, and a device type set through PSP lands
 * in the SPManager.SP_NAME file.
 */
package cn.selnorex.easyiotservice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.selnorex.presenter.implement.PSP;
import cn.selnorex.sp.SPManager;
import cn.selnorex.sp.SpAppContext;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NBSharedDataServiceTest {

    @Test
    public void welcomeResetOfTheRegisterFlagsReachesTheNBServiceAndSettingsPersist() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the static field makes getInstance below build a new instance bound to this
        // test's application.
        java.lang.reflect.Field single = NBSharedDataService.class.getDeclaredField("service");
        single.setAccessible(true);
        single.set(null, null); // the singleton of an earlier test holds that test's context
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("goal_step", 7000);
        // No step goal is ever written, so the 7000 checked at the end can only come from these
        // defaults.
        SpAppContext.INSTANCE.init(app, Collections.emptyMap(), defaults);
        NBSharedDataService nb = NBSharedDataService.getInstance(app);
        nb.setDeviceRegisterSuccess(true);
        nb.setPushRegisterSuccess(true);
        PSP.INSTANCE.setDeviceType("WNB11-A");
        PSP.INSTANCE.setWatchID("W-1");

        // as WelcomeActivity does when the welcome clip ends with an NB watch bound
        SPManager.INSTANCE.setSPValue("is_device_register_success", false);
        SPManager.INSTANCE.setSPValue("is_push_register_success", false);

        // Both flags were set true through nb a moment ago, so reading false here shows that nb
        // reads them from the preferences and keeps no copy of its own.
        assertFalse(nb.isDeviceRegisterSuccess());
        assertFalse(nb.isPushRegisterSuccess());
        assertEquals("W-1", nb.getWatchId());
        assertEquals(7000, PSP.INSTANCE.getStepGoal());
        assertEquals("WNB11-A", app.getSharedPreferences(SPManager.SP_NAME, 0).getString("device_type", ""));
    }
}
