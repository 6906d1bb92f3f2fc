/*
 * Gson model for the app version and device type strings that travel inside VersionRequest, set at
 * construction or afterwards.
 */
package com.dalvetix.emudhraesignaar.models.request.validateversion;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceDetails {

    @SerializedName("appVersion")
    @Expose
    private String appVersion;

    @SerializedName("deviceType")
    @Expose
    private String deviceType;

    /**
     * Both values are stored as given with no format check; the first argument is the app version
     * and the second the device type.
     */
    public DeviceDetails(String appVersion, String deviceType){
        this.appVersion = appVersion;
        this.deviceType = deviceType;
    }

    public DeviceDetails() {

    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setAppVersion(String ver) {
        this.appVersion = ver;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
