// Stand-in for the payment terminal SDK's DeviceInfo (com.adyen.library), an SDK no registry
// serves: a terminal as the app names it (device id = its Bluetooth address) and as the stand-in
// library stores it after adding it (type, API and OS version).
package com.adyen.library;

public class DeviceInfo {

    private String deviceId;
    private String friendlyName;
    private short connectionType;
    private String type;
    private String apiVersion;
    private String osVersion;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public short getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(short connectionType) {
        this.connectionType = connectionType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    @Override
    public String toString() {
        return "DeviceInfo{deviceId=" + deviceId + ", friendlyName=" + friendlyName + ", type=" + type
                + ", apiVersion=" + apiVersion + ", osVersion=" + osVersion + "}";
    }
}
