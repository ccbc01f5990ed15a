/*
 * The about screen of the payment app. startActivity passes the payment country as an intent
 * extra, and onCreate keeps it for the document buttons and the contact screen. Each onResume
 * reads the merchant's payment country from the current session and the device language, and asks
 * the injected SocialLinksProvider for matching links. setupButtons then wires or hides the
 * website, Twitter, video and Facebook rows, and it routes the fixed buttons through onClick. Note
 * that the links use the merchant's country from the session, while the documents use the country
 * passed in the intent.
 */
package de.raltenia.payment.ui.about;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.google.common.base.Optional;

import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.SessionData;
import de.raltenia.payment.ui.ToplevelActivity;
import de.raltenia.payment.ui.contact.ContactActivity;
import de.raltenia.payment.ui.requests.Request;
import de.raltenia.payment.ui.util.LanguageSocialLinks;
import de.raltenia.payment.ui.util.TalnetecUtils;
import de.talnetec.androidphone.R;

import java.util.Locale;

import javax.inject.Inject;

import rx.functions.Action1;

public class AccountAboutActivity extends ToplevelActivity implements View.OnClickListener {

    /**
     * Country from the intent extra, which is forwarded to TermsAndConditionsActivity and
     * ContactActivity. It is null if the screen was started without that extra.
     */
    private String mPaymentCountry;

    @Inject
    SocialLinksProvider mSocialLinksProvider;

    public static void startActivity(final Context context, final String paymentCountry) {
        final Intent termsIntent = new Intent(context, AccountAboutActivity.class);
        // This key must match the one that onCreate reads back.
        termsIntent.putExtra("mPaymentCountry", paymentCountry);
        context.startActivity(termsIntent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_about);

        mPaymentCountry = getIntent().getStringExtra("mPaymentCountry");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getResources().getString(R.string.account_about_button));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled;

        // The home id is the up arrow enabled in onCreate, and it closes this screen. Any other
        // item returns false so that other handlers may take it.
        if (item.getItemId() == android.R.id.home) {
            finish();

            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The links are looked up again on every resume, and all listeners are set again each time
        // the links arrive.
        prepareUiElementsInMerchantLanguage();
    }

    /**
     * With no URL the view is set to GONE, and nothing here makes it visible again. With a URL, a
     * click opens it through an ACTION_VIEW intent.
     */
    private void activateOrHideButtonForUrl(int id, final Optional<String> url) {
        final View button = findViewById(id);

        if (url.isPresent()) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    startActivityFromUrl(url.get());
                }
            });

        } else {
            button.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean handleRequest(final Request request) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Handles only the fixed buttons wired in setupButtons. Each document button passes an
        // HTML asset name and a title resource to TermsAndConditionsActivity.
        switch (v.getId()) {
        case R.id.rate_button:
            TalnetecUtils.openPlayStore(this);
            break;

        case R.id.terms_button:
            TermsAndConditionsActivity.startActivity(this, mPaymentCountry, "termsAndConditions.html", R.string.terms_and_conditions_headline);
            break;

        case R.id.data_button:
            TermsAndConditionsActivity.startActivity(this, mPaymentCountry, "dataSecurity.html", R.string.account_data_security_button);
            break;

        case R.id.imprint_button:
            TermsAndConditionsActivity.startActivity(this, mPaymentCountry, "imprint.html", R.string.account_imprint_button);
            break;

        case R.id.contact_button:
            // The contact screen receives the country under the key paymentCountry, not under the
            // mPaymentCountry key this screen uses.
            Intent intent = new Intent(this, ContactActivity.class);
            intent.putExtra("paymentCountry", mPaymentCountry);
            startActivity(intent);
            break;

        default:
            break;
        }
    }

    private void prepareUiElementsInMerchantLanguage() {
        // When there is no session, no button gets a listener, including the fixed ones, because
        // setupButtons is reached only through the links callback.
        final Optional<SessionData> sessionData = getCurrentSessionData();

        if (sessionData.isPresent()) {

            final MerchantData merchantData = sessionData.get().merchantData();
            final String countryCode = merchantData.paymentCountry();

            // Uses the bare language code of the default locale, for example "de" or "en". The
            // provider lowercases it.
            String language = Locale.getDefault().getLanguage();
            // With LocalSocialLinksProvider the Observable emits within subscribe, on the calling
            // thread, so the views are touched on the UI thread.
            mSocialLinksProvider.getSocialLinks(countryCode, language).subscribe(new Action1<LanguageSocialLinks>() {
                @Override
                public void call(LanguageSocialLinks socialLinks) {
                    setupButtons(socialLinks);
                }
            });
        }
    }

    private void setupButtons(LanguageSocialLinks links) {
        activateOrHideButtonForUrl(R.id.website_item, links.getWebsiteURL());

        activateOrHideButtonForUrl(R.id.twitter_item, links.getTwitterURL());

        activateOrHideButtonForUrl(R.id.how_to_video_thumbnail, links.getVideoURL());

        // Facebook gets both an app URL and a web URL so that its row can fall back from one to
        // the other.
        setupFacebookButton(links.getFacebookAppURL(), links.getFacebookURL());

        findViewById(R.id.rate_button).setOnClickListener(this);

        findViewById(R.id.terms_button).setOnClickListener(this);

        findViewById(R.id.data_button).setOnClickListener(this);

        findViewById(R.id.imprint_button).setOnClickListener(this);

        findViewById(R.id.contact_button).setOnClickListener(this);
    }

    /**
     * The row is hidden only when both URLs are absent. A click first tries the app URL. If no
     * activity can handle it, the ActivityNotFoundException is caught and the site URL is opened
     * instead. When there is no app URL, the site URL, which must then be present, is opened
     * directly.
     */
    private void setupFacebookButton(final Optional<String> facebookAppUrl, final Optional<String> facebookSiteUrl) {
        final View facebookButton = findViewById(R.id.facebook_item);

        if (! facebookAppUrl.isPresent() && ! facebookSiteUrl.isPresent()) {
            facebookButton.setVisibility(View.GONE);

        } else {

            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (facebookAppUrl.isPresent()) {
                        // give the Facebook app a try
                        try {
                            startActivityFromUrl(facebookAppUrl.get());

                        } catch(final ActivityNotFoundException e)  {
                            // no Facebook installed? Launch a browser
                            if (facebookSiteUrl.isPresent()) {
                                startActivityFromUrl(facebookSiteUrl.get());
                            }
                        }

                    } else {
                        // no Facebook app-URL? Open the Facebook page in a browser
                        startActivityFromUrl(facebookSiteUrl.get());
                    }
                }
            });
        }
    }

    /**
     * startActivity throws ActivityNotFoundException when no installed app handles the URL.
     * setupFacebookButton relies on that to trigger its fallback.
     */
    private void startActivityFromUrl(final String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
}
