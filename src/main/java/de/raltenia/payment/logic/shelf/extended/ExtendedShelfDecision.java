/*
 * Decides whether to start the extended shelf: true only when it is activated and the portrait
 * layout is not forced.
 */
package de.raltenia.payment.logic.shelf.extended;

public class ExtendedShelfDecision {
    private final boolean mIsExtendedShelfActivated;
    private final boolean mForcePortraitLayout;

    public ExtendedShelfDecision(boolean isExtendedShelfActivated, boolean forcePortraitLayout) {
        mIsExtendedShelfActivated = isExtendedShelfActivated;
        mForcePortraitLayout = forcePortraitLayout;
    }

    public boolean startExtendedShelf() {
        return mIsExtendedShelfActivated && !mForcePortraitLayout;
    }
}
