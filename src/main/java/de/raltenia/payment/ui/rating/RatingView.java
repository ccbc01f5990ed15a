package de.raltenia.payment.ui.rating;

/**
 * Represents a point in time where the Rate App button will be set visible.
 */
public enum RatingView {
    /**
     * Each constant names one screen where the button may appear.
     */
    ACCOUNT,
    PAYMENT_COMPLETE
}
