/*
 * Shows a support screen for one ErrorKind: a localized message, a tappable support mail address
 * and phone number, and a confirm button that closes the activity. The error kind, merchant id and
 * merchant country come from the launching intent or a ContactSupportRequest. The kind and a
 * tracked flag survive recreation through saved state. On each resume it reports the popup to
 * Tracker once, reloads contact details for the merchant country on a background thread and
 * refreshes the message; onPause cancels that load.
 */
package de.raltenia.payment.ui.error;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import de.raltenia.payment.ErrorKind;
import de.raltenia.payment.communication.tracking.Tracker;
import de.raltenia.payment.ui.ToplevelActivity;
import de.raltenia.payment.ui.contact.ContactInfoProvider;
import de.raltenia.payment.ui.requests.ContactSupportRequest;
import de.raltenia.payment.ui.requests.Request;
import de.raltenia.payment.ui.util.ContactInfo;
import de.talnetec.androidphone.R;

import javax.inject.Inject;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Activity which will listen for generic errors within the App and show them.
 */

public class ErrorWithContact extends ToplevelActivity {

    private TextView mContact;
    private TextView mPhone;
    /**
     * Both are read only from intent extras. A null id is passed on to Tracker, and a null country
     * skips the contact lookup.
     */
    private String mMerchantId;
    private String mMerchantCountry;

    private ErrorKind mErrorkind;
    /**
     * Set once the support popup has been tracked, and saved so that recreation does not report it
     * again.
     */
    private boolean mTracked;

    private TextView mMessage;

    /**
     * Held so onPause can cancel an unfinished contact lookup.
     */
    private Subscription mContactSubscription;

    @Inject
    ContactInfoProvider mContactInfoProvider;

    @Override
    public boolean handleRequest(Request request) {
        // Only the error kind is taken from the request; the displayed message changes on the next
        // onResume.
        if (request instanceof ContactSupportRequest) {
            ContactSupportRequest reconnectRequest = (ContactSupportRequest) request;
            mErrorkind = reconnectRequest.getErrorKind();
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact);

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("errorExtra")) {
                // The intent carries the kind as a Serializable extra, while saved state stores
                // its name string.
                mErrorkind = (ErrorKind) intent.getExtras().get("errorExtra");
            }

            if (getIntent().hasExtra("merchant_country")) {
                mMerchantCountry = intent.getStringExtra("merchant_country");
            }

