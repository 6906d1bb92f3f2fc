package com.dalvetix.emudhraesignaar.views;

import android.content.Context;

import com.dalvetix.emudhraesignaar.NativeLib;
import com.dalvetix.emudhraesignaar.ShadowNativeLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The stand-in, except that the eSign service's answer to a cancel comes back with an empty body. */
@Implements(NativeLib.class)
public class EmptyCancelNativeLib extends ShadowNativeLib {

    @Implementation
    @Override
    protected String canceleSignV2Signing(Context context, String reason, String log) {
        return "";
    }
}
