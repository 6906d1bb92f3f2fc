/*
 * Models the "meta" block shared by ESignResponseEnvelope and XmlResponseEnvelope: transaction id,
 * version, status, message, a user-validity flag, timestamp and error code. Gson reads each from
 * the key in its @SerializedName and keeps it as a String. No field is checked or converted here,
 * so callers compare status, isValidUser and errorCode as text.
 */
package com.dalvetix.emudhraesignaar.models.response.validateversion;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RespMeta {

    @SerializedName("txn")
    @Expose
    private String txn;
    @SerializedName("ver")
    @Expose
    private String ver;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("isValidUser")
    @Expose
    private String isValidUser;
    @SerializedName("ts")
    @Expose
    private String ts;
    /**
     * errorCode has only a getter, so its value comes from deserialization alone.
     */
    @SerializedName("errorCode")
    @Expose
    private String errorCode;

    public String getErrorCode() {
        return errorCode;
    }

    public String getIsValidUser() {
        return isValidUser;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getVer() {
        return ver;
    }

    public String getStatus() {
        return status;
    }

    public String getTxn() {
        return txn;
    }

    public void setTxn(String txn) {
        this.txn = txn;
    }

    public String getMessage() {
        return message;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setIsValidUser(String isValidUser) {
        this.isValidUser = isValidUser;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public String getTs() {
        return ts;
    }

}