            if (getIntent().hasExtra("merchant_id")) {
                mMerchantId = intent.getStringExtra("merchant_id");
            }
        }

        mContact = (TextView)findViewById(R.id.contact_mail_address);
        mContact.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendMail = new Intent(Intent.ACTION_SEND);
                sendMail.setType("text/html");
                // The address shown in the view, possibly replaced by the country lookup, becomes
                // the single recipient.
                sendMail.putExtra(Intent.EXTRA_EMAIL, new String[]{mContact.getText().toString()});
                sendMail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.signup_error_title) + " in Acme Android App");
                startActivity(sendMail);
            }
        });

        mPhone = (TextView)findViewById(R.id.contact_phone_number);
        mPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: the text "030 123-45*" becomes "03012345*" and then "03012345" before
                // it is dialed. The star comes from the superscript appended in onNext.
                String mSupportLine = mPhone.getText().toString().replaceAll(" ", "").replaceAll("-", "");
                if (mSupportLine.endsWith("*")) {
                    mSupportLine = mSupportLine.substring(0, mSupportLine.length() - 1);
                }
                Intent dialer = new Intent(Intent.ACTION_DIAL);
                dialer.setData(Uri.parse("tel:" + mSupportLine));
                startActivity(dialer);
            }
        });

        //set Title
        String title = getString(R.string.new_reader_confirm_error_title);
        ((TextView)findViewById(R.id.contact_title)).setText(title);

        //set Message
        mMessage = (TextView)findViewById(R.id.contact_msg);
        mMessage.setVisibility(View.VISIBLE);

        //set confirm button
        findViewById(R.id.confirm).setVisibility(View.VISIBLE);
        findViewById(R.id.confirm).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ErrorWithContact.this.finish();
            }
        });

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The key is absent when no kind was known at save time; valueOf throws if the saved name
        // matches no constant.
        if (savedInstanceState.containsKey("errorExtra")) {
            mErrorkind = ErrorKind.valueOf(savedInstanceState.getString("errorExtra"));
        }
        mTracked = savedInstanceState.getBoolean("trackedExtra");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Tracking waits until a kind is known and then happens once for the life of the screen,
        // including recreations.
        if(! mTracked && mErrorkind != null) {
            // determineError is evaluated here too, so the tracked text matches what the screen
            // shows.
            Tracker.trackSupportPopup(getApplicationContext(), mMerchantId, mErrorkind, determineError(mErrorkind));
            mTracked = true;
        }

        // The lookup restarts on every resume because onPause unsubscribes it.
        if (mMerchantCountry != null) {
            updateContactDetails(mMerchantCountry);
        }

        // With no kind, the message is empty.
        mMessage.setText(determineError(mErrorkind));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mContactSubscription != null) {
            mContactSubscription.unsubscribe();
            mContactSubscription = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Skipped when null, so onRestoreInstanceState keeps the kind read from the intent in
        // onCreate.
        if (mErrorkind != null) {
            outState.putString("errorExtra", mErrorkind.name());
        }
        outState.putBoolean("trackedExtra", mTracked);
    }

    private void updateContactDetails(final String countryCode) {
        // Work runs on the io scheduler and results arrive on the main thread, where the views are
        // updated. Errors and completion leave the current texts as they are.
        mContactSubscription = mContactInfoProvider.getContactInfo(countryCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ContactInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ContactInfo contactInfo) {
                        // show support email
                        mContact.setText(contactInfo.getEmail());

                        // show support phone number
                        mPhone.setText(Html.fromHtml(contactInfo.getPhone() + "<sup>*</sup>"));
                    }
                });
    }

    /**
     * Maps each kind to a localized string, with several kinds sharing one message; a null kind
     * gives the empty string.
     */
    private String determineError(ErrorKind errorkind) {
        if (errorkind == null) {
            return "";
        }

        switch (errorkind) {
            case AppRegistrationBadCredentials:
                return this.getString(R.string.app_registration_bad_credentials);
            case AppRegistrationNetworkProblem:
            case NetworkError:
                return this.getString(R.string.toast_network_unavailable);
            case AppRegistrationError:
                return this.getString(R.string.app_registration_error);
            case InvalidMerchant:
                return this.getString(R.string.invalide_merchant_error);
            case InvalidCurrency:
                return this.getString(R.string.not_supported_currency_error);
            case BluetoothDisabled:
            case BluetoothConnectionError:
            case TerminalIdentifyError:
                return this.getString(R.string.terminal_initial_connect_error);
            case Cancelled:
            case UpdateError:
            case IncompletePayment:
                return this.getString(R.string.incomplete_payment_error);
            case LoadConfigFailed:
                return this.getString(R.string.load_config_error);
            case StoreConfigFailed:
                return this.getString(R.string.store_config_error);
            case VerifyConfigFailed:
                return this.getString(R.string.verify_config_error);
            case InvalideTerminal:
                String invalide_terminal = this.getString(R.string.invalide_terminal_error);
                // The "next_terminal" extra is read from the launching intent, not from saved
                // state. When present, it adds a second line naming that terminal.
                String next_terminal = getIntent().getStringExtra("next_terminal");
                if (next_terminal != null) {
                    invalide_terminal += "\n"+this.getString(R.string.use_terminal_after_error, next_terminal);
                }
                return invalide_terminal;
            case NoTerminalSupportForMke:
                return this.getString(R.string.mke_terminal_unsupported_version_error);
            case RemoteKeyLoadingFileMissing:
            case RemoteKeyLoadingHsmCertFailedToValidate:
            case RemoteKeyLoadingInternalError:
            case RemoteKeyLoadingFailedToLoadRSAKey:
            case RemoteKeyLoadingFailedToValidateTransportKey:
            case RemoteKeyLoadingFailedToInstallDukptKey:
            case RemoteKeyLoadingFailedToInstallDukptSerial:
            case RemoteKeyLoadingCopyError:
            case ComputopRklError:
                return this.getString(R.string.remote_key_loading_error);
            case ErrorLoadingExtendedShelf:
                return this.getString(R.string.basket_error);
            default:
                // Kinds not listed fall back to this fixed English text rather than a string
                // resource.
                return "unknown error";
        }
    }

}
