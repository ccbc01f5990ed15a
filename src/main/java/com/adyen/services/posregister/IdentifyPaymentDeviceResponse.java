/*
 * Carries the answer to identifying a payment terminal: a status, an error message, descriptive
 * terminal properties, upgrade progress counters and a free-form map of extra key/value data. The
 * status lives in two enums tied to different SOAP versions. setStatus fills both of them, while
 * setIdentifyStatus fills only the newer one. Several fields are annotated as added in versions 8
 * and 9. debug prints either the error message or the terminal description, followed by every
 * additional data entry.
 */
package com.adyen.services.posregister;

import java.util.Map;

import org.adyen.mvesoap.annotations.SoapVersion;

public class IdentifyPaymentDeviceResponse {

    public enum Status {
        IdentityProvided,
        Error

    }

    public enum IdentifyStatus {
    	IdentityProvided,
    	Error
    }
    
    public enum ErrorCode {

        /**
         * The terminal is not reachable at the moment.
         */
        TERMINAL_UNAVAILABLE,

        /**
         * The terminal is not configured.
         */
        TERMINAL_NOT_CONFIGURED
    }

    /**
     * Annotated as removed in version 6; it is written only via fillStatus, which mirrors it into
     * identifyStatus.
     */
    @SoapVersion(removedInVersion = 6)
    private Status status;

    @SoapVersion(addedInVersion = 6)
    private IdentifyStatus identifyStatus;

    private String errorMessage;

    /**
     * Additional key/value properties of the response.
     */
    private Map<String, String> additionalData;

    private String terminalMacAddress;
    private String terminalConfiguredName;
    private String terminalId;
    private String terminalType;
    private String terminalBrand;
    private String terminalSerialNumber;
    private String terminalApiVersion;
    
    @SoapVersion(addedInVersion = 8)
    private String terminalOsVersion;
    
    @SoapVersion(addedInVersion = 8)
    private String terminalHardwareVersion;
    
    @SoapVersion(addedInVersion = 9)
    private String terminalApiVersionUpgrade;
    
    /**
     * The two upgrade counters are primitive ints, so they read 0 until set. debug never prints
     * them or terminalApiVersionUpgrade.
     */
    @SoapVersion(addedInVersion = 9)
    private int upgradeLastReceivedInstallOrder;
    
    @SoapVersion(addedInVersion = 9)
    private int upgradeBytesReceived;
    
