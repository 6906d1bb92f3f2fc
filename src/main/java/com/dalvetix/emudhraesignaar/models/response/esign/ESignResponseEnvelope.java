/*
 * Top-level shape of an eSign JSON reply: the "response" key parses into ESignResponseDetails and
 * "meta" into RespMeta, the same meta type XmlResponseEnvelope uses. Either getter returns null
 * when its key is absent.
 */
package com.dalvetix.emudhraesignaar.models.response.esign;

import com.dalvetix.emudhraesignaar.models.response.validateversion.RespMeta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ESignResponseEnvelope {

@SerializedName("response")
@Expose
private ESignResponseDetails response;
@SerializedName("meta")
@Expose
private RespMeta meta;

public void setResponse(ESignResponseDetails response) {
this.response = response;
}

public ESignResponseDetails getResponse() {
return response;
}

public RespMeta getMeta() {
return meta;
}

public void setMeta(RespMeta meta) {
this.meta = meta;
}

}
