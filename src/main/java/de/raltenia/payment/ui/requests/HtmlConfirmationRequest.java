/*
 * ReusableRequest holding what a confirmation dialog backed by an HTML file needs: a title, a path
 * to the HTML, two button labels and a ConfirmationRequest listener for the outcome. Unlike
 * CashInputRequest or ManualCardInputRequest, the listener is returned exactly as passed in.
 * Answering the dialog therefore does not by itself change this request's status.
 */
package de.raltenia.payment.ui.requests;

public class HtmlConfirmationRequest extends ReusableRequest {

    private String title;
    private String pathToHtml;
    private String positiveButton;
    private String negativeButton;
    private ConfirmationRequest.ConfirmationListener confirmationListener;

    public HtmlConfirmationRequest(String title, String pathToHtml, String positiveButton, String negativeButton,
                                   ConfirmationRequest.ConfirmationListener confirmationListener) {
        this.title = title;
        this.pathToHtml = pathToHtml;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
        this.confirmationListener = confirmationListener;
    }

    public ConfirmationRequest.ConfirmationListener getConfirmationListener() {
        return this.confirmationListener;
    }

    public String getNegativeButton() {
        return this.negativeButton;
    }

    public String getPathToHtml() {
        return this.pathToHtml;
    }

    public String getPositiveButton() {
        return this.positiveButton;
    }

    public String getTitle() {
        return this.title;
    }
}
