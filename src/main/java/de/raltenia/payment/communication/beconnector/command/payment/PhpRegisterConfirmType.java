/*
 * Six confirmation type constants with no fields or methods.
 */
package de.raltenia.payment.communication.beconnector.command.payment;

public enum PhpRegisterConfirmType
{
    CC,
    DD,
    CB,
    RF,
    UN,
    PC;
}
