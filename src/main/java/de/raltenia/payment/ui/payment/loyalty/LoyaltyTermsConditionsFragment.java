/*
 * Shows the loyalty terms and conditions as a local HTML asset in a WebView and forwards the
 * user's accept or cancel choice to the host's LoyaltyCapable. The host must be a PaymentActivity,
 * from which onAttach takes that object; onCreateView then reads the merchant country code from
 * the arguments, wires the views and loads the page that getPath picks. A chrome client drives the
 * progress bar during loading, and a web view client reveals the page once loading ends and hands
 * every link not starting with "http:" to other apps.
 */
package de.raltenia.payment.ui.payment.loyalty;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.raltenia.payment.ui.capability.LoyaltyCapable;
import de.raltenia.payment.ui.payment.PaymentActivity;
import de.raltenia.payment.util.L8nUtilities;
import de.talnetec.androidphone.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;

public class LoyaltyTermsConditionsFragment extends Fragment {

    private ProgressBar mProgressBar;

    private TextView mPleaseWaitTextView;
    private WebView mWebView;
    private Button mContinue;

    /**
     * Set in onAttach and used only by the accept and cancel button listeners.
     */
    private LoyaltyCapable mLoyaltyCapable;
    /**
     * Lower-cased copy of the argument, set in onCreateView before initWebView, because getPath
     * builds asset folder names from it.
     */
    private String mCountryCode;

    /**
     * The code is stored under "merchant_country_code", the key onCreateView reads back; fragment
     * arguments survive re-creation by the system, unlike constructor parameters.
     */
    public static LoyaltyTermsConditionsFragment newInstance(final String countryCode) {
        final LoyaltyTermsConditionsFragment fragment = new LoyaltyTermsConditionsFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("merchant_country_code", countryCode);
        fragment.setArguments(bundle);

        return fragment;
    }

    private void initWebView() {
        mWebView.setWebChromeClient(new LocalWebChromeClient(mProgressBar));
        mWebView.setWebViewClient(new MyWebViewClient());

        final WebSettings browserset = mWebView.getSettings();
        browserset.setJavaScriptEnabled(false);
        browserset.setRenderPriority(WebSettings.RenderPriority.HIGH);

        final String path = getPath();
        mWebView.loadUrl(path);
    }

    /**
     * Picks the asset URL in three steps: a folder named after the country's locale, then one
     * named after the bare country code, then en.lproj. For example, if the locale prints as
     * "de_DE", "de_de.lproj" is tried first, then "de.lproj" for country "de"; if neither holds
     * the page, the English URL is returned without checking that it exists.
     */
    private String getPath() {
        String path = null;

        try {
            final Locale locale = L8nUtilities.localeFromCountry(mCountryCode);
            final String localeString = locale.toString().toLowerCase(Locale.US);
            // An empty locale string would give the folder ".lproj", so this step is skipped then.
            if (!TextUtils.isEmpty(localeString)) {
                final String folder = localeString + ".lproj";

                // Listing the folder is how presence is checked: an absent folder lists no
                // entries, and an IOException only falls through to the next step.
                final String[] list = getActivity().getAssets().list(
                        folder
                );

                for (final String s : list) {
                    if (s.equalsIgnoreCase("loyaltyTermsAndConditions.html")) {
                        path = "file:///android_asset/" + folder + "/loyaltyTermsAndConditions.html";
                        break;
                    }
                }
            }
        } catch (final IOException ignore) {
            ignore.printStackTrace();
        }

        if (path == null) {
            final String folder = mCountryCode + ".lproj";

            String list[] = null;

            try {
                list = getActivity().getAssets().list(
                        folder
                );
            } catch (final IOException ignore) {
                ignore.printStackTrace();
            }

            // list stays null if listing threw, so this check guards the loop.
            if (list != null && list.length > 0) {
                for (final String s : list) {
                    if (s.equalsIgnoreCase("loyaltyTermsAndConditions.html")) {
                        path = "file:///android_asset/" + folder + "/loyaltyTermsAndConditions.html";
                        break;
                    }
                }
            }
        }

        if (path == null) {
            path = "file:///android_asset/en.lproj/loyaltyTermsAndConditions.html";
        }
        return path;

    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        try {

            // A host that is not a PaymentActivity fails the cast, which becomes a
            // RuntimeException, so the fragment can only attach to that activity.
            mLoyaltyCapable = ((PaymentActivity) activity).getLoyaltyFragmentState();
        } catch (final ClassCastException e) {

            throw new RuntimeException("Activity must have a member of type LoyaltyCapable");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.loyalty_terms_conditions, container, false);

        // Lower-cased with Locale.US so the folder name does not depend on the device language,
        // such as the Turkish dotless i.
        mCountryCode = getArguments().getString("merchant_country_code").toLowerCase(Locale.US);

        mWebView = (WebView) view.findViewById(R.id.terms);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mPleaseWaitTextView = (TextView) view.findViewById(R.id.progress_message_view);

        // Must follow the lookups above: the chrome client captures mProgressBar, and the
        // page-finished callback uses mPleaseWaitTextView.
        initWebView();

        mContinue = (Button) view.findViewById(R.id.continue_button);
        mContinue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                mLoyaltyCapable.doAcceptTermsAndConditions();
            }
        });

        final Button cancelButton = (Button) view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                mLoyaltyCapable.finishLoyalty();
            }
        });
        return view;
    }

    private static class LocalWebChromeClient extends WebChromeClient {

        /**
         * Held weakly so the client does not keep the view alive; once the bar is collected,
         * progress updates are skipped.
         */
        private final WeakReference<ProgressBar> progressBar;

        private LocalWebChromeClient(final ProgressBar progressBar) {
            this.progressBar = new WeakReference<ProgressBar>(progressBar);
        }

        @Override
        public void onProgressChanged(final WebView view, final int newProgress) {
            final ProgressBar bar = progressBar.get();

            if (bar != null) {
                bar.setProgress(newProgress);

                // At 100 the bar hides; from 1 to 99 it is shown if hidden; a report of 0 sets
                // only the value, not the visibility.
                if (newProgress >= 100) {

                    bar.setVisibility(View.GONE);
                } else if (newProgress > 0 && bar.getVisibility() != View.VISIBLE) {
                    bar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);

            mWebView.setVisibility(View.VISIBLE);
            mPleaseWaitTextView.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            boolean result = false;

            // Only URLs starting with "http:" stay in the WebView (result false); anything else,
            // including https: and file: links, is offered to other apps.
            if (!url.startsWith("http:")) {
                // resolve intent
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (final ActivityNotFoundException e) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                            R.style.ThemeAlertDialog);
                    builder.setTitle(R.string.viewer_missing_title);

                    String s = url;

                    final int dotIndex = url.lastIndexOf('.');

                    if (dotIndex > 0 && dotIndex < url.length() - 1) {
                        s = url.substring(dotIndex + 1);
                    }

                    final String message = String.format(
                            getString(R.string.viewer_mising_message), s);
                    builder.setMessage(message);

                    builder.setPositiveButton(R.string.ok, null);
                    builder.create().show();
                }
                // True even when no app was found, so the WebView never loads such a URL itself.
                result = true;
            }

            return result;
        }

    }

}
