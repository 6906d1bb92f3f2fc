/*
 * Simple XML mapping of an OTP reply, read entirely from attributes of the root. It carries status
 * and error details, the OTP transaction id, the email and mobile number the reply reports, token
 * validity, transaction and timestamp. Every attribute is optional and the root is non-strict, so
 * absent or extra attributes leave fields null instead of failing the parse. All values are kept
 * as raw strings.
 */
package com.dalvetix.emudhraesignaar.models.response.signing;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * This class maps the getOTPForeSignV2Resp XML response.
 */

@Root(name = "getOTPForeSignV2Resp", strict = false)
public class OtpResponse {

    /**
     * Error code and message stay strings even when numeric, and an absent attribute leaves them
     * null, not empty.
     */
    @Attribute(name = "errorCode", required = false)
    private String errorCode;

    @Attribute(name = "status", required = false)
    private String status;

    @Attribute(name = "errorMessage", required = false)
    private String errorMessage;

    @Attribute(name = "ver", required = false)
    private String version;

    /**
     * Separate from the txn attribute below; the two are parsed independently and nothing here
     * links them.
     */
    @Attribute(name = "otpTxnId", required = false)
    private String otpTxnId;


    /**
     * The attribute name is matched exactly as emailID, so a reply that spells the key differently
     * leaves email null.
     */
    @Attribute(name = "emailID", required = false)
    private String email;

    @Attribute(name = "mobileNumber", required = false)
    private String mobileNumber;

    /**
     * Raw attribute text, not a boolean, so callers compare the string themselves.
     */
    @Attribute(name = "isValidAccessToken", required = false)
    private String validAccessToken;

    @Attribute(name = "txn", required = false)
    private String transaction;

    @Attribute(name = "ts", required = false)
    private String timestamp;

    public String getOtpTxnId() {
        return otpTxnId;
    }

    public String getVersion() {
        return version;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getTransaction() {
        return transaction;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getValidAccessToken() {
        return validAccessToken;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setOtpTxnId(String otpTxnId) {
        this.otpTxnId = otpTxnId;
    }

    public String getEmail() {
        return email;
    }

    public void setValidAccessToken(String validAccessToken) {
        this.validAccessToken = validAccessToken;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
