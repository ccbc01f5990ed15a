package de.raltenia.payment.ui.validation;

import android.widget.TextView;

/**
 * Exception that handles invalid input and keeps a reference to the TextView
 * that has been detected as having invalid input.
 */
public class InvalidInputException extends Exception {

    /**
     * Stays null when the no-argument constructor is used.
     */
    private TextView mTextView;

    /**
     * Thrown after the message has already been set on the field.
     */
    public InvalidInputException() {
        super();
    }

    public InvalidInputException(TextView tv, String detailMessage) {
        super(detailMessage);
        mTextView = tv;
    }

    public TextView getErrorCauseField(){
        return mTextView;
    }

}
