/*
 * Gson payload that holds a single transactionReference string.
 */
package com.dalvetix.emudhraesignaar.models.request.reference;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReferencePayload {

    @SerializedName("transactionReference")
    @Expose
    private String transactionReference;

    public ReferencePayload() {

    }

    /**
     * Whatever string is passed is stored unchanged as transactionReference and serialized under
     * that key.
     */
    public ReferencePayload(String xmlFilePath) {
        this.transactionReference = xmlFilePath;
    }

    /**
     * Overwrites the same single field the constructor sets.
     */
    public void setTransactionReference(String xmlBase64) {
        this.transactionReference = xmlBase64;
    }

    public String getTransactionReference() {
        return transactionReference;
    }

}
