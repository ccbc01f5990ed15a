/*
 * Chooses and builds the CardReader for a merchant. The available reader types are derived from
 * the payment options, ordered by ascending priority, and the merchant's saved choice is used only
 * if it still appears in that list. Otherwise the first available type is used, with ADYEN as the
 * fallback when none is available. The second createCardReader maps a type to its concrete reader
 * and hands it the listener it needs: chip readers take a ChipReaderEventListener, while cash and
 * demo readers take a CardReaderConnectionStateListener.
 */
package de.raltenia.payment.logic.cardreader;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.common.primitives.Ints;

import de.raltenia.payment.commons.PreferencesHelper;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.payment.PaymentCardReaderType;
import de.raltenia.payment.logic.data.payment.PaymentHandler;
import de.raltenia.payment.logic.data.payment.PaymentOption;
import de.raltenia.payment.logic.data.payment.PaymentOptionsProvider;
import de.raltenia.payment.logic.data.payment.PaymentType;
import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalLibrary;
import de.talnetec.emv.library.TalnetecMiuraLibrary;
import de.talnetec.emv.library.TerminalLibraryInterface;
import de.talnetec.emv.library.exceptions.NoBluetoothException;

import java.util.List;

import javax.inject.Inject;

 /**
   * Factory for Card Reader
   */


public class CardReaderFactory {
    /**
     * Dagger calls this through CardReaderFactory$$InjectAdapter; every AdyenChipReader created by
     * this factory shares this library instance.
     */
    @Inject
    public CardReaderFactory(AdyenTerminalLibrary adyenTerminalLibrary) {
        this.mAdyenTerminalLibrary = adyenTerminalLibrary;
    }

    /** Listener for Card Reader */
    public static interface OnSetCardReaderListener {
        /**
         * Each case of createCardReader calls at most one of these two methods, depending on the
         * reader type.
         */
        public ChipReaderEventListener onChipCardReaderEventListener();
        public CardReaderConnectionStateListener onCardReaderConnectionStateListener();
    }
    
    private final AdyenTerminalLibrary mAdyenTerminalLibrary;

    /**
     * Creates a Card reader instance
     *
     * @return The created card reader
     */
    public CardReader createCardReader(MerchantData merchantData,
            PaymentOptionsProvider paymentOptionsProvider, Context context,
            final OnSetCardReaderListener listener) {
        
        // The saved reader is stored per master account id, so each master account has its own
        // saved choice.
        final Optional<CardReaderType> savedReader = PreferencesHelper.getSavedReaderType(context,
            merchantData.masterAccountData().id());
        Optional<CardReaderType> currentReader;
        if (savedReader.isPresent()) {
            // The available list is computed here and again inside getPreferredReader, so on this
            // path the payment options are read and sorted twice.
            if (!getAvailableReaders(paymentOptionsProvider).contains(savedReader.get())) {
                // the saved reader is not in the current list of available readers
                currentReader = getPreferredReader(paymentOptionsProvider);
            } else {
                currentReader = savedReader;
            }
        } else {
            currentReader = getPreferredReader(paymentOptionsProvider);
        }
        // Example: when no option yields a recognized reader, the list is empty, the Optional is
        // absent and ADYEN is used.
        CardReaderType cardReaderType = currentReader.or(CardReaderType.ADYEN);
        return createCardReader(cardReaderType, context, listener);
    }

    /**
     * Returns null for PAYPAL, and for MIURA_CHIP when the Miura library throws
     * NoBluetoothException, so callers must handle a missing reader.
     */
    public CardReader createCardReader(CardReaderType cardReaderType, Context context, OnSetCardReaderListener listener) {
        switch (cardReaderType) {
            case MIURA_CHIP:
                TerminalLibraryInterface lib = null;
                try {
                    lib = TalnetecMiuraLibrary.getInstance(context);
                    return new MiuraChipReader(lib, listener.onChipCardReaderEventListener());
                } catch (NoBluetoothException e) {
                    return null;
                }
            case DEMO_PSP:
                return new DemoCardReader(listener.onCardReaderConnectionStateListener());
            case ADYEN_MKE:
                // Both Adyen types use the same library instance; only the reported reader type
                // differs.
                return new AdyenChipReader(mAdyenTerminalLibrary, CardReaderType.ADYEN_MKE, listener.onChipCardReaderEventListener());
            case ADYEN:
                return new AdyenChipReader(mAdyenTerminalLibrary, CardReaderType.ADYEN, listener.onChipCardReaderEventListener());
            case CASH_PSP:
                return new CashReader(listener.onCardReaderConnectionStateListener());
            default:
                return null;
        }
    }

