/*
 * Checks that EventLogger passes events to NativeLib's trackESignV2Event only while
 * AnalyticsTracker is enabled. Sending happens off the test thread, so the test polls the shadow's
 * record of received events.
 */
package com.dalvetix.emudhraesignaar.util2;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dalvetix.emudhraesignaar.ShadowNativeLib;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EventLoggerTest {

    @After
    public void disable() {
        // The tracking switch is static and outlives the test, so it is turned off after each one.
        AnalyticsTracker.setEnabled(false);
    }

    @Test
    public void eventsReachTheServiceOnlyWhenTrackingIsOn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // off: nothing is handed to the background sender
        EventLogger.trackEventCode37(context, "ASP-1", "2.1");

        AnalyticsTracker.setEnabled(true);
        EventLogger.trackEventCode32(context, "ASP-1", "2.1");
        awaitEvents(1);
        EventLogger.trackEventCode0(context, "ASP-2", "2.2");
        awaitEvents(2);
        // Each entry is txn|ver|code as the shadow records it, oldest first.
        assertEquals(Arrays.asList("ASP-1|2.1|32", "ASP-2|2.2|0"), ShadowNativeLib.events());
    }

    /**
     * Polls up to 100 times at 20 ms, about two seconds. On timeout it returns quietly and leaves
     * the failure to the assertion.
     */
    private static void awaitEvents(int count) throws InterruptedException {
        for (int i = 0; i < 100 && ShadowNativeLib.events().size() < count; i++) {
            Thread.sleep(20);
        }
    }
}
