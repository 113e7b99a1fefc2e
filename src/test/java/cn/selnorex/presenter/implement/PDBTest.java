/*
 * Checks PDB's heart-rate storage in LitePal: details saved for a day are merged with later ones,
 * averaged, and read back per day, per upload state and per account database.
 */
package cn.selnorex.presenter.implement;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.litepal.LitePalDB;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.selnorex.db.mode.HeartRateDB;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PDBTest {

    @Before
    public void setUp() {
        LitePal.initialize(RuntimeEnvironment.getApplication());
        LitePal.use(LitePalDB.fromDefault("account_1"));
    }

    @Test
    public void heartRateDetailsOfOneDayAreMergedAndAveragedThroughDBUtil() {
        PDB.INSTANCE.updateHeartRateDetailList(Collections.singletonList(new HeartRateDB(0, "120&70,132&80,", "2026-12-17", -1)));
        // The second call brings new details for the same day and one row for another day; the
        // same-day details are merged into the existing row instead of adding a row.
        PDB.INSTANCE.updateHeartRateDetailList(Arrays.asList(
                new HeartRateDB(0, "120&75,140&90,", "2026-12-17", -1),
                new HeartRateDB(0, "10&60,", "2026-12-16", 1)));

        List<HeartRateDB> day = PDB.INSTANCE.getHeartRateList("2026-12-17");
        assertEquals(1, day.size());
        assertEquals(3, day.get(0).getDetail().split(",").length);
        // Values at a shared time are averaged: at 120 the values 70 and 75 give 72.5, stored as
        // 73, and the row's average is (73 + 80 + 90) / 3 = 81.
        assertEquals(true, day.get(0).getDetail().startsWith("120&73,132&80,"));
        assertEquals(81, day.get(0).getAvg());
        // Only one of the two stored days is counted as not yet uploaded.
        assertEquals(1, PDB.INSTANCE.getNoUploadHeartRateList().size());

        // another account's database holds its own rows
        LitePal.use(LitePalDB.fromDefault("account_2"));
        assertEquals(0, PDB.INSTANCE.getHeartRateList("2026-12-17").size());
    }
}
