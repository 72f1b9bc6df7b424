/*
 * Checks SpUtils' optional lifetime against real elapsed time. Values written with lifetime 1 read
 * back at once but return the caller's default after the sleep. A long lifetime and a write
 * without one survive.
 */
package com.renritia.coderead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renritia.coderead.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SpUtils' optional expiry: a value past its lifetime reads as absent; others stay. */
@RunWith(RobolectricTestRunner.class)
public class SpUtilsTest {

    @Test
    public void valuePastExpiryReadsAsAbsent() throws Exception {
        SpUtils sp = SpUtils.getInstance(RuntimeEnvironment.getApplication());
        // The third argument is the lifetime; 86400 * 365 = 31,536,000 on the device_id line is
        // far longer than the 1100 ms wait.
        sp.setInt("vimei", 1, 1);
        sp.setString("vip", "2099-12-31", 1);
        sp.setString("device_id", "abc", 86400 * 365);
        sp.setBoolean("guide_shown", true);
        assertEquals(1, sp.getInt("vimei", 0));
        assertEquals("2099-12-31", sp.getString("vip", "00"));

        // A real sleep; the main looper is not advanced.
        Thread.sleep(1100);
        assertEquals(0, sp.getInt("vimei", 0));
        assertEquals("00", sp.getString("vip", "00"));
        // Long lifetimes and values without one are still there.
        assertEquals("abc", sp.getString("device_id", ""));
        assertTrue(sp.getBoolean("guide_shown", false));
    }
}
