/*
 * Request carrying a title, a question and two button labels for a confirm-or-cancel dialog,
 * together with the listener for the choice made. The listener is stored exactly as given, with no
 * wrapper that changes request status.
 */
package de.raltenia.payment.ui.requests;

public class ConfirmationRequest extends Request {

    private final String mTitle;
    private final String mQuestion;
    private final String mPositiveButton;
    private final String mNegativeButton;
    private final ConfirmationListener mConfirmationListener;

    public ConfirmationRequest(String title, String question, String positiveButton, String negativeButton, ConfirmationListener confirmationListener) {
        mTitle = title;
        mQuestion = question;
        mPositiveButton = positiveButton;
        mNegativeButton = negativeButton;
        mConfirmationListener = confirmationListener;
    }

    public ConfirmationListener getConfirmationListener() {
        return mConfirmationListener;
    }

    public String getNegativeButton() {
        return mNegativeButton;
    }

    public String getPositiveButton() {
        return mPositiveButton;
    }

    public String getQuestion() {
        return mQuestion;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Two outcomes, one for each of the positive and negative button labels held above.
     */
    public interface ConfirmationListener {
        void onConfirm();

        void onCancel();
    }
}
