package de.raltenia.payment.domain.transaction;

/**
 * Exception representing an error, that occurred during transaction operation.
 */
public class TransactionError extends RuntimeException {

    /**
     * Null when built through the two-argument constructor. The subclasses always pass along the
     * id they receive.
     */
    private final String id;

    /**
     * Unchecked, so repository and processor code can throw it without declaring it. It also
     * passes through Rx OnSubscribe callbacks.
     */
    public TransactionError(String detailMessage, Throwable throwable) {
        this(null, detailMessage, throwable);
    }

    public TransactionError(String id, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Thrown in cases the provided PIN for a refund request is not valid.
     */
    public static class RefundPinInvalid extends TransactionError {

        public RefundPinInvalid(String id, String detailMessage) {
            super(id, detailMessage, null);
        }
    }

    /**
     * Thrown in cases when the transaction to refund has already been refunded.
     */
    public static class AlreadyRefunded extends TransactionError {

        public AlreadyRefunded(String id, String detailMessage) {
            super(id, detailMessage, null);
        }
    }

    /**
     * Thrown in cases when a refund of the transaction is still pending.
     */
    public static class RefundPending extends TransactionError {

        public RefundPending(String id, String detailMessage) {
            super(id, detailMessage, null);
        }
    }

    /**
     * Thrown in cases when no transaction could be found for the provided ID.
     */
    public static class NotFound extends TransactionError {

        public NotFound(String id, String detailMessage) {
            super(id, detailMessage, null);
        }

        /**
         * Lets a failed lookup keep its underlying exception as cause. The other subclasses never
         * carry a cause.
         */
        public NotFound(String id, String detailMessage, Throwable cause) {
            super(id, detailMessage, cause);
        }
    }

}
