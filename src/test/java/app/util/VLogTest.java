/*
 * Checks VLog's level filter, its tag prefix and its caller location text, plus ElapsedTimer's two
 * log lines, by reading Robolectric's captured log. The level is static, so @After restores ERROR
 * after every test. defaultLevelLetsOnlyErrorsThrough relies on that value.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VLogTest {
    @After
    public void resetLevel() {
        VLog.setLogLevel(VLog.LEVEL_ERROR);
    }

    @Test
    public void logsOnlyAtOrAboveLevelWithPrefixedTag() {
        VLog.setLogLevel(VLog.LEVEL_INFO);
        VLog.verbose("t", "verbose");
        VLog.debug("t", "debug");
        VLog.info("t", "info");
        VLog.warn("t", "warn");
        VLog.error("t", "error");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("vboost:t");
        // At INFO, verbose and debug are dropped, leaving info, warn and error in that order under
        // the tag prefixed with "vboost:".
        assertEquals(3, logs.size());
        assertEquals("info", logs.get(0).msg);
        assertEquals("error", logs.get(2).msg);
    }

    @Test
    public void defaultLevelLetsOnlyErrorsThrough() {
        VLog.warn("d", "warn");
        VLog.error("d", "error");
        assertEquals(1, ShadowLog.getLogsForTag("vboost:d").size());
    }

    @Test
    public void callerLocationNamesTheCallingMethod() {
        String location = VLog.callerLocation();
        assertTrue(location, location.contains(VLogTest.class.getName() + ".callerLocationNamesTheCallingMethod(VLogTest.java:"));
        // The location text starts with the current thread name and names the calling class,
        // method and source file.
        assertTrue(location, location.startsWith("[ Thread:" + Thread.currentThread().getName()));
    }

    @Test
    public void elapsedTimerLogsStartThenElapsedNanos() {
        // DEBUG is set so both timer lines pass the filter; the first line is the stored start
        // value and the second a non-negative elapsed count in nanoseconds.
        VLog.setLogLevel(VLog.LEVEL_DEBUG);
        ElapsedTimer.start();
        ElapsedTimer.logElapsed();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("vboost:" + ElapsedTimer.TAG);
        assertEquals(2, logs.size());
        assertEquals(String.valueOf(ElapsedTimer.startNanos), logs.get(0).msg);
        assertTrue(Long.parseLong(logs.get(1).msg) >= 0);
    }
}
