/*
 * Sends analytics events to NativeLib on a shared two-thread pool, gated by a static flag that
 * starts false and is changed only through setEnabled.
 */
package com.dalvetix.emudhraesignaar.util2;

import android.content.Context;

import com.dalvetix.emudhraesignaar.NativeLib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AnalyticsTracker {

    /**
     * Static and not shut down in this class; with two threads, two events can run at once and
     * finish out of order.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    private static boolean enabled = false;

    private AnalyticsTracker() {
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }


    // Sends the event through the native library on a background thread, only when tracking is enabled.
    public static void trackEvent(Context context, String txn, String eSignVersion, int requestType) {

        NativeLib nativeLib = new NativeLib();
        if (!enabled) {
            return;
        }

        executor.execute(() -> {
            try {
                nativeLib.trackESignV2Event(context, txn, eSignVersion, requestType);
            } catch (Exception e) {
                // Exceptions are only printed, because the caller has already returned and cannot
                // receive them.
                e.printStackTrace();
            }
        });

    }
}
