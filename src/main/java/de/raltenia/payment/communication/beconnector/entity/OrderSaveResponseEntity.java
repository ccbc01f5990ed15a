package de.raltenia.payment.communication.beconnector.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Entity class for the Back-end response to saving an order: holds the receipt id.
 */
public class OrderSaveResponseEntity {
	
	@SerializedName("receiptId")
	private String mReceiptId;

	/**
	 * Null when the response has no receiptId.
	 */
	public String getReceiptId() {
	    return mReceiptId;
	}
}
