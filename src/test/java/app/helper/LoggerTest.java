/*
 * Checks that Logger and RadarLog write through android.util.Log only while their own static gate
 * is open, reading what each wrote under the "Helper" and "StationRadar" tags through
 * Robolectric's ShadowLog. The gates are static, so every test in the process shares them. For
 * that reason the fields capture the gates when JUnit builds the test instance, and the @After
 * method puts them back.
 */
package app.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.log.RadarLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    /**
     * JUnit builds a new instance for each test method, so this holds the gate as it was before
     * the test changed it.
     */
    private final boolean debuggable = Logger.debuggable;
    private final boolean enabled = RadarLog.enabled;

    @After
    public void restoreGates() {
        Logger.debuggable = debuggable;
        RadarLog.enabled = enabled;
    }

    @Test
    public void callerLogsWriteOnlyWhenTheirGateIsOpen() {
        Logger.debuggable = false;
        RadarLog.enabled = false;
        Logger.logWithCaller(Log.DEBUG, "app off");
        RadarLog.logWithCaller(Log.DEBUG, "radar off");
        assertTrue(ShadowLog.getLogsForTag("Helper").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("StationRadar").isEmpty());

        Logger.debuggable = true;
        Logger.logWithCaller(Log.DEBUG, "app on");
        assertEquals(1, ShadowLog.getLogsForTag("Helper").size());
        // A caller log puts the calling class's simple name and method in brackets ahead of the
        // message and joins the two with " >>> ". Here the caller is this test method.
        assertTrue(ShadowLog.getLogsForTag("Helper").get(0).msg.startsWith("LoggerTest[callerLogsWriteOnlyWhenTheirGateIsOpen]"));
        assertTrue(ShadowLog.getLogsForTag("Helper").get(0).msg.endsWith(" >>> app on"));
        assertTrue(ShadowLog.getLogsForTag("StationRadar").isEmpty());

        RadarLog.enabled = true;
        RadarLog.logWithCaller(Log.DEBUG, "radar on");
        assertEquals(1, ShadowLog.getLogsForTag("StationRadar").size());
        assertTrue(ShadowLog.getLogsForTag("StationRadar").get(0).msg.endsWith(" >>> radar on"));
    }
}