    public IdentifyPaymentDeviceResponse() {
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Maps each Status constant to the IdentifyStatus constant of the same name, e.g.
     * IdentityProvided to IdentifyStatus.IdentityProvided. status is assigned first, so a null
     * argument stores null and then the switch throws NullPointerException, leaving identifyStatus
     * as it was.
     */
    private void fillStatus(Status s) {
    	status = s;
    	switch (s) {
			case IdentityProvided:
				identifyStatus = IdentifyStatus.IdentityProvided;
				break;
			case Error:
				identifyStatus = IdentifyStatus.Error;
				break;
			default:
				break;
    	}
    }

    public void setStatus(Status status) {
    	fillStatus(status);
    }
    
    /**
     * Sets only the newer field. status is not derived back from it, so getStatus keeps its
     * earlier value.
     */
    public void setIdentifyStatus(IdentifyStatus identifyStatus) {
    	this.identifyStatus = identifyStatus;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * A human readable name to identify this device, as configured
     * by the merchant.
     *
     * @return A human readable terminal name.
     */
    public String getTerminalConfiguredName() {
        return terminalConfiguredName;
    }

    public void setTerminalConfiguredName(String terminalConfiguredName) {
        this.terminalConfiguredName = terminalConfiguredName;
    }

    /**
     * MAC address of the device.
     */
    public String getTerminalMacAddress() {
        return terminalMacAddress;
    }

    public void setTerminalMacAddress(String terminalMacAddress) {
        this.terminalMacAddress = terminalMacAddress;
    }

    /**
     * Device identifier.
     */
    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    /**
     * Brand of device.
     */
    public String getTerminalBrand() {
        return terminalBrand;
    }

    public void setTerminalBrand(String terminalBrand) {
        this.terminalBrand = terminalBrand;
    }

    /**
     * Model of device.
     */
    public String getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }

    /**
     * Serial number of device.
     */
    public String getTerminalSerialNumber() {
        return terminalSerialNumber;
    }

    public void setTerminalSerialNumber(String terminalSerialNumber) {
        this.terminalSerialNumber = terminalSerialNumber;
    }

    /**
     * Version of the application that implements the API.
     */
    public String getTerminalApiVersion() {
        return terminalApiVersion;
    }

    public void setTerminalApiVersion(String applicationVersion) {
        this.terminalApiVersion = applicationVersion;
    }

    /**
     * Returns the stored map itself without making a copy, so changes a caller makes through it
     * show up in later debug output.
     */
    public Map<String, String> getAdditionalData() {
        return additionalData;
    }

    public void setAdditionalData(Map<String, String> additionalData) {
        this.additionalData = additionalData;
    }

    public String debug() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("\n\nIdentifyPaymentDeviceResponse\n");
        buffer.append("-----------------------------\n");
        buffer.append("Status                         : ").append(this.status).append("\n");
        buffer.append("IdentifyStatus                 : ").append(this.identifyStatus).append("\n");
        // Error on either field selects the error branch, and constant names are compared because
        // Status and IdentifyStatus are separate types. When both are null, as on a fresh
        // instance, the else branch runs and prints the terminal fields as null.
        if ((this.status != null && this.status.name().equals(Status.Error.name())) || 
        		(this.identifyStatus != null && this.identifyStatus.name().equals(IdentifyStatus.Error.name()) )) {
            
            buffer.append("Error Message                  : " + this.errorMessage + "\n");
        } else {
            buffer.append("terminalConfiguredName         : ").append(this.terminalConfiguredName).append("\n");
            buffer.append("terminalMacAddress             : ").append(this.terminalMacAddress).append("\n");
            buffer.append("terminalId                     : ").append(this.terminalId).append("\n");
            buffer.append("terminalBrand                  : ").append(this.terminalBrand).append("\n");
            buffer.append("terminalType                   : ").append(this.terminalType).append("\n");
            buffer.append("terminalSerialNumber           : ").append(this.terminalSerialNumber).append("\n");
            buffer.append("terminalApiVersion             : ").append(this.terminalApiVersion).append("\n");
            buffer.append("terminalOsVersion              : ").append(this.terminalOsVersion).append("\n");
            buffer.append("terminalHardwareVersion        : ").append(this.terminalHardwareVersion).append("\n");
        }
        // Adds one line per entry as key=value, in the map's own iteration order. A null map or an
        // empty map adds nothing.
        if (this.additionalData != null) {
            for (Map.Entry<String, String> eachEntry : this.additionalData.entrySet()) {
                buffer.append("additional data                : ").append(eachEntry.getKey()).append("=").append(eachEntry.getValue()).append("\n");
            }
        }
        return buffer.toString();
    }

	public IdentifyStatus getIdentifyStatus() {
		return identifyStatus;
	}

	public String getTerminalOsVersion() {
		return terminalOsVersion;
	}

	public void setTerminalOsVersion(String terminalOsVersion) {
		this.terminalOsVersion = terminalOsVersion;
	}

	public String getTerminalHardwareVersion() {
		return terminalHardwareVersion;
	}

	public void setTerminalHardwareVersion(String terminalHardwareVersion) {
		this.terminalHardwareVersion = terminalHardwareVersion;
	}

	public String getTerminalApiVersionUpgrade() {
		return terminalApiVersionUpgrade;
	}

	public void setTerminalApiVersionUpgrade(String terminalApiVersionUpgrade) {
		this.terminalApiVersionUpgrade = terminalApiVersionUpgrade;
	}

	public int getUpgradeLastReceivedInstallOrder() {
		return upgradeLastReceivedInstallOrder;
	}

	public void setUpgradeLastReceivedInstallOrder(
			int upgradeLastReceivedInstallOrder) {
		this.upgradeLastReceivedInstallOrder = upgradeLastReceivedInstallOrder;
	}

	public int getUpgradeBytesReceived() {
		return upgradeBytesReceived;
	}

	public void setUpgradeBytesReceived(int upgradeBytesReceived) {
		this.upgradeBytesReceived = upgradeBytesReceived;
	}
    
}
