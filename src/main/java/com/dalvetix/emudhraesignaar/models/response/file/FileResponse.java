/*
 * Gson wrapper for a file reply: a Status flag, a FileInfo under Value, and ErrorCode and Error
 * declared as Object so that any JSON type parses.
 */
package com.dalvetix.emudhraesignaar.models.response.file;

import com.google.gson.annotations.SerializedName;

public class FileResponse {

    @SerializedName("ErrorCode")
    private Object errorCode;

    /**
     * A missing Status key leaves false, the primitive default.
     */
    @SerializedName("Status")
    private boolean status;

    @SerializedName("Value")
    private FileInfo value;

    @SerializedName("Error")
    private Object error;

    // Getters
    public Object getErrorCode() { return errorCode; }
    public boolean getStatus() { return status; }
    public FileInfo getValue() { return value; }
    public Object getError() { return error; }
}
