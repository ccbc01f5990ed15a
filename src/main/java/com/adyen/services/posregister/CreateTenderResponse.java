/*
 * Holds the result of creating a tender: a reference, a status, error details, a result code and
 * how many seconds to wait before the next status poll. The status is kept in two enum fields
 * annotated for different SOAP versions, status up to version 6 and createStatus from version 6.
 * setStatus writes both fields, while setCreateStatus writes only the newer one. debug renders
 * everything as a multi-line text block and adds the error lines only when either status is Error.
 */
package com.adyen.services.posregister;

import org.adyen.mvesoap.annotations.SoapVersion;

public class CreateTenderResponse {

    /* status can contain 'Created' or 'Error' */
    public enum Status {
        Created,
        Error
    }

    public enum CreateStatus {
        Created,
        Error
    }

    /**
     * Annotated as removed in version 6; it is only written through fillStatus, which keeps
     * createStatus matching it.
     */
    @SoapVersion(removedInVersion = 6)
    private Status status;
    
    @SoapVersion(addedInVersion = 6)
    private CreateStatus createStatus;
    
    private String tenderReference;
    private String errorCode;
    private String errorMessage;

    /**
     * A primitive long, so it reads 0 until one of its two setters is called.
     */
    private long nextTenderStatusPollSeconds;

    @SoapVersion(addedInVersion = 3)
    private PosResultCode resultCode;
    
    public CreateTenderResponse() {
    	
    }
    
    public String getTenderReference() {
        return tenderReference;
    }

    public void setTenderReference(String tenderReference) {
        this.tenderReference = tenderReference;
    }

    public Status getStatus() {
        return status;
    }
    
    /**
     * Copies the legacy status into createStatus by constant, e.g. Error gives CreateStatus.Error.
     * The field is assigned before the switch, so a null argument stores null in status and then
     * the switch throws NullPointerException, leaving createStatus unchanged.
     */
    private void fillStatus(Status s) {
    	status = s;
    	switch (s) {
			case Created:
				createStatus = CreateStatus.Created;
				break;
			case Error:
				createStatus = CreateStatus.Error;
				break;
			default:
				break;
    	}
    }

    public void setStatus(Status status) {
    	fillStatus(status);
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public long getNextTenderStatusPollSeconds() {
        return nextTenderStatusPollSeconds;
    }

    public void setNextTenderStatusPoll(long nextTenderPoll) {
        this.nextTenderStatusPollSeconds = nextTenderPoll;
    }

    public PosResultCode getResultCode() {
        return resultCode;
    }

    public void setResultCode(PosResultCode resultCode) {
        this.resultCode = resultCode;
    }
    
    public String debug() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("\n\nCreateTenderResponse\n");
        buffer.append("--------------------\n");
        buffer.append("Tender Reference               : " + this.tenderReference + "\n");
        buffer.append("Status                         : " + this.status + "\n");
        buffer.append("CreateStatus                   : " + this.createStatus + "\n");
        // Either field alone selects the error lines, so a response filled only through
        // setCreateStatus still shows its code and message. Names are compared rather than
        // constants because the two enums are distinct types.
        if ((this.status != null && this.status.name().equals(Status.Error.name())) || 
        		(this.createStatus != null && this.createStatus.name().equals(CreateStatus.Error.name()) )) {
            
        	buffer.append("Error Code                     : " + this.errorCode + "\n");
            buffer.append("Error Message                  : " + this.errorMessage + "\n");
        }
        if (this.resultCode != null) {
        	buffer.append("Result Code                    : " + this.resultCode + "\n");
        }
        buffer.append("Next Tender Status Poll Seconds: " + this.nextTenderStatusPollSeconds + "\n");
        return buffer.toString();
    }

	public CreateStatus getCreateStatus() {
		return createStatus;
	}

	/**
	 * Does not touch status, so getStatus keeps whatever value it had before, possibly null.
	 */
	public void setCreateStatus(CreateStatus createStatus) {
		this.createStatus = createStatus;
	}

	public void setNextTenderStatusPollSeconds(long nextTenderStatusPollSeconds) {
		this.nextTenderStatusPollSeconds = nextTenderStatusPollSeconds;
	}
    
}
