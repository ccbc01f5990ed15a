// Stand-in for the payment terminal SDK's DeviceData (com.adyen.library), an SDK no registry
// serves: the identity a terminal reports when it is added or identified.
package com.adyen.library;

public class DeviceData {

    private final String terminalId;
    private final String terminalBrandModel;
    private final String terminalConfiguredName;
    private final String terminalApiVersion;
    private final String terminalApiVersionUpgrade;
    private final String terminalOsVersion;

    public DeviceData(String terminalId, String terminalBrandModel, String terminalConfiguredName,
                      String terminalApiVersion, String terminalApiVersionUpgrade, String terminalOsVersion) {
        this.terminalId = terminalId;
        this.terminalBrandModel = terminalBrandModel;
        this.terminalConfiguredName = terminalConfiguredName;
        this.terminalApiVersion = terminalApiVersion;
        this.terminalApiVersionUpgrade = terminalApiVersionUpgrade;
        this.terminalOsVersion = terminalOsVersion;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public String getTerminalBrandModel() {
        return terminalBrandModel;
    }

    public String getTerminalConfiguredName() {
        return terminalConfiguredName;
    }

    public String getTerminalApiVersion() {
        return terminalApiVersion;
    }

    public String getTerminalApiVersionUpgrade() {
        return terminalApiVersionUpgrade;
    }

    public String getTerminalOsVersion() {
        return terminalOsVersion;
    }

    @Override
    public String toString() {
        return "DeviceData{terminalId=" + terminalId + ", brandModel=" + terminalBrandModel + ", configuredName="
                + terminalConfiguredName + ", apiVersion=" + terminalApiVersion + ", osVersion=" + terminalOsVersion + "}";
    }
}
