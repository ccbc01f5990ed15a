package de.raltenia.payment.logic.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.common.base.Preconditions;

import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.logic.printer.bixolon.BixolonReceiptPrinter;
import de.raltenia.payment.logic.printer.epsolon.EpsonReceiptPrinter;
import de.raltenia.payment.logic.printer.receipt.ReceiptRenderer;
import de.raltenia.payment.logic.printer.receipt.text.ReceiptRow;
import de.raltenia.payment.logic.printer.star.StarReceiptPrinter;
import de.raltenia.payment.ui.util.TransactionVatHelper;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Base class for the vendor receipt printers; newInstance picks the subclass from the printer
 * type. Context and printer must be non-null, while merchant, account and transaction data may
 * each be null, and any null among them switches rendering to the test receipt.
 */
public abstract class ReceiptPrinter implements Callable<TransactionData> {

    //~ Instanz Felder/Initialisierungen *****************************************************************************************************************************************************************************************************

    /** The merchant data. */
    private final MerchantData mMerchantData;

    /** The account data. */
    private final AccountData  mAccountData;

    /** The transaction data. */
    private final TransactionData mTransactionData;

    /** The mContext. */
    protected final Context               mContext;

    /** The printer set to print. */
    protected final PrinterInfo           mPrinter;

    /** The transaction vat helper **/
    private final TransactionVatHelper mVatHelper;

    //~ Konstruktoren ************************************************************************************************************************************************************************************************************************

    /**
     * Instantiates a new receipt printer.
     *
     * @param pContext the context
     * @param pMerchantData the merchant data
     * @param pAccountData the account data
     * @param pTransactionData the transaction data
     * @param pSetPrinter the printer set to print
     * @param pVatHelper the transaction vat helper
     */
    protected ReceiptPrinter(Context pContext, MerchantData pMerchantData, AccountData pAccountData, TransactionData pTransactionData,
                             PrinterInfo pSetPrinter, TransactionVatHelper pVatHelper)
    {
        Preconditions.checkNotNull(pContext);
        Preconditions.checkNotNull(pSetPrinter);

        // Keeps the application context rather than the caller's, so a print job that outlives the
        // calling screen does not keep that screen alive.
        this.mContext = pContext.getApplicationContext();
        // These three are stored without null checks on purpose: a null here is how a test print
        // is requested.
        this.mMerchantData = pMerchantData;
        this.mAccountData = pAccountData;
        this.mTransactionData = pTransactionData;
        this.mPrinter = pSetPrinter;
        this.mVatHelper = pVatHelper;
    }

    //~ Methoden *****************************************************************************************************************************************************************************************************************************

    /**
     * Creates a new receipt printer depending on the type of the given printer.
     *
     * @param pContext the context
     * @param pMerchantData the merchant data
     * @param pAccountData the account data
     * @param pTransactionData the transaction data
     * @param pPrinterSet the printer set
     * @param pVatHelper the transaction vat helper
     * @return the receipt printer
     */
    public static ReceiptPrinter newInstance(Context pContext, MerchantData pMerchantData, AccountData pAccountData,
                                             TransactionData pTransactionData, PrinterInfo pPrinterSet, TransactionVatHelper pVatHelper)
    {
        Preconditions.checkNotNull(pPrinterSet);
        Preconditions.checkNotNull(pContext);

        // Each vendor class handles all of its connection types. A type with no case here fails
        // with IllegalArgumentException, so adding a printer type also needs a case here.
        switch (pPrinterSet.getType()) {
        case StarBluetooth:
        case StarNetwork:
            return new StarReceiptPrinter(pContext, pMerchantData, pAccountData, pTransactionData, pPrinterSet, pVatHelper);
        case BixolonBluetooth:
        case BixolonNetwork:
        case BixolonUsb:
            return new BixolonReceiptPrinter(pContext, pMerchantData, pAccountData, pTransactionData, pPrinterSet, pVatHelper);
        case EpsonBluetooth:
        case EpsonNetwork:
            return new EpsonReceiptPrinter(pContext, pMerchantData, pAccountData, pTransactionData, pPrinterSet, pVatHelper);
        default:
            throw new IllegalArgumentException("No receipt printer found for printer type");
        }
    }

    /**
     * Checks whether we are printing a test receipt
     *
     * @return @true if the class is initialized to print a test receipt, @false else
     */
    protected boolean renderTestReceipt()
    {
        // True when any one of the three data objects is null, not only when all are.
        return this.mMerchantData == null || this.mAccountData == null || this.mTransactionData == null;
    }

    /**
     * Renders the view using the internally stored data and returns a bitmap.
     * Renders a test receipt if any of the data is missing.
     *
     * @return the bitmap
     */
    protected Bitmap renderReceiptBitmap()
    {
        Bitmap vBitmap;

        // Same condition as renderTestReceipt; if one changes, the other must change with it, or
        // the bitmap and rows will disagree about test mode.
        if (this.mMerchantData == null || this.mAccountData == null || this.mTransactionData == null) {
            final TestReceiptRenderer vTestRenderer = new TestReceiptRenderer(this.mContext, this.mPrinter);
            vBitmap = vTestRenderer.renderTest();
        } else {
            final ReceiptRenderer vRenderer = new ReceiptRenderer(this.mContext,this.mPrinter,this.mTransactionData,this.mMerchantData,this.mAccountData,this.mVatHelper);
            vBitmap = vRenderer.printImage();
        }
        return vBitmap;
    }

    /**
     * Renders the view using the internally stored data and returns a list of ReceiptRows
     *
     * @return the list, or null if any of the data is missing
     */
    protected List<ReceiptRow> renderReceiptRows()
    {
        // There are no row form for the test receipt, so callers get null rather than an empty
        // list when any data is missing and must handle that.
        List<ReceiptRow> vRows = null;

        if (this.mMerchantData != null && this.mAccountData != null && this.mTransactionData != null) {
            final ReceiptRenderer vRenderer = new ReceiptRenderer(this.mContext,this.mPrinter,this.mTransactionData,this.mMerchantData,this.mAccountData,this.mVatHelper);
            vRows = vRenderer.printRows();
        }
        return vRows;
    }

    /**
     * @return the transaction data
     */
    protected TransactionData getTransactionData()
    {
        return this.mTransactionData;
    }
}
