/*
 * Gson body of the Aadhaar request, holding a transaction reference and an encrypted Aadhaar
 * string as plain mutable strings. They are set either together in the constructor or one at a
 * time through setters.
 */
package com.dalvetix.emudhraesignaar.models.request.aadhaar;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AadhaarPayload {

    @SerializedName("transactionReference")
    @Expose
    private String transactionReference;

    /**
     * Nothing in this class encrypts or checks the value; it is serialized exactly as set.
     */
    @SerializedName("encryptedAadhaar")
    @Expose
    private String encryptedAadhaar;

    /**
     * Leaves both fields null, and by default Gson omits null fields, so an unset field drops out
     * of the JSON.
     */
    public AadhaarPayload() {}

    public AadhaarPayload(String transactionReference, String encryptedAadhaar) {
        this.transactionReference = transactionReference;
        this.encryptedAadhaar = encryptedAadhaar;
    }

    public String getTransactionReference() {
        return transactionReference;
    }

    public void setEncryptedAadhaar(String encryptedAadhaar) {
        this.encryptedAadhaar = encryptedAadhaar;
    }


    public String getEncryptedAadhaar() {
        return encryptedAadhaar;
    }

    public void setTransactionReference(String transactionReference) {
        this.transactionReference = transactionReference;
    }

}
