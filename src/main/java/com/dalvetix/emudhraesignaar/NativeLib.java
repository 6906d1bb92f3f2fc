/*
 * Declares Java entry points into a native library, and each of them returns a String. Every
 * method takes an Android Context first. The library is loaded in the static initializer, which
 * the JVM runs before the first call to any of these native methods.
 */
package com.dalvetix.emudhraesignaar;

import android.content.Context;

import com.dalvetix.emudhraesignaar.models.response.status.StringDecoder;

import java.util.Map;

public class NativeLib {
    // Loads the native library when the class is initialized.
    static {
        // If the library cannot be loaded, this throws UnsatisfiedLinkError and class
        // initialization fails, so any later use of NativeLib fails too.
        System.loadLibrary(StringDecoder.decodeString(""));
    }

    public native String getOTPForeSignV2(Context context, String aspReference, String idType, String idNumber);

    public native String performeSignV2Signing(Context context, Map<String, String> map);

    public native String canceleSignV2Signing(Context context, String str, String str2);

    public native String geteSignTransactionDetails(Context context, String str, String str2);

    public native String trackESignV2Event(Context context, String txn, String ver, int eventCode);

    public native String validateVersion(Context context, String input);
}
