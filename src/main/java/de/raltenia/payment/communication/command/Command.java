package de.raltenia.payment.communication.command;

import android.content.Context;

import de.raltenia.payment.communication.token.TokenBox;

/**
 * Unit of work run by CommandExecutor, either synchronously or on a pool thread. ResultData is the
 * payload type of its Result.
 */
public abstract class Command<ResultData> {


    /**
     * method executed synchronously, receives the current location or 0.0 if none is known
     */
    public abstract Result<ResultData> execute(Context context, TokenBox tokenBox, double lat, double lng);

    /**
     * called when the command finished with a CommandResultStatus other than Ok or Unauthorized,
     * or when execute(.) returned null.
     *
     * @param result will contain an filled ErrorResult
     */
    protected abstract void trackError(Context context, Result<ResultData> result);

}
