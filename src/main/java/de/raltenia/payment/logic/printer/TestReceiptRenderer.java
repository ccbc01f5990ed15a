/*
 * Inflates a fixed test-receipt layout and draws it into a white RGB_565 bitmap. The bitmap's
 * width is the configured width for the printer, and its height is whatever the layout needs at
 * that width. The constructor keeps an inflater and the printer. renderTest inflates the layout,
 * then renderReceiptView measures, lays out and draws the view in that order, because drawing
 * relies on the sizes that measure and layout set.
 */
package de.raltenia.payment.logic.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Preconditions;

import de.talnetec.androidphone.R;

public class TestReceiptRenderer {

    //~ Instanz Felder/Initialisierungen **********************************************************************************************************************************************************************************************************

    /** The layout inflater. */
    private final LayoutInflater mLayoutInflater;

    /** The printer set to print. */
    private final PrinterInfo    mPrinter;

    //~ Konstruktoren *****************************************************************************************************************************************************************************************************************************

    /**
     * Instantiates a new test receipt renderer.
     *
     * @param pContext the mContext
     * @param pSetPrinter the printer set to print.
     */
    public TestReceiptRenderer(Context pContext, PrinterInfo pSetPrinter)
    {
        Preconditions.checkNotNull(pContext);
        this.mPrinter = pSetPrinter;
        this.mLayoutInflater = LayoutInflater.from(pContext);
    }

    //~ Methoden **********************************************************************************************************************************************************************************************************************************

    /**
     * Renders the test receipt and returns the resulting bitmap.
     *
     * @return the bitmap
     */
    public Bitmap renderTest()
    {
        // The view is inflated with no parent, so the root's own layout_ attributes are dropped;
        // renderReceiptView sets its layout params explicitly instead.
        final View vView = this.mLayoutInflater.inflate(R.layout.receipt_test_printed, null);
        return renderReceiptView(vView);

    }

    /**
     * Render receipt view.
     *
     * @param pReceiptView the receipt view
     * @return the bitmap
     */
    private Bitmap renderReceiptView(View pReceiptView)
    {
        final int vWidth = PrinterUtil.getWidthForPrinter(this.mPrinter);
        final ViewGroup.LayoutParams vParams = new ViewGroup.LayoutParams(vWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        pReceiptView.setLayoutParams(vParams);

        // The width is forced to exactly the printer width. The height is UNSPECIFIED, so its size
        // of 0 is ignored and the view reports its full content height, which becomes the bitmap
        // height.
        final int vMeasuredWidth = View.MeasureSpec.makeMeasureSpec(vWidth, View.MeasureSpec.EXACTLY);
        final int vMeasuredHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        pReceiptView.measure(vMeasuredWidth, vMeasuredHeight);
        pReceiptView.layout(0, 0, pReceiptView.getMeasuredWidth(), pReceiptView.getMeasuredHeight());

        // If the measured height is 0, Bitmap.createBitmap throws IllegalArgumentException.
        final Bitmap vBitmap = Bitmap.createBitmap(vWidth, pReceiptView.getMeasuredHeight(), Bitmap.Config.RGB_565);
        final Canvas vCanvas = new Canvas(vBitmap);

        // A new bitmap starts zeroed, which is black in RGB_565 because it has no alpha, so it is
        // painted white before the view is drawn.
        vCanvas.drawColor(Color.WHITE);
        pReceiptView.draw(vCanvas);
        return vBitmap;
    }
}
