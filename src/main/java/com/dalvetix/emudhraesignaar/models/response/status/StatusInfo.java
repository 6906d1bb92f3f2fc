/*
 * Gson model for a status reply's transaction number and response code, read under
 * TransactionNumber and ResponseCode, with getters only.
 */
package com.dalvetix.emudhraesignaar.models.response.status;

import com.google.gson.annotations.SerializedName;

public class StatusInfo {

    @SerializedName("TransactionNumber")
    private String transactionNumber;

    @SerializedName("ResponseCode")
    private String responseCode;

    public String getTransactionNumber() { return transactionNumber; }
    public String getResponseCode() { return responseCode; }
}
