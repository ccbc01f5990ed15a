/*
 * Supplies the latest known position, or absent when none is available.
 */
package de.raltenia.payment.logic.controller.location;

import com.google.common.base.Optional;

public interface LocationProvider {

    Optional<SimpleLocation> getCurrentLocation();
}
