/*
 * Checks `DBUtil`'s heart-rate helpers. The detail strings hold comma-terminated "key&value"
 * pairs. Merging averages the value of a key found in both strings, rounding up, and appends keys
 * only the new string has; a null or empty stored string yields the new one. `isCurrentDay`
 * accepts either seconds or milliseconds.
 */
package cn.selnorex.db.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DBUtilTest {

    @Test
    public void mergeAveragesSharedKeysRoundingUpAndAppendsNewOnes() {
        String merged = DBUtil.combineNewHeartRateDetail("600&70,660&80,", "600&75,720&90,");
        // 70 and 75 average to 73 (sum 145: 72 + 1), 660 stays, 720 is appended
        assertTrue(merged, merged.startsWith("600&73,660&80,"));
        assertTrue(merged, merged.endsWith("720&90,"));
        assertEquals(3, merged.split(",").length);
        // The three merged values average to (73 + 80 + 90) / 3 = 81.
        assertEquals(81, DBUtil.countHeartRateAvg(merged));
    }

    @Test
    public void mergeLeavesAKeyEndingInTheMergedOneAlone() {
        // 60&80 is also the tail of 660&80
        assertEquals("60&85,660&80,", DBUtil.combineNewHeartRateDetail("60&80,660&80,", "60&90,"));
    }

    @Test
    public void mergeWithoutStoredDetailKeepsTheNewOne() {
        assertEquals("600&75,", DBUtil.combineNewHeartRateDetail("", "600&75,"));
        assertEquals("600&75,", DBUtil.combineNewHeartRateDetail(null, "600&75,"));
    }

    @Test
    public void currentDayAcceptsSecondsAndMilliseconds() {
        long now = System.currentTimeMillis();
        assertTrue(DBUtil.isCurrentDay(now));
        // The same instant given in seconds must still count as today, while three days earlier
        // must not.
        assertTrue(DBUtil.isCurrentDay(now / 1000));
        assertFalse(DBUtil.isCurrentDay(now / 1000 - 3 * 24 * 3600));
    }
}
