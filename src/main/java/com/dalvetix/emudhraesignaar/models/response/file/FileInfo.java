/*
 * Gson model for a transaction number and a file string, read under the capitalized keys
 * TransactionNumber and File, with getters only.
 */
package com.dalvetix.emudhraesignaar.models.response.file;

import com.google.gson.annotations.SerializedName;

public class FileInfo {

    @SerializedName("TransactionNumber")
    private String transactionNumber;

    @SerializedName("File")
    private String file;

    // Getters
    public String getTransactionNumber() { return transactionNumber; }
    public String getFile() { return file; }
}
