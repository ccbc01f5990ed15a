/*
 * Shows the support mail address and phone number for a payment country and turns taps on them
 * into mail or dial intents. onCreate wires the views and starts the lookup only when the intent
 * carries a "paymentCountry" extra. The injected ContactInfoProvider is queried on the IO
 * scheduler, and its result is written into the two text views on the main thread. The click
 * handlers read whatever text the views show at tap time, so they work before, after or without a
 * lookup. The subscription is kept so onDestroy can cancel it.
 */
package de.raltenia.payment.ui.contact;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import de.raltenia.payment.ui.ToplevelActivity;
import de.raltenia.payment.ui.requests.Request;
import de.raltenia.payment.ui.util.ContactInfo;
import de.talnetec.androidphone.R;

import javax.inject.Inject;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Support contact of the merchant's country (from the "paymentCountry" extra): its e-mail address
 * opens a mail app, its phone number the dialer. Opened from the about screen.
 */
public class ContactActivity extends ToplevelActivity {

    /**
     * Package-private so the inject adapter can assign it. It must be set before loadContactInfo
     * runs.
     */
    @Inject
    ContactInfoProvider mContactInfoProvider;

    private TextView mMailView;
    private TextView mPhoneView;
    private Subscription mContactInfoSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact);
        setTitle(R.string.contact_screen_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ((TextView) findViewById(R.id.contact_title)).setText(R.string.contact_screen_message);
        // The shared contact layout's message view and confirm button are unused here; GONE also
        // removes the space they would take.
        findViewById(R.id.contact_msg).setVisibility(View.GONE);
        findViewById(R.id.confirm).setVisibility(View.GONE);

        mMailView = (TextView) findViewById(R.id.contact_mail_address);
        mMailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is read from the view at tap time. An empty view gives a bare
                // "mailto:" URI.
                Intent sendMail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mMailView.getText()));
                startIfPossible(sendMail);
            }
        });

        mPhoneView = (TextView) findViewById(R.id.contact_phone_number);
        mPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "030 1234-56*" becomes "030123456"; the asterisk marks the call charges note.
                String number = mPhoneView.getText().toString().replaceAll("[ \\-*]", "");
                // ACTION_DIAL only fills in the dialer, so the user still places the call and no
                // call permission is needed.
                startIfPossible(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
            }
        });

        String paymentCountry = getIntent().getStringExtra("paymentCountry");
        if (paymentCountry != null) {
            loadContactInfo(paymentCountry);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field stays null when no country extra was given. Unsubscribing stops a late result
        // from touching views of a destroyed activity.
        if (mContactInfoSubscription != null) {
            mContactInfoSubscription.unsubscribe();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this activity instead of navigating to a declared parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean handleRequest(Request request) {
        return false;
    }

    private void loadContactInfo(String paymentCountry) {
        // The lookup runs off the main thread, and observeOn moves onNext back to it, since views
        // may only be changed there.
        mContactInfoSubscription = mContactInfoProvider.getContactInfo(paymentCountry)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ContactInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // No contact for this country: the layout's defaults stay.
                    }

                    @Override
                    public void onNext(ContactInfo contactInfo) {
                        mMailView.setText(contactInfo.getEmail());
                        // The superscript asterisk added here is the one the dial handler strips
                        // again before building the tel: URI.
                        mPhoneView.setText(Html.fromHtml(contactInfo.getPhone() + "<sup>*</sup>"));
                    }
                });
    }

    private void startIfPossible(Intent intent) {
        // startActivity throws ActivityNotFoundException when no installed app handles the intent,
        // and the tap is then ignored.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no mail app or dialer on this device
        }
    }
}
