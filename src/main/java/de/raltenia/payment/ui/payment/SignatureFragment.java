/*
 * Runs the signature step of a payment: it shows the amount breakdown, card and product details,
 * lets the user draw a signature and hands the result to the host activity's
 * SignatureRequest.SignatureListener. Pay scales the drawing to at most 400 px wide, then a
 * background AsyncTask turns its alpha channel into bytes, converts them with
 * ImageProcessingHelper and reports them through onSignatureSuccess. A Timer started in onCreate
 * reports onSignatureAborted when the timeout passes. Paying, confirming the abort dialog, removal
 * and destruction cancel that timer. The host must implement the listener, which onAttach
 * enforces.
 */
package de.raltenia.payment.ui.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.raltenia.payment.commons.ImageProcessingHelper;
import de.raltenia.payment.commons.Log;
import de.raltenia.payment.commons.locale.AmountFormatter;
import de.raltenia.payment.logic.cards.CardSchemeHelper;
import de.raltenia.payment.ui.DrawerNavigationActivity;
import de.raltenia.payment.ui.data.SignatureScreenInfo;
import de.raltenia.payment.ui.general.TransactionAmountValuesView;
import de.raltenia.payment.ui.requests.SignatureRequest;
import de.raltenia.payment.ui.views.SignatureDrawingView;
import de.talnetec.androidphone.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SignatureFragment extends Fragment implements SignatureDrawingView.SignatureListener {

    /**
     * With an unbounded queue the pool never grows past its single core thread, so signature
     * conversions run one after another.
     */
    private static final ThreadPoolExecutor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(1, 2, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    private static final String LOG_TAG = SignatureFragment.class.getSimpleName();

    private static final String ARG_SIGNATURE_REQUEST = "signature_request";
    private static final String ARG_AGREEMENT_ACCEPTED = "agreement_accepted";

    private static final int DEFAULT_SIGNATURE_TIMEOUT = 90 * 1000; // 90 seconds
    private static final int MIURA_SIGNATURE_TIMEOUT = 50 * 1000; // 50 seconds

    /**
     * Only MAX_WIDTH is used for scaling; the height follows from the drawing's aspect ratio.
     */
    private static final int MAX_WIDTH = 400;
    private static final int MAX_HEIGHT = 300;

    private SignatureRequest.SignatureListener mListener;
    private AlertDialog mAbortSignatureDialog;
    private SignatureDrawingView signatureDrawing;
    private ImageView mClearSignature;
    private Button payButton;
    private TextView mSignHint;
    /**
     * Saved and restored across state saves and written to the log; nothing else in this class
     * reads it.
     */
    private boolean agreementAccepted;
    private Timer mTimer;
    /**
     * Screen data from the arguments, read in onCreate; without it onCreateView leaves the layout
     * unfilled and wires no buttons.
     */
    private SignatureScreenInfo mSignatureScreenInfo;

    /**
     * Passes the screen info through the arguments Bundle so it is still there when the system
     * recreates the fragment.
     */
    public static SignatureFragment newInstance(SignatureScreenInfo signatureScreenInfo) {
        SignatureFragment fragment = new SignatureFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SIGNATURE_REQUEST, signatureScreenInfo);
        fragment.setArguments(args);
        return fragment;
    }

    public SignatureFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails fast with a clear message when the host activity does not implement the listener
        // that every later callback uses.
        try {
            mListener = (SignatureRequest.SignatureListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement SignatureListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        agreementAccepted = false;

        if (savedInstanceState != null) {
            agreementAccepted = savedInstanceState.getBoolean(ARG_AGREEMENT_ACCEPTED, false);
        }

        if (getArguments() != null && getArguments().getParcelable(ARG_SIGNATURE_REQUEST) != null) {
            mSignatureScreenInfo = getArguments().getParcelable(ARG_SIGNATURE_REQUEST);
        }

        // The timeout is in milliseconds: 90 000 by default, or 50 000 when the terminal type
        // string matches MIURA_M010.
        long signatureTimeout = DEFAULT_SIGNATURE_TIMEOUT;

        /**
         * adjust signature timeout for miura terminals
         */
        if (mSignatureScreenInfo.getTerminalType() != null && mSignatureScreenInfo.getTerminalType().equals(TerminalType.MIURA_M010.getAsString())) {
            signatureTimeout = MIURA_SIGNATURE_TIMEOUT;
        }

        // The timer is created only here, so cancel() stops it for good; after a cancel no new
        // timeout is ever scheduled for this instance.
        mTimer = new Timer();
        mTimer.schedule(new SignatureTimerTask(mListener), signatureTimeout);

        Log.v(LOG_TAG, "onCreate, agreementAccepted=" + agreementAccepted);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(LOG_TAG, "onCreateView");
        // Needed so onOptionsItemSelected receives the home (up) item enabled just below.
        setHasOptionsMenu(true);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        View view = inflater.inflate(R.layout.signature_fragment, container, false);

        // A retained fragment is not recreated on configuration changes, so onCreate does not run
        // again and the running timer and screen info carry over.
        setRetainInstance(true);

        if (mSignatureScreenInfo != null) {
            AmountFormatter formatter = AmountFormatter.newInstance(mSignatureScreenInfo.getPaymentCountry());
            String amount = formatter.withCurrencySymbol(mSignatureScreenInfo.getTotalAmount());
            TextView amountTextView = (TextView) view.findViewById(R.id.card_details_amount_textview);
            amountTextView.setText(amount);

            initAmountValues(view);

            if (mSignatureScreenInfo.getCardData() != null) {
                int drawableForCard = CardSchemeHelper.getDrawableIdForCardData(mSignatureScreenInfo.getCardData());
                Drawable logo = getResources().getDrawable(drawableForCard);
                // Bounds the logo to its own minimum width and height, starting at 0,0.
                logo.setBounds(new Rect(0, 0, logo.getMinimumWidth(), logo.getMinimumHeight()));

                TextView endsOn = (TextView) view.findViewById(R.id.signature_ends_on);
                ImageView cardSchemeLogo = (ImageView) view.findViewById(R.id.card_scheme_logo);

                cardSchemeLogo.setImageDrawable(logo);
                CharSequence endOnCaption = endsOn.getText();
                String number = mSignatureScreenInfo.getCardData().getVisibleCardNumber();
                // One check drives both the caption and the scheme logo: a null or empty visible
                // card number hides both, otherwise both show.
                int visibility = (number == null || number.length() == 0 ? View.GONE : View.VISIBLE);

                endsOn.setVisibility(visibility);
                // Appends the number to the caption text taken from the layout, with a space
                // between them.
                endsOn.setText(endOnCaption + " " + number);
                cardSchemeLogo.setVisibility(visibility);

            } else {
                ((TextView) view.findViewById(R.id.signature_ends_on)).setVisibility(View.GONE);
            }

            payButton = (Button) view.findViewById(R.id.signature_continue_button);
            payButton.setOnClickListener(new PayAction());

            mClearSignature = (ImageView) view.findViewById(R.id.signature_clear_button);
            mClearSignature.setOnClickListener(new ClearSignatureAction());
            // Pay is left as the layout defines it; Clear starts disabled until the drawing view
            // reports a signature.
            mClearSignature.setEnabled(false);

            mSignHint = (TextView) view.findViewById(R.id.sign_hint);

            signatureDrawing = (SignatureDrawingView) view.findViewById(R.id.signature_drawing_view);
            signatureDrawing.setSignatureListener(this);

            ImageView productImage = (ImageView) view.findViewById(R.id.product_image);
            if (mSignatureScreenInfo.getProductImage() == null) {
                productImage.setVisibility(ImageView.GONE);
            } else {
                productImage.setVisibility(ImageView.VISIBLE);
                productImage.setImageBitmap(mSignatureScreenInfo.getProductImage());
            }

            TextView productDescription = (TextView) view.findViewById(R.id.product_description);
            productDescription.setText(mSignatureScreenInfo.getProductDescription());

            ((DrawerNavigationActivity) getActivity()).setNavDrawerEnabled(false, R.drawable.ic_arrow_back_white);
        }
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home (the up arrow) is handled as a back press and reported as consumed; every other
        // item goes to the default handling.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v(LOG_TAG, "onPause");

        getActivity().setTitle(R.string.payment);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.payment);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the timeout only when the fragment is really being removed, so a stop from
        // merely leaving the screen keeps the countdown running.
        if (isRemoving()) {
            mTimer.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null check because onDestroy can follow a failed onCreate in which the timer was never
        // created.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // keep agreement state
        outState.putBoolean(ARG_AGREEMENT_ACCEPTED, agreementAccepted);
    }

    @Override
    public void signatureViewGotSignature() {
        // Called by the drawing view: Pay and Clear are enabled only while a signature exists, and
        // the hint shows only while none does.
        payButton.setEnabled(true);
        mClearSignature.setEnabled(true);
        mSignHint.setVisibility(View.GONE);
    }

    @Override
    public void signatureViewLostSignature() {
        payButton.setEnabled(false);
        mClearSignature.setEnabled(false);
        mSignHint.setVisibility(View.VISIBLE);
    }

    private void initAmountValues(View view) {
        // Absent surcharge or tip values count as 0, which fillAmountValues treats as "no row".
        long surchargeAmount = mSignatureScreenInfo.getSurchargeAmount().or(0L);
        int surcharge = mSignatureScreenInfo.getSurchargeRate();
        long tipAmount = mSignatureScreenInfo.getTipAmount().or(0L);
        long amount = mSignatureScreenInfo.getAmount();

        AmountFormatter amountFormatter = AmountFormatter.newInstance(mSignatureScreenInfo.getPaymentCountry());
        SignatureFragment.fillAmountValues(amount, surchargeAmount, surcharge, tipAmount, amountFormatter, getResources(), view);
    }

    /**
     * Stops the timeout first so the host is not told about the abort a second time by the timer.
     */
    void abort() {
        mTimer.cancel();
        mListener.onSignatureAborted();
    }

    void displayAbortDialog() {
        // One SignatureAbortDecision serves both buttons and aborts only on the positive one; the
        // negative button just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ThemeAlertDialog);
        builder.setTitle(R.string.alert_title_abort_transaction_title);
        builder.setMessage(R.string.dialog_payment_abort_message);
        SignatureAbortDecision signatureAbortDecision = new SignatureAbortDecision();
        builder.setPositiveButton(R.string.alert_title_abort_transaction_yes_button, signatureAbortDecision);
        builder.setNegativeButton(R.string.alert_title_abort_transaction_no_button, signatureAbortDecision);

        // Kept in a field so the timer task can dismiss the dialog if the timeout fires while it
        // is open.
        mAbortSignatureDialog = builder.create();
        mAbortSignatureDialog.show();
    }

    /**
     * Returns one byte per pixel holding only the alpha channel, read from the start of the
     * buffer.
     */
    private ByteBuffer copyToBuffer(Bitmap signatureBitmap) {
        if (Bitmap.Config.ALPHA_8 == signatureBitmap.getConfig()) {
            // ALPHA_8 pixels are already single bytes, so a raw copy of height × row bytes fits;
            // row bytes may include padding beyond the width.
            ByteBuffer buffer = ByteBuffer.allocateDirect(signatureBitmap.getHeight() * signatureBitmap.getRowBytes());
            signatureBitmap.copyPixelsToBuffer(buffer);
            buffer.rewind();
            return buffer;
        } else {
            // Other configs are reduced by hand: a 400×200 bitmap gives a 80 000-byte buffer
            // filled row by row, left to right.
            ByteBuffer buffer = ByteBuffer.allocate(signatureBitmap.getHeight() * signatureBitmap.getWidth());
            for (int i = 0; i < signatureBitmap.getHeight(); i++) {
                for (int j = 0; j < signatureBitmap.getWidth(); j++) {
                    int px = signatureBitmap.getPixel(j, i);
                    // The unsigned shift keeps only the top 8 bits of the ARGB int, which are the
                    // alpha value.
                    buffer.put((byte) (px >>> 24));
                }
            }
            // Rewinds so the consumer reads from the first byte instead of from the end of what
            // was written.
            buffer.rewind();
            return buffer;
        }
    }

    private static void fillAmountValues(long saleAmount, long surcharge, int surchargeRate, long tip, AmountFormatter amountFormatter, Resources resources, View rootView) {
        TransactionAmountValuesView amountValuesView = (TransactionAmountValuesView) rootView.findViewById(R.id.amount_valuesview);
        String saleText = amountFormatter.withCurrencySymbol(saleAmount);
        // A surcharge row needs both a nonzero amount and a nonzero rate; for example, an amount
        // of 150 with a rate of 0 shows no surcharge row.
        if (surcharge != 0 && surchargeRate != 0) {
            String surchargeAmountString = amountFormatter.withCurrencySymbol(surcharge);
            String surchargeRateText = amountFormatter.percent(surchargeRate);
            String surchargeText = resources.getString(R.string.surcharge_percent, surchargeRateText);
            amountValuesView.displaySurchargeAmount(surchargeText, surchargeAmountString);
             amountValuesView.displaySaleAmount(saleText);
        }

        // A nonzero tip adds a tip row. Whenever a surcharge or tip row is added the sale amount
        // is shown too; with neither, the view gets no calls here.
        if (tip != 0) {
            String tipText = amountFormatter.withCurrencySymbol(tip);
            amountValuesView.displayTipAmount(tipText);
            amountValuesView.displaySaleAmount(saleText);
        }
    }

    @SuppressLint("NewApi")
    private void executeSignatureConvertTask(Bitmap signature) {
        SignatureConverter signatureConverter = new SignatureConverter();
        // executeOnExecutor exists only from API 11, hence the SDK check and the lint suppression
        // above.
        if (Build.VERSION.SDK_INT > 10) {
            signatureConverter.executeOnExecutor(THREAD_POOL_EXECUTOR, signature);
        } else {
            signatureConverter.execute(signature);
        }
    }

    private final class PayAction implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // An empty drawing only shows a toast; nothing is disabled and the timeout keeps
            // running.
            if (signatureDrawing.hasSignature()) {
                payButton.setEnabled(false);
                mClearSignature.setEnabled(false);
                mSignHint.setVisibility(View.GONE);
                // Cancelled before the conversion starts so the timeout cannot report an abort
                // after the signature has been submitted.
                mTimer.cancel();

                // Turning the drawing cache off discards any previously built cache before it is
                // enabled again and the bitmap is taken.
                signatureDrawing.setDrawingCacheEnabled(false);
                signatureDrawing.setDrawingCacheEnabled(true);

                Bitmap bitmap = signatureDrawing.getSignatureBitmap();

                Bitmap signature;
                // Only bitmaps wider than 400 px are scaled, to a width of 400. For example,
                // 800x400 gives a ratio of 0.5 and a target height of 400 * 0.5 = 200.
                if (bitmap.getWidth() > MAX_WIDTH) {
                    double aspectRatio = (float) bitmap.getHeight() / (float) bitmap.getWidth();

                    signature = Bitmap.createScaledBitmap(bitmap, MAX_WIDTH, (int) ((double) MAX_WIDTH * aspectRatio), true);

                    // The source bitmap is recycled only when scaling returned a different object,
                    // so the bitmap passed on is never recycled here.
                    if (!signature.equals(bitmap)) {
                        bitmap.recycle();
                    }
                } else {
                    signature = bitmap;
                }

                SignatureFragment.this.executeSignatureConvertTask(signature);
            } else {
                Toast.makeText(SignatureFragment.this.getActivity(), getResources().getString(R.string.signature_empty_message), Toast.LENGTH_LONG).show();
            }
        }
    }

    private final class ClearSignatureAction implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            signatureDrawing.clear();
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread around doInBackground, so the progress
     * dialog covers the whole conversion.
     */
    private final class SignatureConverter extends AsyncTask<Bitmap, Void, byte[]> {

        private ProgressDialog progressDialog;

        @Override
        protected byte[] doInBackground(Bitmap... bitmaps) {

            Bitmap signature = bitmaps[0];
            ByteBuffer byteBuffer = copyToBuffer(signature);

            ByteArrayOutputStream bout = new ByteArrayOutputStream();

            byte[] data = null;
            try {
                // The buffer's width and height must match the bitmap it came from; the bitmap is
                // recycled only after a successful conversion.
                ImageProcessingHelper.processAlpha8Png(byteBuffer, bout, signature.getWidth(), signature.getHeight());
                signature.recycle();
                data = bout.toByteArray();
            } catch (Exception e) {
                // conversion failed, null is returned
            } finally {
                try {
                    bout.close();
                } catch (IOException e) {
                    // ignore this
                }
            }

            // Null after a failed conversion, and onPostExecute passes it on to onSignatureSuccess
            // unchanged.
            return data;
        }

        @Override
        protected void onPostExecute(byte[] values) {
            progressDialog.dismiss();
            // start process with the provided signature
            mListener.onSignatureSuccess(values);
        }

        @Override
        protected void onPreExecute() {
            // Blocks further input with a progress dialog while the signature is converted;
            // onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(SignatureFragment.this.getActivity(), SignatureFragment.this.getResources().getString(R.string.payment_alert_please_wait), SignatureFragment.this.getResources().getString(R.string.process_signature));
        }
    }

    private final class SignatureAbortDecision implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (DialogInterface.BUTTON_POSITIVE == which) {
                abort();
            }
        }
    }

    /**
     * The type Signature timer task.
     */
    private class SignatureTimerTask extends TimerTask {

        private WeakReference<SignatureRequest.SignatureListener> mListener;

        SignatureTimerTask(SignatureRequest.SignatureListener listener) {
            mListener = new WeakReference<>(listener);
        }

        @Override
        public void run() {
            // The listener is read from the fragment when the task fires, so the currently attached
            // host is told. If there is none, no abort is reported, but an open abort
            // dialog is still dismissed.
            SignatureRequest.SignatureListener listener = SignatureFragment.this.mListener;
            if (listener != null) {
                listener.onSignatureAborted();
            }

            // The open abort dialog is closed because the transaction has already been reported as
            // aborted.
            if (mAbortSignatureDialog != null && mAbortSignatureDialog.isShowing()) {
                mAbortSignatureDialog.dismiss();
            }
        }
    }
}
