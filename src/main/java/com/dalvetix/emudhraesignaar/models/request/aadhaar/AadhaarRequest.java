/*
 * Gson request body that pairs a ReqMeta under meta with an AadhaarPayload under request. The
 * @Expose marks take effect only when the Gson instance is built to require them.
 */
package com.dalvetix.emudhraesignaar.models.request.aadhaar;

import com.dalvetix.emudhraesignaar.models.request.validateversion.ReqMeta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AadhaarRequest {

    @SerializedName("meta")
    @Expose
    private ReqMeta meta;

    @SerializedName("request")
    @Expose
    private AadhaarPayload request;

    public AadhaarRequest(ReqMeta meta, AadhaarPayload request) {
        this.meta = meta;
        this.request = request;
    }
    /**
     * Leaves both parts null until setMeta and setRequest fill them.
     */
    public AadhaarRequest(){}

    public void setMeta(ReqMeta meta) {
        this.meta = meta;
    }

    public ReqMeta getMeta() {
        return meta;
    }

    public AadhaarPayload getRequest() {
        return request;
    }

    public void setRequest(AadhaarPayload request) {
        this.request = request;
    }
}
