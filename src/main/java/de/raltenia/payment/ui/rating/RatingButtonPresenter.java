/*
 * Presenter for the rate-app button: a click calls saveRatedAppVersion on the interactor that was
 * passed to the constructor.
 */
package de.raltenia.payment.ui.rating;

import de.raltenia.payment.domain.rating.interactor.RatingDataInteractor;

public class RatingButtonPresenter {

    private final RatingDataInteractor mRatingDataInteractor;

    public RatingButtonPresenter(RatingDataInteractor ratingDataInteractor) {
        mRatingDataInteractor = ratingDataInteractor;
    }

    public boolean isButtonVisible(RatingView ratingView) {

        return false;

    }

    public void buttonIsClicked() {
        mRatingDataInteractor.saveRatedAppVersion();
    }


}
