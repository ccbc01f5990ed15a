/*
 * OnTimeRequest holding an error title and message. A null message is read back as an absent
 * Optional; the title is returned as stored.
 */
package de.raltenia.payment.ui.requests;

import com.google.common.base.Optional;

public class ErrorRequest extends OnTimeRequest {

    private final String mTitle;
    private final String mMessage;

    public ErrorRequest(String title, String message) {

        mTitle = title;
        mMessage = message;
    }

    public Optional<String> getMessage() {
        return Optional.fromNullable(mMessage);
    }

    public String getTitle() {
        return mTitle;
    }
}
