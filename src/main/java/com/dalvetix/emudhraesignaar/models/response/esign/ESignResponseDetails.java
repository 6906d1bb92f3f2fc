/*
 * Holds the body of an eSign reply as Gson parses it. Each field takes the JSON key named in its
 * @SerializedName, and every value is kept as a String, including counts and flags such as
 * userMaxAuthAttempt and totpEnabled. ESignResponseEnvelope carries an instance beside the shared
 * RespMeta block. A key missing from the JSON leaves its field null.
 */
package com.dalvetix.emudhraesignaar.models.response.esign;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ESignResponseDetails {

@SerializedName("eSignResponseUrl")
@Expose
private String eSignResponseUrl;
/**
 * Has a getter but no setter, as do totpEnabled and attemptsErrorMsg, so only deserialization
 * fills these fields; a caller that needs a number must parse the text.
 */
@SerializedName("userMaxAuthAttempt")
@Expose
private String userMaxAuthAttempt;
@SerializedName("ekycId")
@Expose
private String ekycId;
@SerializedName("aspName")
@Expose
private String aspName;
@Expose
private String unlabeledValue;
@SerializedName("attemptsErrorMsg")
@Expose
private String attemptsErrorMsg;
@SerializedName("responseCode")
@Expose
private String responseCode;
@SerializedName("analytics")
@Expose
private String analytics;
@SerializedName("transactionId")
@Expose
private String transactionId;
@SerializedName("aspId")
@Expose
private String aspId;
@Expose
private String unlabeledValue2;
@SerializedName("totpEnabled")
@Expose
private String totpEnabled;
@SerializedName("docInfo")
@Expose
private String docInfo;
@SerializedName("pidType")
@Expose
private String pidType;

/**
 * The accessors below read or write their field directly, with no validation.
 */
public void setAspId(String aspId) {
this.aspId = aspId;
}

public String getTransactionId() {
return transactionId;
}

public String getESignResponseUrl() {
return eSignResponseUrl;
}

public String getAspId() {
return aspId;
}

public String getAnalytics() {
return analytics;
}

public void setPidType(String pidType) {
this.pidType = pidType;
}

public String getAspName() {
return aspName;
}

public void setDocInfo(String docInfo) {
this.docInfo = docInfo;
}

public void setAspName(String aspName) {
this.aspName = aspName;
}

public String getUnlabeledValue() {
return unlabeledValue;
}

public String getResponseCode() {
return responseCode;
}

public String getPidType() {
return pidType;
}

public void setAnalytics(String analytics) {
this.analytics = analytics;
}

public String getUnlabeledValue2() {
return unlabeledValue2;
}

public void setTransactionId(String transactionId) {
this.transactionId = transactionId;
}

public String getTotpEnabled() {
return totpEnabled;
}

public String getUserMaxAuthAttempt() {
return userMaxAuthAttempt;
}

public void setUnlabeledValue(String unlabeledValue) {
this.unlabeledValue = unlabeledValue;
}

public void setResponseCode(String responseCode) {
this.responseCode = responseCode;
}

public void setESignResponseUrl(String eSignResponseUrl) {
this.eSignResponseUrl = eSignResponseUrl;
}

public void setEkycId(String ekycId) {
this.ekycId = ekycId;
}

public String getEkycId() {
return ekycId;
}

public String getDocInfo() {
return docInfo;
}

public void setUnlabeledValue2(String unlabeledValue2) {
this.unlabeledValue2 = unlabeledValue2;
}

public String getAttemptsErrorMsg() {
return attemptsErrorMsg;
}

}
