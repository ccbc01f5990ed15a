package de.talnetec.emv.library.exceptions;

/**
 * This Exception is thrown whenever an API-call is made that isn't allowed during a transaction.
 */
public class TransactionInProgressException extends Exception {

}
