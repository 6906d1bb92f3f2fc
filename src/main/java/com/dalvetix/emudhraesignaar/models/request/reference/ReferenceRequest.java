/*
 * Gson request body with a ReferencePayload under request and a ReqMeta under meta. Unlike
 * AadhaarRequest it has no no-argument constructor, so callers must supply both parts at once.
 */
package com.dalvetix.emudhraesignaar.models.request.reference;

import com.dalvetix.emudhraesignaar.models.request.validateversion.ReqMeta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReferenceRequest {

    @SerializedName("request")
    @Expose
    private ReferencePayload request;

    @SerializedName("meta")
    @Expose
    private ReqMeta meta;

    /**
     * Neither argument is checked, so either part may end up null.
     */
    public ReferenceRequest(ReqMeta meta, ReferencePayload request) {
        this.meta = meta;
        this.request = request;
    }

    public void setMeta(ReqMeta meta) {
        this.meta = meta;
    }

    public ReferencePayload getRequest() {
        return request;
    }

    public void setRequest(ReferencePayload request) {
        this.request = request;
    }

    public ReqMeta getMeta() {
        return meta;
    }

}
