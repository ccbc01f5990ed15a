/*
 * Retains reusable requests and clears them for an activity.
 */
package de.raltenia.payment.ui;

import de.raltenia.payment.ui.requests.ReusableRequest;

public interface RetainedRequestStore {

    void retain(ReusableRequest reusableRequest);

    void clear(ToplevelActivity activity);
}
