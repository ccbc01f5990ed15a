/*
 * Holds the outcome of a receipt print request: status, error code and message, and a request
 * reference. The status is stored twice, in status for versions before 6 and in printStatus from
 * version 6. setStatus keeps both in step, while setPrintStatus writes only printStatus. debug
 * prints the error lines when either one is Error.
 */
package com.adyen.services.posregister;

import org.adyen.mvesoap.annotations.SoapVersion;

public class PrintReceiptResponse {

    /* status can contain 'Printed','Error' */
    public enum Status {
        Printed,
        Error

    }

    /* Print status of request */
    public enum PrintStatus {
    	Printed,
    	Error
    }
    
    @SoapVersion(removedInVersion = 6)
    private Status status;
    
    @SoapVersion(addedInVersion = 6)
    private PrintStatus printStatus;
    
    private String errorCode;
    private String errorMessage;
    private String requestReference;

    public PrintReceiptResponse()
    {
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Copies Printed or Error into printStatus under the same name. Because status is assigned
     * before the switch, a null argument stores null and then throws NullPointerException.
     */
    private void fillStatus(Status s) {
    	status = s;
    	switch (s) {
			case Printed:
				printStatus = PrintStatus.Printed;
				break;
			case Error:
				printStatus = PrintStatus.Error;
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

    public String getRequestReference() {
        return requestReference;
    }

    public void setRequestReference(String requestReference) {
        this.requestReference = requestReference;
    }

    /**
     * requestReference is not included in this output.
     */
    public String debug() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("\n\nPrintReceiptResponse\n");
        buffer.append("--------------------\n");
        buffer.append("Status                         : " + this.status + "\n");
        buffer.append("PrintStatus                    : " + this.printStatus + "\n");
        if ((this.status != null && this.status.name().equals(Status.Error.name())) || 
        		(this.printStatus != null && this.printStatus.name().equals(PrintStatus.Error.name()) )) {
            
            buffer.append("Error Code                     : " + this.errorCode + "\n");
            buffer.append("Error Message                  : " + this.errorMessage + "\n");
        }
        return buffer.toString();
    }

	public PrintStatus getPrintStatus() {
		return printStatus;
	}

	/**
	 * Leaves status untouched, so the two fields can disagree if both setters are used.
	 */
	public void setPrintStatus(PrintStatus printStatus) {
		this.printStatus = printStatus;
	}
    
}
