package de.raltenia.payment.logic.cardreader;

import android.content.res.Resources;

import de.raltenia.payment.logic.data.payment.PaymentType;
import de.talnetec.androidphone.R;

/**
 * Utils class for CardReader
 */
public class CardReaderUtils {

    /**
     * Checks if the Reader is a Chip Reader(Bluetooth)
     *
     * @param readerType Type of Reader to check
     * @return True if the Reader is a Chip Reader
     */
    public static boolean isChipReader(final CardReaderType readerType) {
        // A null type gives false instead of an exception.
        if (readerType != null) {
            switch (readerType) {
                case MIURA_CHIP:
                case ADYEN_MKE:
                case ADYEN:
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Returns a String from the Card Reader type
     *
     * @param readerType Type of Reader to check
     * @return The string name of the Card Reader
     */
    public static String getNameStringId(final Resources res, final CardReaderType readerType) {
        // Unlike isChipReader, a null readerType throws NullPointerException here. PAYPAL falls
        // through to the generic payment label.
        switch (readerType) {
            case MIURA_CHIP:
                return res.getString(R.string.miura_chip_reader_name);
            case ADYEN_MKE:
                return res.getString(R.string.payment_option_moto);
            case ADYEN:
                return res.getString(R.string.card_payment);
            case CASH_PSP:
                return res.getString(R.string.reader_cash);
            case DEMO_PSP:
                return res.getString(R.string.demo_psp_name);
            default:
                return res.getString(R.string.payment);
        }
    }

    /**
     * CARD always maps to ADYEN, never MIURA_CHIP, whatever the handlers are. A null paymentType
     * throws, and unlisted types return null.
     */
    public static CardReaderType paymentTypeToCardReaderType(PaymentType paymentType) {
        switch (paymentType) {
            case MOTO:
                return CardReaderType.ADYEN_MKE;
            case CASH:
                return CardReaderType.CASH_PSP;
            case CARD:
                return CardReaderType.ADYEN;
            case DEMO:
                return CardReaderType.DEMO_PSP;
            default:
                return null;
        }
    }
}
