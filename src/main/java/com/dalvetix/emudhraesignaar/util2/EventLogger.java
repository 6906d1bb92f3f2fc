/*
 * Gives named, fixed-code entry points for analytics events. Each trackEventCodeN method picks
 * EventCodes.EVENT_CODE_N and hands it, with the transaction id and version, to trackEvent, which
 * forwards to AnalyticsTracker. Whether an event is sent depends on AnalyticsTracker's enabled
 * flag, and sending happens off the calling thread. Wrappers exist for fifteen codes (0, 1, 2, 3,
 * 5, 8, 16, 24, 25, 26, 31, 32, 33, 37, 40); any other code can go through trackEvent directly.
 */
package com.dalvetix.emudhraesignaar.util2;

import android.content.Context;

public class EventLogger {

    /**
     * Private so the class is used only through its static methods.
     */
    private EventLogger(){

    }

    /**
     * Every wrapper below has this shape: fix the code, then pass the Context, txn and ver
     * unchanged; the number in the name is the code sent, for example trackEventCode24 sends 24.
     */
    public static void trackEventCode0(Context mContext, String txn, String ver) {
        int eventCode = EventCodes.EVENT_CODE_0;
        trackEvent(mContext, txn, ver, eventCode);
    }

    public static void trackEventCode1(Context mContext, String txn, String ver) {
        int eventCode = EventCodes.EVENT_CODE_1;
        trackEvent(mContext, txn, ver, eventCode);
    }

    public static void trackEventCode2(Context mContext, String txn, String ver) {
        int eventCode = EventCodes.EVENT_CODE_2;
        trackEvent(mContext, txn, ver, eventCode);
    }

    public static void trackEventCode3(Context mContext, String txn, String ver) {
        int eventCode = EventCodes.EVENT_CODE_3;
        trackEvent(mContext, txn, ver, eventCode);
    }

    public static void trackEventCode5(Context mContext, String txn, String ver) {
        int eventCode = EventCodes.EVENT_CODE_5;
        trackEvent(mContext, txn, ver, eventCode);
    }

    public static void trackEventCode8(Context mContext, String txn, String ver) {
        int eventCode = EventCodes.EVENT_CODE_8;
        trackEvent(mContext, txn, ver, eventCode);
    }

    public static void trackEventCode16(Context mContext, String txn, String ver) {
        int eventCode = EventCodes.EVENT_CODE_16;
        trackEvent(mContext, txn, ver, eventCode);
    }

    public static void trackEventCode24(Context mContext, String txn, String ver) {
        int eventCode = EventCodes.EVENT_CODE_24;
        trackEvent(mContext, txn, ver, eventCode);
    }

    public static void trackEventCode25(Context mContext, String txn, String ver) {
        int eventCode = EventCodes.EVENT_CODE_25;
        trackEvent(mContext, txn, ver, eventCode);
    }

    public static void trackEventCode26(Context mContext, String txn, String ver) {
        int eventCode = EventCodes.EVENT_CODE_26;
        trackEvent(mContext, txn, ver, eventCode);
    }

    public static void trackEventCode31(Context mContext, String txn, String ver) {
        int eventCode = EventCodes.EVENT_CODE_31;
        trackEvent(mContext, txn, ver, eventCode);
    }

    public static void trackEventCode32(Context mContext, String txn, String ver) {
        int eventCode = EventCodes.EVENT_CODE_32;
        trackEvent(mContext, txn, ver, eventCode);
    }

    public static void trackEventCode33(Context mContext, String txn,String ver) {
        int eventCode = EventCodes.EVENT_CODE_33;
        trackEvent(mContext, txn, ver, eventCode);
    }

    public static void trackEventCode37(Context mContext, String txn,String ver) {
        int eventCode = EventCodes.EVENT_CODE_37;
        trackEvent(mContext, txn, ver, eventCode);
    }

    public static void trackEventCode40(Context mContext, String txn, String ver) {
        int eventCode = EventCodes.EVENT_CODE_40;
        trackEvent(mContext, txn, ver, eventCode);
    }

    /**
     * Shared forwarder for every wrapper and the route for codes without one; ver reaches
     * AnalyticsTracker as eSignVersion and eventCode as requestType.
     */
    public static void trackEvent(Context mContext, String txn, String ver, int eventCode) {
        // Returns at once: the event is dropped when tracking is off and otherwise queued on
        // AnalyticsTracker's pool.
        AnalyticsTracker.trackEvent(mContext, txn, ver, eventCode);
    }
}
