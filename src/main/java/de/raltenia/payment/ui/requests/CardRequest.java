/*
 * ReusableRequest naming the card action the UI should show and the terminal type it applies to.
 * The constructor links the supplied error handler back to this request. Calling
 * onCardInputCompleted on that handler then marks this request's status Complete.
 */
package de.raltenia.payment.ui.requests;

import de.raltenia.payment.ui.payment.TerminalType;

public class CardRequest extends ReusableRequest {

    private final CardAction mAction;
    private final TerminalType mTerminalType;

    private final CardRequestErrorHandler mCardRequestErrorHandler;

    public CardRequest(CardAction action, TerminalType terminalType, CardRequestErrorHandler cardRequestErrorHandler) {
        this.mAction = action;
        this.mTerminalType = terminalType;
        mCardRequestErrorHandler = cardRequestErrorHandler;
        // This must happen during construction, otherwise the handler's cardRequest stays null and
        // onCardInputCompleted would throw. Reusing one handler for a later CardRequest rebinds it
        // to that later request.
        cardRequestErrorHandler.setCardRequest(this);
    }

    public CardAction getCardAction() {
        return mAction;
    }

    public TerminalType getTerminalType() {
        return mTerminalType;
    }

    public enum CardAction {
        INSERT_TERMINAL,
        INPUT_CARD_DATA,
        INSERT_PIN,
        SWIPE_TERMINAL,
        PRESENT_CARD,
        ASK_GRATUITY,
        TAP_AGAIN
    }

    public static class CardRequestErrorHandler {
        private CardRequest cardRequest;

        public void onCardInputCompleted() {
            cardRequest.status = Status.Complete;
        }

        public void setCardRequest(CardRequest cardRequest) {
            this.cardRequest = cardRequest;
        }
    }
}
