/*
 * Checked exception for printing that carries a PrintErrorType, GENERIC when none is given.
 * toString reports only that type, for example PrintException{type=COVER_OPEN}, and leaves out
 * message and cause.
 */
package de.raltenia.payment.logic.printer;

import com.google.common.base.MoreObjects;

public class PrintException extends Exception {

    private final static PrintErrorType DEFAULT_TYPE = PrintErrorType.GENERIC;

    private final PrintErrorType mType;

    public PrintException() {
        this(DEFAULT_TYPE);
    }

    /**
     * The type is stored as given, null included.
     */
    public PrintException(PrintErrorType type) {
        mType = type;
    }

    public PrintException(Throwable throwable, PrintErrorType type) {
        super(throwable);
        mType = type;
    }

    public PrintErrorType getType() {
        return mType;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("type", mType)
                .toString();
    }
}
