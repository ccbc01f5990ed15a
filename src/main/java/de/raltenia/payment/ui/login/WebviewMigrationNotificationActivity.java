/*
 * Shows a web page that tells a merchant about moving to another payment app and winds down local
 * terminal use. onCreate builds a country-specific URL and loads it in a WebView, sending the
 * login as a Base64 header. It then records the migration username and flag in preferences and
 * tells the terminal library to stop eager Bluetooth connection and unregister. The inner chrome
 * client drives the progress bar, and the inner view client answers basic-auth challenges on
 * staging hosts and closes the activity once a dashboard URL starts loading. Each time the
 * activity resumes, the action button is set to open the other app, open its store page, or hide.
 */
package de.raltenia.payment.ui.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import de.raltenia.payment.commons.Log;
import de.raltenia.payment.commons.PreferencesHelper;
import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalLibrary;
import de.raltenia.payment.ui.ToplevelActivity;
import de.raltenia.payment.ui.requests.Request;
import de.raltenia.payment.util.L8nUtilities;
import de.talnetec.androidphone.R;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

public class WebviewMigrationNotificationActivity extends ToplevelActivity {
    public static final String TAG = WebviewMigrationNotificationActivity.class.getSimpleName();
    /**
     * The generated inject adapter assigns this field directly, so it cannot be private.
     */
    @Inject
    AdyenTerminalLibrary mAdyenLibrary;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private Button mActionBtn;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_migration_notification_activity);
        findViews();

        final String username = getIntent().getStringExtra("username");
        final String password = getIntent().getStringExtra("password");

        // These stay empty outside staging, and the auth handler passes them through as they are.
        String basicServiceAuthUsername = "";
        String basicServiceAuthPassword = "";
        String basicConnyAuthUsername = "";
        String basicConnyAuthPassword = "";

        if (isStagingEnvironment()) {
            basicServiceAuthUsername = getString(R.string.serviceStagingUsername);
            basicServiceAuthPassword = getString(R.string.serviceStagingPassword);
            basicConnyAuthUsername = getString(R.string.connyStagingUsername);
            basicConnyAuthPassword = getString(R.string.connyStagingPassword);
        }

        // The clients are set before loadUrl so the first page's progress and auth challenges
        // reach them.
        mWebView.setWebChromeClient(new LocalWebChromeClient(mProgressBar));
        mWebView.setWebViewClient(new LocalWebViewClient(basicServiceAuthUsername, basicServiceAuthPassword, basicConnyAuthUsername, basicConnyAuthPassword));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        try {
            final String urlString = buildMigrationNotificationUrl(L8nUtilities.getCountryFromLocale(Locale.getDefault()));
            final Map<String, String> additionalHeaders = new HashMap<String, String>();
            // Base64.DEFAULT adds a trailing newline and wraps long output, and a header value
            // cannot contain newlines. For example, "user" and "pw" give "user:pw", which encodes
            // to dXNlcjpwdw==.
            additionalHeaders.put("X-Authorization", encodeBase64(username, password).replace("\n", ""));
            mWebView.loadUrl(urlString, additionalHeaders);
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, e.getMessage());
            finish();
        }

        // These preference writes happen whether or not the page loaded.
        PreferencesHelper.setMigrationUsername(username, this);
        PreferencesHelper.setShouldTriggerMigration(true, this);

        // This runs on every creation of the activity, including recreation after a configuration
        // change.
        mAdyenLibrary.disableBtEagerConnection();
        mAdyenLibrary.unregisterApp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The button is rebuilt on each resume so it reflects an app installed or removed while
        // this screen was in the background.
        initViews();
    }

    @Override
    public boolean handleRequest(Request request) {
        return false;
    }

    private void findViews() {
        mWebView = (WebView) findViewById(R.id.webview);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mActionBtn = (Button) findViewById(R.id.action_btn);
    }

    private void initViews() {
        // Null when that package is not installed or has no launcher activity, which selects the
        // fallback below.
        final Intent sumupIntent = getPackageManager().getLaunchIntentForPackage("com.kaching.merchant");
        mActionBtn.setVisibility(View.VISIBLE);

        if (sumupIntent != null) {
            mActionBtn.setText(getString(R.string.sumup_migration_button_open_sumup));
            mActionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(sumupIntent);
                }
            });
        } else {
            final Intent playstoreIntent = getPackageManager().getLaunchIntentForPackage("com.android.vending");
            if (playstoreIntent != null) {
                mActionBtn.setText(getString(R.string.sumup_migration_button_download_sumup));
                mActionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("market://details?id=com.kaching.merchant"));
                        startActivity(intent);
                    }
                });
            } else {
                // With neither app available, the button is hidden instead of being left without
                // an action.
                mActionBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Joins the credentials as username:password in UTF-8; a null argument becomes the text "null"
     * through string concatenation.
     */
    private String encodeBase64(final String username, final String password) throws UnsupportedEncodingException {
        final String login = username + ":" + password;
        return Base64.encodeToString(login.getBytes("UTF-8"), Base64.DEFAULT);
    }

    private String buildMigrationNotificationUrl(final String countryCode) {
        final StringBuilder url = new StringBuilder();

        // The same staging test picks both this host and the credentials in onCreate, so the two
        // always match.
        if (isStagingEnvironment()) {
            url.append("https://service-staging.paysvc.example/");
        } else {
            url.append("https://service.paysvc.example/");
        }

        url.append(countryCode).append("/sumup");
        return url.toString();
    }

    private boolean isStagingEnvironment() {
        // Changing the one base-URL resource switches the page host and the auth credentials
        // together.
        return getResources().getString(R.string.connyBaseUrl).contains("staging");
    }

    /**
     * The progress bar is held weakly so that this client, which the WebView owns, does not itself
     * keep the bar reachable.
     */
    private class LocalWebChromeClient extends WebChromeClient {
        private final WeakReference<ProgressBar> progressBar;

        public LocalWebChromeClient(ProgressBar progressBar) {
            this.progressBar = new WeakReference<ProgressBar>(progressBar);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            final ProgressBar bar = progressBar.get();

            if (bar != null) {
                bar.setProgress(newProgress);

                // At 100 the bar hides, and any later progress above 0 shows it again; for
                // example, a new load reporting 30 makes it visible at 30.
                if (newProgress >= 100) {
                    bar.setVisibility(View.GONE);
                } else if (newProgress > 0 && bar.getVisibility() != View.VISIBLE) {
                    bar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private class LocalWebViewClient extends WebViewClient {
        private final String basicServiceAuthUsername;
        private final String basicServiceAuthPassword;

        private final String basicConnyAuthUsername;
        private final String basicConnyAuthPassword;

        public LocalWebViewClient(final String basicServiceAuthUsername, final String basicServiceAuthPassword, final String basicConnyAuthUsername, final String basicConnyAuthPassword) {
            this.basicServiceAuthUsername = basicServiceAuthUsername;
            this.basicServiceAuthPassword = basicServiceAuthPassword;
            this.basicConnyAuthUsername = basicConnyAuthUsername;
            this.basicConnyAuthPassword = basicConnyAuthPassword;
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            Log.d(WebviewMigrationNotificationActivity.TAG, "onReceivedHttpAuthRequest: " + host);

            // Hosts are matched by substring, and outside staging both credential pairs are the
            // empty strings set in onCreate.
            if (host.contains("service-staging")) {
                handler.proceed(basicServiceAuthUsername, basicServiceAuthPassword);
            }
            if (host.contains("conny-staging")) {
                handler.proceed(basicConnyAuthUsername, basicConnyAuthPassword);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.d(WebviewMigrationNotificationActivity.TAG, "onReceivedSslError: " + error.toString());
            // The default WebViewClient handling cancels the load, so a certificate error only
            // adds this log line.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(WebviewMigrationNotificationActivity.TAG, "onPageStarted: " + url);
            // Any URL containing "dashboard" anywhere, in path or query, closes this screen as
            // soon as it starts loading.
            if (url.contains("dashboard")) {
                finish();
            }
        }
    }
}
