/*
 * Gson request body for a version check that pairs a ReqMeta under meta with DeviceDetails under
 * deviceDetails, built either at once or through setters.
 */
package com.dalvetix.emudhraesignaar.models.request.validateversion;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VersionRequest {

    @SerializedName("meta")
    @Expose
    private ReqMeta meta;

    @SerializedName("deviceDetails")
    @Expose
    private DeviceDetails deviceDetails;

    /**
     * Leaves both parts null until setMeta and setDeviceDetails fill them.
     */
    public VersionRequest(){ };

    public VersionRequest(ReqMeta meta, DeviceDetails deviceDetails) {
        this.meta = meta;
        this.deviceDetails = deviceDetails;
    }

    public DeviceDetails getDeviceDetails() {
        return deviceDetails;
    }

    public ReqMeta getMeta() {
        return meta;
    }

    public void setMeta(ReqMeta meta) {
        this.meta = meta;
    }

    public void setDeviceDetails(DeviceDetails deviceDetails) {
        this.deviceDetails = deviceDetails;
    }
}
