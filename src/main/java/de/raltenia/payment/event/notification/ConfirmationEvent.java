/*
 * Holds the title, message, optional button labels and listener of a confirmation dialog, which
 * SimpleConfirmationHandler turns into a NotificationFragment. The three-argument constructor sets
 * both labels absent; the other two call it first and then overwrite the labels, either from given
 * strings or from Android string resources. A static factory adapts a ConfirmationRequest by
 * wrapping its listener so that the positive and negative actions map to onConfirm and onCancel.
 */
package de.raltenia.payment.event.notification;

import android.content.Context;

import com.google.common.base.Optional;

import de.raltenia.payment.ui.requests.ConfirmationRequest;

/**
 *
 * The general confirmation event that stores the data to display to the user.
 * It can carry an optional {link ConfirmationListener}.
 * The {link ConfirmationListener} is used to notify that a user action was performed after displaying the
 * confirmation event.
 *
 */
public class ConfirmationEvent {

    private Optional<String> positiveLabel;
    private Optional<String> negativeLabel;
    private final String title;
    private final String message;
    private ConfirmationListener confirmationListener;

    public ConfirmationEvent(String title, String message, ConfirmationListener listener) {

        this.title = title;
        this.message = message;
        this.confirmationListener = listener;

        // Labels start absent, so the handler falls back to a YES_NO dialog unless a later
        // constructor step sets both.
        this.negativeLabel = Optional.absent();
        this.positiveLabel = Optional.absent();
    }

    public ConfirmationEvent(String title, String message, String positiveLabel, String negativeLabel, ConfirmationListener listener) {
        this(title, message, listener);
        // fromNullable lets a caller pass null for either label; since the handler needs both, one
        // null label is enough to get a YES_NO dialog.
        this.positiveLabel = Optional.fromNullable(positiveLabel);
        this.negativeLabel = Optional.fromNullable(negativeLabel);

    }

    public ConfirmationEvent(Context context, String title, String message, int positiveLabelId, int negativeLabelId, ConfirmationListener listener) {
        this(title, message, listener);
        // Context.getString throws Resources.NotFoundException if either id has no string
        // resource.
        this.positiveLabel = Optional.fromNullable(context.getString(positiveLabelId));
        this.negativeLabel = Optional.fromNullable(context.getString(negativeLabelId));

    }

    /**
     * May be null; the handler checks before each call.
     */
    public ConfirmationListener getConfirmationListener() {
        return confirmationListener;
    }

    /**
     * Unlike the labels, the message Optional is built afresh on each call from the stored string.
     */
    public Optional<String> getMessage() {
        return Optional.fromNullable(message);
    }

    public Optional<String> getNegativeLabel() {
        return negativeLabel;
    }

    public Optional<String> getPositiveLabel() {
        return positiveLabel;
    }

    public String getTitle() {
        return title;
    }

    public void setConfirmationListener(ConfirmationListener confirmationListener) {
        this.confirmationListener = confirmationListener;
    }

    /**
     * Utility method that builds a ConfirmationEvent from a ConfirmationRequest.
     */
    public static ConfirmationEvent buildConfirmationEventFromRequest(final ConfirmationRequest confirmReq) {

        // The request's listener is fetched on each button press rather than captured here, so it
        // must be non-null by the time the user answers.
        ConfirmationListener listener = new ConfirmationListener() {
            @Override
            public void onNegativeAction() {
                confirmReq.getConfirmationListener().onCancel();
            }

            @Override
            public void onPositiveAction() {
                confirmReq.getConfirmationListener().onConfirm();
            }
        };

        // Uses the label constructor, so a request lacking either button text yields a YES_NO
        // dialog.
        ConfirmationEvent confirmationEvent = new ConfirmationEvent(confirmReq.getTitle(),
                confirmReq.getQuestion(), confirmReq.getPositiveButton(), confirmReq.getNegativeButton(), listener);


        return confirmationEvent;
    }

    public interface ConfirmationListener {

        void onNegativeAction();

        void onPositiveAction();
    }
}
