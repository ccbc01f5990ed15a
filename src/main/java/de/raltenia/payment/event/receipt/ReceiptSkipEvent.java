/*
 * Empty marker class: its instances carry no data, only their type.
 */
package de.raltenia.payment.event.receipt;

public class ReceiptSkipEvent {

}
