/*
 * Holds the meta block of a version-check reply. It has the same txn, ver, status, ts and
 * errorCode keys as RespMeta, but an "errorMessage" key in place of "message" and no isValidUser.
 * Every field is a String filled by Gson and stays null when its key is absent; the class does no
 * checking of its own.
 */
package com.dalvetix.emudhraesignaar.models.response.validateversion;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VersionStatus {

@SerializedName("txn")
@Expose
private String txn;
@SerializedName("status")
@Expose
private String status;
@SerializedName("errorMessage")
@Expose
private String errorMessage;
@SerializedName("ver")
@Expose
private String ver;
@SerializedName("ts")
@Expose
private String ts;
@SerializedName("errorCode")
@Expose
private String errorCode;

public String getStatus() {
return status;
}

public String getErrorMessage() {
return errorMessage;
}

public void setTs(String ts) {
this.ts = ts;
}

public String getVer() {
return ver;
}

public void setVer(String ver) {
this.ver = ver;
}

public String getTs() {
return ts;
}

public void setErrorCode(String errorCode) {
this.errorCode = errorCode;
}

public void setTxn(String txn) {
this.txn = txn;
}

public String getErrorCode() {
return errorCode;
}

public void setStatus(String status) {
this.status = status;
}

public String getTxn() {
return txn;
}

public void setErrorMessage(String errorMessage) {
this.errorMessage = errorMessage;
}

}
