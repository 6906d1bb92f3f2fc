/*
 * Gson metadata block that AadhaarRequest, ReferenceRequest and VersionRequest send under meta,
 * carrying version, transaction id, client code, timestamp and client token as strings. It also
 * holds a static XOR helper, decodeString, which uses no instance state.
 */
package com.dalvetix.emudhraesignaar.models.request.validateversion;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReqMeta {

    @SerializedName("ver")
    @Expose
    private String version;

    @SerializedName("txn")
    @Expose
    private String transaction;

    @SerializedName("clientCode")
    @Expose
    private String clientCode;

    @SerializedName("ts")
    @Expose
    private String timestamp;

    @SerializedName("clientToken")
    @Expose
    private String clientToken;

    public ReqMeta() {
    }

    // XORs the characters with two alternating keys, starting from the last one
    public static String decodeString(Object obj) {
        // Any argument that is not a String throws ClassCastException here, and null throws
        // NullPointerException at the length call below.
        String encoded = (String) obj;
        // An empty input gives an empty array, skips the loop and returns an empty string.
        char[] decoded = new char[encoded.length()];
        int key1 = 45;
        int key2 = 121;

        // Stepping down by two gives each index key1 and the index before it key2, so a
        // character's key depends on its distance from the end. For length 3, index 2 takes 45,
        // index 1 takes 121 and index 0 takes 45. XOR with the same key twice restores a char, so
        // running the method twice returns the input.
        for (int i = decoded.length - 1; i >= 0; i -= 2) {
            decoded[i] = (char) (encoded.charAt(i) ^ key1);
            // For an odd length the last pass reaches index 0 with no index before it, so this
            // guard stops an out-of-range read.
            if (i - 1 >= 0) {
                decoded[i - 1] = (char) (encoded.charAt(i - 1) ^ key2);
            }
        }

        return new String(decoded);
    }

    /**
     * Argument order differs from field order: the second argument, time, fills timestamp, and the
     * third, txnId, fills transaction.
     */
    public ReqMeta(String version, String time, String txnId, String clientCode, String clientToken) {
        this.version = version;
        this.timestamp = time;
        this.transaction = txnId;
        this.clientCode = clientCode;
        this.clientToken = clientToken;
    }

    public void setClientToken(String clientToken) {
        this.clientToken = clientToken;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public void setTransaction(String txn) {
        this.transaction = txn;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getTransaction() {
        return transaction;
    }

    public String getClientCode() {
        return clientCode;
    }

    public String getClientToken() {
        return clientToken;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
