/*
 * Gson model for an integer event, a response code and a transaction id; it has no setters, so its
 * values arrive only through deserialization.
 */
package com.dalvetix.emudhraesignaar.models.request.transaction;

import com.google.gson.annotations.SerializedName;

public class TransactionRequest {

    /**
     * A primitive int, so a missing event key leaves it at zero.
     */
    @SerializedName("event")
    private int event;

    @SerializedName("responseCode")
    private String responseCode;

    @SerializedName("transactionId")
    private String transactionId;

    // Getters
    public int getEvent() { return event; }
    public String getResponseCode() { return responseCode; }
    public String getTransactionId() { return transactionId; }
}
