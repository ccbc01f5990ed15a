/*
 * Abstract Parcelable pay code whose only state is a string value. cashCode returns a fixed
 * instance of the generated implementation.
 */
package de.raltenia.payment.communication.beconnector.command.payment;

import android.os.Parcelable;

public abstract class PhpPayCode implements Parcelable
{
    protected PhpPayCode()
    {
    }

    public static PhpPayCode cashCode()
    {
        return new AutoParcel_PhpPayCode("PC.CP");
    }

    public abstract String stringValue();

}
