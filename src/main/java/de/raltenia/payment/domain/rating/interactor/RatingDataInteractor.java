/*
 * Keeps a per-user rating record in a RatingRepo, read and written under the user id taken from
 * the current session. updateTransactionCounter adjusts the record's counter after each
 * transaction, while saveRatedAppVersion replaces only the version the record holds and carries
 * the counter over. Both first resolve the user id through getUserId. When there is none they only
 * log and store nothing; otherwise they read the existing record, derive a new one and store it,
 * creating a record when none exists yet.
 */
package de.raltenia.payment.domain.rating.interactor;

import com.google.common.base.Optional;

import de.raltenia.payment.commons.Log;
import de.raltenia.payment.domain.rating.repository.RatingRepo;
import de.raltenia.payment.logic.controller.SessionDataController;
import de.raltenia.payment.logic.data.RatingData;
import de.raltenia.payment.logic.data.SessionData;
import de.raltenia.payment.logic.data.TransactionState;

public class RatingDataInteractor {

    private static final String LOG_TAG = RatingDataInteractor.class.getSimpleName();

    private SessionDataController mSessionDataController;
    private final RatingRepo mRepo;

    public RatingDataInteractor(SessionDataController sessionDataController, RatingRepo ratingRepo) {
        mSessionDataController = sessionDataController;
        mRepo = ratingRepo;
    }

    public void updateTransactionCounter(TransactionState transactionState) {
        Optional<String> userIdOptional = getUserId();

        if (userIdOptional.isPresent()) {
            Optional<RatingData> ratingDataOptional = mRepo.get(userIdOptional.get());
            RatingData ratingData;

            if (!ratingDataOptional.isPresent()) {
                // No stored record yet: a DONE transaction starts the counter at 1, any other
                // state at 0.
                if (transactionState == TransactionState.DONE) {
                    ratingData = RatingData.create("", 1);
                } else {
                    ratingData = RatingData.create("", 0);
                }

                storeRatingCounter(ratingData, userIdOptional);
            } else {
                // An existing record goes to incrementCounter on DONE and to resetCounter for
                // every other state, so the non-DONE branch never increments.
                if (transactionState == TransactionState.DONE) {
                    ratingData = RatingData.incrementCounter(ratingDataOptional.get());
                } else {
                    ratingData = RatingData.resetCounter(ratingDataOptional.get());
                }

                storeRatingCounter(ratingData, userIdOptional);
            }
        } else {
            Log.wtf(LOG_TAG, "User session data is null");
        }
    }

    /**
     * Callers pass only a present Optional; get on an absent Guava Optional throws
     * IllegalStateException.
     */
    private void storeRatingCounter(RatingData ratingData, Optional<String> userIdOptional) {
        mRepo.store(userIdOptional.get(), ratingData);
    }

    public void saveRatedAppVersion() {
        Optional<String> userIdOptional = getUserId();

        if (userIdOptional.isPresent()) {
            Optional<RatingData> ratingDataOptional = mRepo.get(userIdOptional.get());
            if (!ratingDataOptional.isPresent()) {
                // Without a stored record, the counter starts at 0 alongside the fixed version
                // string.
                RatingData ratingData = RatingData.create("3.4.1", 0);
                updateAndStoreRatedVersion(ratingData, userIdOptional);
            } else {
                RatingData ratingData = ratingDataOptional.get();
                // Builds a new record so the stored counter survives while the version is
                // replaced.
                RatingData updatedRatingData = RatingData.create("3.4.1", ratingData.getCounter());
                updateAndStoreRatedVersion(updatedRatingData, userIdOptional);
            }
        } else {
            Log.wtf(LOG_TAG, "User session data is null");
        }
    }

    private void updateAndStoreRatedVersion(RatingData ratingData, Optional<String> userIdOptional) {
        mRepo.store(userIdOptional.get(), ratingData);
    }

    /**
     * Absent when there is no session; a session whose account id is null also yields absent
     * through fromNullable.
     */
    private Optional<String> getUserId() {
        Optional<SessionData> sessionDataOptional = mSessionDataController.getCurrentSessionData();

        return sessionDataOptional.isPresent() ? Optional.fromNullable(sessionDataOptional.get().accountData().id()) : Optional.absent();
    }
}
