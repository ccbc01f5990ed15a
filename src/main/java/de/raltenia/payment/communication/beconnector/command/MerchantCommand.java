/*
 * Reuses the login request, with its credentials handling and response parsing, but sends it to
 * the user endpoint instead of user/login.
 */
package de.raltenia.payment.communication.beconnector.command;

import android.content.Context;

import de.raltenia.payment.communication.beconnector.credentials.CredentialsProvider;

public class MerchantCommand extends MerchantLoginCommand
{
    public MerchantCommand(CredentialsProvider credentialsProvider)
    {
        super(credentialsProvider);
    }

    @Override
    protected String getURLEndPoint(Context context)
    {
        return getConnyUrl(context) + "/user";
    }
}
