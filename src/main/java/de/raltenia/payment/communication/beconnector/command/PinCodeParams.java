/*
 * Holds the PIN values for a PIN change or a PIN disable request. One constructor sets the current
 * and new PIN with disable false. The other sets the current PIN and the disable flag, with no new
 * PIN.
 */
package de.raltenia.payment.communication.beconnector.command;

public class PinCodeParams
{
    private final String mCurrentPinCode;
    private final String mNewPinCode;
    /**
     * Boxed type, but always assigned from a primitive, so it is never null.
     */
    private final Boolean mDisableRequired;

    public PinCodeParams(final String currentPinCode, final boolean disableRequired)
    {
        this(currentPinCode, null, disableRequired);
    }

    public PinCodeParams(final String currentPinCode, final String newPinCode)
    {
        this(currentPinCode, newPinCode, false);
    }

    private PinCodeParams(final String currentPinCode, final String newPinCode, final boolean disableRequired)
    {
        mCurrentPinCode = currentPinCode;
        mNewPinCode = newPinCode;
        mDisableRequired = disableRequired;
    }

    public String getCurrentPinCode()
    {
        return mCurrentPinCode;
    }

    public Boolean getDisableRequired()
    {
        return mDisableRequired;
    }

    public String getNewPinCode()
    {
        return mNewPinCode;
    }
}
