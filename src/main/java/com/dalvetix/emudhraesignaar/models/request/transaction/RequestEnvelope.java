/*
 * Gson model whose single field wraps a TransactionRequest under the JSON key request, read back
 * through one getter.
 */
package com.dalvetix.emudhraesignaar.models.request.transaction;

import com.google.gson.annotations.SerializedName;

public class RequestEnvelope {

    @SerializedName("request")
    private TransactionRequest request;

    // Getter
    public TransactionRequest getRequest() { return request; }
}
