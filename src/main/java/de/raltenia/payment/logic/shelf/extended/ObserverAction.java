/*
 * Four constant values with no fields or behavior of their own.
 */
package de.raltenia.payment.logic.shelf.extended;

public enum ObserverAction
{
    CLEAN, ADD, ADD_VOIDED, TEMP_COUNT;
}
