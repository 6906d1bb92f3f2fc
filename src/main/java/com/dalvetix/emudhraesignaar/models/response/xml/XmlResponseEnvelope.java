/*
 * Top-level shape of a reply that returns XML: "meta" parses into the shared RespMeta and
 * "response" into XmlPayload. The two keys are read independently, so either getter can return
 * null while the other holds data.
 */
package com.dalvetix.emudhraesignaar.models.response.xml;

import com.dalvetix.emudhraesignaar.models.response.validateversion.RespMeta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class XmlResponseEnvelope {

    @SerializedName("meta")
    @Expose
    private RespMeta meta;
    @SerializedName("response")
    @Expose
    private XmlPayload response;

    public RespMeta getMeta() {
        return meta;
    }

    public void setMeta(RespMeta meta) {
        this.meta = meta;
    }

    public XmlPayload getResponse() {
        return response;
    }

    public void setResponse(XmlPayload response) {
        this.response = response;
    }

}