    /**
     * Returns a list of Card Reader based on Payment Options.
     *
     * @return List of Card Reader
     */
    public static List<CardReaderType> getAvailableReaders(PaymentOptionsProvider paymentOptionsProvider) {
        // The list keeps insertion order, which follows priority order, and it keeps duplicates;
        // for example, one card option with two Adyen handlers adds ADYEN twice.
        final List<CardReaderType> availableCardReaderTypes = Lists.newLinkedList();
        List<PaymentOption> paymentOptions = paymentOptionsProvider.getPaymentOptions();
        // Options are sorted by ascending priority, so the option with the lowest priority value
        // contributes its readers first.
        final List<PaymentOption> paymentOptionsByPriority = sortPaymentOptionsByPriority(paymentOptions);
        for (PaymentOption paymentOption : paymentOptionsByPriority) {
            addCardReadersForPaymentOption(availableCardReaderTypes, paymentOption);
        }
        return availableCardReaderTypes;
    }

    private static void addCardReadersForPaymentOption(List<CardReaderType> availableCardReaderTypes, PaymentOption paymentOption) {
        PaymentType paymentType = paymentOption.getPaymentType();
        // Options without a payment type add nothing, and the check also keeps the switch from
        // receiving null.
        if (paymentType != null) {
            switch (paymentType) {
                case CARD:
                    List<PaymentHandler> paymentHandlers = paymentOption.getHandlers();
                    // A CARD option adds one reader per recognized handler, in handler priority
                    // order; the other types each add one fixed reader.
                    addCardReadersForCard(availableCardReaderTypes, paymentHandlers);
                    break;
                case MOTO:
                    availableCardReaderTypes.add(CardReaderType.ADYEN_MKE);
                    break;
                case CASH:
                    availableCardReaderTypes.add(CardReaderType.CASH_PSP);
                    break;
                case DEMO:
                    availableCardReaderTypes.add(CardReaderType.DEMO_PSP);
                    break;
                default:
                    break;
            }
        }
    }

     /**
      * Adds all possible Card Reader to the List of available Card Reader types
      *
      * @param availableCardReaderTypes The list of all available Card Reader types
      * @param paymentHandlers All available Payment Handler the Merchant has
      */
    private static void addCardReadersForCard(List<CardReaderType> availableCardReaderTypes, List<PaymentHandler> paymentHandlers) {
        List<PaymentHandler> paymentHandlersByPriority = sortPaymentHandlersByPriority(paymentHandlers);
        for (PaymentHandler paymentHandler : paymentHandlersByPriority) {
            // Handlers with no reader, or with a reader kind other than the two below, are
            // skipped.
            PaymentCardReaderType paymentCardReaderType = paymentHandler.getReader();
            if (paymentCardReaderType != null) {
                switch (paymentCardReaderType) {
                    case ADYEN_DEVICE:
                        availableCardReaderTypes.add(CardReaderType.ADYEN);
                        break;
                    case COMPUTOP_DEVICE:
                        availableCardReaderTypes.add(CardReaderType.MIURA_CHIP);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Sorts the PaymentOptions based on its Priority. Lowest priority is first
     *
     * @param paymentOptions The list of PaymentOption to be sorted
     * @return The sorted List of PaymentOption
     */

    private static List<PaymentOption> sortPaymentOptionsByPriority(List<PaymentOption> paymentOptions) {

        Ordering<PaymentOption> paymentOptionOrdering = new Ordering<PaymentOption>() {
            @Override
            public int compare(PaymentOption p1, PaymentOption p2) {
                // Ints.compare avoids the overflow that subtracting priorities could cause; for
                // example, priorities 3, 1, 2 sort as 1, 2, 3.
                return Ints.compare(p1.getPriority(), p2.getPriority());
            }
        };
        return paymentOptionOrdering.sortedCopy(paymentOptions);
    }

     /**
      * Sorts the PaymentHandlers based on its Priority. Lowest priority is first
      *
      * @param paymentHandlers The list of PaymentHandler to be sorted
      * @return The sorted List of PaymentHandler(the higher the righter)
      */
    private static List<PaymentHandler> sortPaymentHandlersByPriority(List<PaymentHandler> paymentHandlers) {

        Ordering<PaymentHandler> paymentHandlerOrdering = new Ordering<PaymentHandler>() {
            @Override
            public int compare(PaymentHandler p1, PaymentHandler p2) {
                return Ints.compare(p1.getPriority(), p2.getPriority());
            }
        };
        // Returns an immutable list, which rejects null handlers; here the list is only iterated.
        return paymentHandlerOrdering.immutableSortedCopy(paymentHandlers);

    }

    /**
     * @return The preferred reader type(From the available readers)
     */
    private Optional<CardReaderType> getPreferredReader(PaymentOptionsProvider paymentOptionsProvider) {
        final List<CardReaderType> cardReaderTypes = getAvailableReaders(paymentOptionsProvider);
        // The chosen type comes from the option with the lowest priority value and, within a card
        // option, from the handler with the lowest priority value.
        return !cardReaderTypes.isEmpty() ? Optional.of(cardReaderTypes.get(0)) : Optional.<CardReaderType>absent();
    }

}
