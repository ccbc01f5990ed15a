/*
 * Answers lookups over a fixed set of payment options. It finds the option for a payment type,
 * then the first handler in it for a given card reader, then the first provider entry of a given
 * PspType in that handler's list. The set is copied once at construction, and each search walks it
 * in insertion order. Results are Guava Optional values that are absent when any step finds
 * nothing.
 */
package de.raltenia.payment.logic.data.payment;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PaymentOptionsProvider {

  private ImmutableSet<PaymentOption> mPaymentOptions;

  /**
   * ImmutableSet.copyOf rejects null elements and drops entries equal to an earlier one.
   * PaymentOption does not override equals, so only the same instance added twice is removed.
   */
  public PaymentOptionsProvider(Collection<PaymentOption> paymentOptions) {
    mPaymentOptions = ImmutableSet.copyOf(paymentOptions);
  }

  public PaymentOptionsProvider() {
    this(new ArrayList<PaymentOption>());
  }

  public ImmutableList<PaymentOption> getPaymentOptions() {
    return ImmutableList.copyOf(mPaymentOptions);
  }

  /**
   * Returns the first option whose type matches by identity; later options of the same type are
   * never reached.
   */
  private Optional<PaymentOption> getPaymentOption(PaymentType paymentType) {
    for (PaymentOption paymentOption : getPaymentOptions()) {
      if (paymentType == paymentOption.getPaymentType()) {
        return Optional.of(paymentOption);
      }
    }

    return Optional.absent();
  }

  /**
   * A null option, or no handler with the chosen reader, gives an empty list. The matching
   * handler's list is copied, so it must be non-null and hold no nulls.
   */
  private ImmutableList<PspConfigurationData> getListOfPSPConfigurationData(PaymentOption paymentOption, PaymentCardReaderType chosenCardReaderType) {
    if (paymentOption != null) {
      List<PaymentHandler> handlers = paymentOption.getHandlers();

      for (PaymentHandler handler : handlers) {
        if (chosenCardReaderType == handler.getReader()) {
          return ImmutableList.copyOf(handler.getPsps());
        }
      }
    }

    return ImmutableList.of();
  }

  private Optional<PspConfigurationData> getPSPConfigurationData(ImmutableList<PspConfigurationData> pSPConfigurData, PspType pspType) {
    for (PspConfigurationData pspConfigurationData : pSPConfigurData) {
      if (pspType == pspConfigurationData.getPspType()) {
        return Optional.of(pspConfigurationData);
      }
    }

    return Optional.absent();
  }

  /**
   * For example, with one CARD option whose ADYEN_DEVICE handler lists an ADYEN entry, passing
   * CARD returns that entry. Passing CASH, or having a CARD option without that handler, gives
   * absent. The cast throws ClassCastException if an entry typed ADYEN is not of this class.
   */
  public Optional<AdyenPspConfigurationData> getAdyenPspConfigurationData(PaymentType paymentType) {
    Optional<PaymentOption> paymentOptionOptional = getPaymentOption(paymentType);

    Optional<AdyenPspConfigurationData> optionalAdyenPspConfigurationData;
    if (paymentOptionOptional.isPresent()) {
      ImmutableList<PspConfigurationData> pSPConfigurData = getListOfPSPConfigurationData(paymentOptionOptional.get(), PaymentCardReaderType.ADYEN_DEVICE);
      optionalAdyenPspConfigurationData = Optional.fromNullable((AdyenPspConfigurationData) getPSPConfigurationData(pSPConfigurData, PspType.ADYEN).orNull());
    } else {
      optionalAdyenPspConfigurationData = Optional.absent();
    }

    return optionalAdyenPspConfigurationData;
  }

  /**
   * Always searches the CARD option and its COMPUTOP_DEVICE handler, since there is no payment
   * type parameter.
   */
  public Optional<ComputopPspConfigurationData> getComputopPSPConfigurationData() {

    Optional<PaymentOption> paymentOptionOptional = getPaymentOption(PaymentType.CARD);

    Optional<ComputopPspConfigurationData> optionalComputopPspConfigurationData;
    if (paymentOptionOptional.isPresent()) {
      ImmutableList<PspConfigurationData> pSPConfigurData = getListOfPSPConfigurationData(paymentOptionOptional.get(), PaymentCardReaderType.COMPUTOP_DEVICE);
      optionalComputopPspConfigurationData = Optional.fromNullable((ComputopPspConfigurationData) getPSPConfigurationData(pSPConfigurData, PspType.COMPUTOP).orNull());
    } else {
      optionalComputopPspConfigurationData = Optional.absent();
    }

    return optionalComputopPspConfigurationData;
  }

  /**
   * True as soon as one option has at least one handler, whatever those handlers hold. An empty
   * provider gives false.
   */
  public boolean hasValidProvider() {
    boolean hasValidProvider = false;

    for (PaymentOption paymentOption : mPaymentOptions) {
      if (!paymentOption.getHandlers().isEmpty()) {
        hasValidProvider = true;
        break;
      }
    }

    return hasValidProvider;
  }
}
