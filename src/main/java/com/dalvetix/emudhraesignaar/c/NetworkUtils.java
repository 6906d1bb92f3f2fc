/*
 * Static helper that asks the platform ConnectivityManager whether the active network is
 * connected. The private constructor throws, so the class cannot be instantiated even through
 * reflection.
 */
package com.dalvetix.emudhraesignaar.c;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalvetix.emudhraesignaar.models.request.validateversion.ReqMeta;
import com.dalvetix.emudhraesignaar.models.response.status.StringDecoder;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {

        boolean isAvailable = false;

        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(ReqMeta.decodeString((Object) ""));
        // getActiveNetworkInfo returns null when there is no default network, and the check below
        // then reports false.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            // Network is present and connected
            isAvailable = true;
        }

        return isAvailable;
    }

    private NetworkUtils() {
        throw new UnsupportedOperationException(StringDecoder.decodeString(""));
    }

}
