/*
 * Lists the integer event codes passed to AnalyticsTracker.trackEvent as requestType; each
 * constant EVENT_CODE_N equals N, covering 0 through 40 with no gaps. As compile-time constants
 * they are inlined into calling classes, so a changed value takes effect there only after those
 * callers are recompiled. EventLogger offers named wrappers for some codes, and any other code can
 * be sent through its trackEvent.
 */
package com.dalvetix.emudhraesignaar.util2;

public class EventCodes {

    /**
     * The private constructor keeps this a holder of constants that nothing instantiates.
     */
    private EventCodes() {
    }
    public static final int EVENT_CODE_0 = 0;
    public static final int EVENT_CODE_1 = 1;


    public static final int EVENT_CODE_2 = 2;

    public static final int EVENT_CODE_3 = 3;

    public static final int EVENT_CODE_4 = 4;

    public static final int EVENT_CODE_5 = 5;

    public static final int EVENT_CODE_6 = 6;

    public static final int EVENT_CODE_7 = 7;

    public static final int EVENT_CODE_8 = 8;

    public static final int EVENT_CODE_9 = 9;

    public static final int EVENT_CODE_10 = 10;

    public static final int EVENT_CODE_11 = 11;

    public static final int EVENT_CODE_12 = 12;

    public static final int EVENT_CODE_13 = 13;

    public static final int EVENT_CODE_14 = 14;

    public static final int EVENT_CODE_15 = 15;

    public static final int EVENT_CODE_16 = 16;

    public static final int EVENT_CODE_17 = 17;

    public static final int EVENT_CODE_18 = 18;

    public static final int EVENT_CODE_19 = 19;

    public static final int EVENT_CODE_20 = 20;

    public static final int EVENT_CODE_21 = 21;

    public static final int EVENT_CODE_22 = 22;

    public static final int EVENT_CODE_23 = 23;

    public static final int EVENT_CODE_24 = 24;

    public static final int EVENT_CODE_25 = 25;

    public static final int EVENT_CODE_26 = 26;

    public static final int EVENT_CODE_27 = 27;

    public static final int EVENT_CODE_28 = 28;

    public static final int EVENT_CODE_29 = 29;

    public static final int EVENT_CODE_30 = 30;

    public static final int EVENT_CODE_31 = 31;

    public static final int EVENT_CODE_32 = 32;

    public static final int EVENT_CODE_33 = 33;

    public static final int EVENT_CODE_34 = 34;

    public static final int EVENT_CODE_35 = 35;

    public static final int EVENT_CODE_36 = 36;

    public static final int EVENT_CODE_37 = 37;

    public static final int EVENT_CODE_38 = 38;

    public static final int EVENT_CODE_39 = 39;

    /**
     * EVENT_CODE_40 is the largest value, giving 41 codes in all counting from 0.
     */
    public static final int EVENT_CODE_40 = 40;


}
