/*
 * Storage contract for a user's RatingData, keyed by user id, with reads returned as a Guava
 * Optional.
 */
package de.raltenia.payment.domain.rating.repository;

import com.google.common.base.Optional;

import de.raltenia.payment.logic.data.RatingData;

public interface RatingRepo {

    public Optional<RatingData> get(String userId);

    void store(String userId, RatingData ratingData);
}
