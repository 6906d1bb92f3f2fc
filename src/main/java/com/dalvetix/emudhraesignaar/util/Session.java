/*
 * Static, unsynchronized holder for an access token, user name and device id, each starting empty.
 * All threads share it, and the values last until reassigned or the process ends.
 */
package com.dalvetix.emudhraesignaar.util;

import com.dalvetix.emudhraesignaar.models.request.validateversion.ReqMeta;

public class Session {
    public static String accessToken ="";
    public static String userName ="";
    public static String deviceId ="";

    private Session() {
        throw new UnsupportedOperationException(ReqMeta.decodeString((Object) ""));
    }
}
