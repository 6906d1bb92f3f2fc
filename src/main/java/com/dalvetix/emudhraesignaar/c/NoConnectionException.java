/*
 * IOException thrown by NetworkInterceptor when no network is connected; its message always comes
 * from ReqMeta.decodeString.
 */
package com.dalvetix.emudhraesignaar.c;

import com.dalvetix.emudhraesignaar.models.request.validateversion.ReqMeta;

import java.io.IOException;

public class NoConnectionException extends IOException {

    @Override
    public String getMessage() {
        return ReqMeta.decodeString((Object) "");
    }
}
