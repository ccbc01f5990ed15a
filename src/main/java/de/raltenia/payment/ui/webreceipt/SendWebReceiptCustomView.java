/*
 * Hosts the receipt-email screen as a four-page ViewFlipper. Page 0 holds the first email field,
 * page 1 is shown while sending, page 2 holds a second email field after a failure, and page 3
 * marks success. Both email fields feed one TextWatcher, which forwards each edited text to the
 * single registered EmailChangedListener, so the owner sees edits from whichever page is active.
 * The show methods move between pages, and getEmail and isSuccessfullySent read state back from
 * the displayed page index.
 */
package de.raltenia.payment.ui.webreceipt;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.google.common.base.Optional;

import de.raltenia.payment.ui.util.AfterTextChangedTextWatcher;
import de.talnetec.androidphone.R;

public class SendWebReceiptCustomView extends LinearLayout implements SendWebReceiptView {

    /**
     * Callback for text edits in either email field; it receives the full current text, not a
     * delta.
     */
    public interface EmailChangedListener {

        void onEmailChanged(String s);
    }

    private EmailChangedListener mEmailChangedListener;

    private ViewFlipper mViewFlipper;
    private EditText mInitialEmail;
    private EditText mFailedEmail;
    /**
     * Shared by both fields. The null check means edits made before registration or after
     * unregisterEmailChangedListener are simply dropped.
     */
    private TextWatcher mEmailTextWatcher = new AfterTextChangedTextWatcher() {

        @Override
        public void afterTextChanged(Editable editable) {
            if (mEmailChangedListener != null) {
                mEmailChangedListener.onEmailChanged(editable.toString());
            }
        }
    };

    public SendWebReceiptCustomView(Context context) {
        super(context);
        initViews(context);
    }

    public SendWebReceiptCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflating with this view as root attaches the layout's views to this LinearLayout, so
        // the lookups below search its children.
        View sendWebReceiptView = layoutInflater.inflate(R.layout.send_web_receipt_view, this);

        mViewFlipper = (ViewFlipper) sendWebReceiptView.findViewById(R.id.view_flipper);
        mInitialEmail = (EditText) sendWebReceiptView.findViewById(R.id.email);
        mFailedEmail = (EditText) sendWebReceiptView.findViewById(R.id.email_failed);


        mInitialEmail.addTextChangedListener(mEmailTextWatcher);
        mFailedEmail.addTextChangedListener(mEmailTextWatcher);
    }

    public void registerEmailChangedListener(EmailChangedListener emailChangedListener) {
        mEmailChangedListener = emailChangedListener;
    }

    public void unregisterEmailChangedListener() {
        mEmailChangedListener = null;
    }

    @Override
    public void showEmail(String emailAddress) {
        mInitialEmail.setText(emailAddress);
    }

    @Override
    public void showProgress() {
        mViewFlipper.setDisplayedChild(1);
    }

    @Override
    public void showError(String explanation, String emailAddress) {
        // The failure page has its own field, so the address is copied in and focused there before
        // the user retries.
        mViewFlipper.setDisplayedChild(2);
        mFailedEmail.setText(emailAddress);
        mFailedEmail.requestFocus();
    }

    @Override
    public void showSuccess() {
        mViewFlipper.setDisplayedChild(3);
    }

    /**
     * Returns the text of the field on the visible page: page 0 gives the first field and page 2
     * the failure field. The progress and success pages give absent, which the dialog treats as
     * close rather than send.
     */
    public Optional<String> getEmail() {
        Optional<String> result;

        if (mViewFlipper.getDisplayedChild() == 0) {
            result = Optional.of(mInitialEmail.getText().toString());
        } else if (mViewFlipper.getDisplayedChild() == 2) {
            result = Optional.of(mFailedEmail.getText().toString());
        } else {
            result = Optional.absent();
        }

        return result;
    }

    public void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Uses the first field's window token; both fields belong to this view's window, so this
        // closes the keyboard whichever page has focus.
        inputManager.hideSoftInputFromWindow(mInitialEmail.getWindowToken(), 0);
    }

    /**
     * True only while page 3 is displayed, which happens after showSuccess.
     */
    public boolean isSuccessfullySent() {
        return mViewFlipper.getDisplayedChild() == 3;
    }
}
