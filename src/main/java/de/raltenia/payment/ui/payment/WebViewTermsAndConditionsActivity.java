/*
 * Opens a terms and conditions page in a web view for the language passed in the intent. The
 * user's credentials go out as a Base64 X-Authorization header. Whether the connyBaseUrl resource
 * contains "staging" picks the host and decides whether HTTP auth credentials are loaded from
 * resources. LocalWebViewClient answers HTTP auth challenges by host and closes the activity when
 * navigation reaches a dashboard URL. LocalWebChromeClient shows and hides the progress bar as the
 * page loads.
 */
package de.raltenia.payment.ui.payment;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import de.raltenia.payment.commons.Log;
import de.raltenia.payment.ui.ToplevelActivity;
import de.raltenia.payment.ui.requests.Request;
import de.talnetec.androidphone.R;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class WebViewTermsAndConditionsActivity extends ToplevelActivity {

    public static final String TAG = WebViewTermsAndConditionsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_terms_conditions_activity);

        WebView webView = (WebView) findViewById(R.id.webview);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        String username = getIntent().getStringExtra("username");
        String password = getIntent().getStringExtra("password");
        String language = getIntent().getStringExtra("language");

        // These four credentials are filled only in the staging branch below. Outside staging they
        // are handed on unchanged to the web view client.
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

        webView.setWebChromeClient(new LocalWebChromeClient(progressBar));
        webView.setWebViewClient(new LocalWebViewClient(basicServiceAuthUsername,
                basicServiceAuthPassword, basicConnyAuthUsername, basicConnyAuthPassword));

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        try {
            String urlString = buildTermsAndConditionsUrl(language);
            Map<String, String> additionalHeaders = new HashMap<String, String>();
            // Base64.DEFAULT wraps long output and ends it with a newline, so removing every "\n"
            // keeps the header value on a single line. For example, "user:pw" encodes with a
            // trailing newline, and that newline is dropped here.
            additionalHeaders.put("X-Authorization", encodeBase64(username, password).replace("\n", ""));

            webView.loadUrl(urlString, additionalHeaders);
        } catch (UnsupportedEncodingException e) {
            // If the credentials cannot be encoded, the page is never loaded and the activity
            // closes.
            Log.d(TAG, e.getMessage());
            finish();
        }
    }

    @Override
    public boolean handleRequest(Request request) {
        // Returns false for every request, so this activity handles none of them.
        return false;
    }

    /**
     * Joins the username and password with a colon, as HTTP basic authentication does, and encodes
     * the UTF-8 bytes. The result may still contain line breaks.
     */
    private String encodeBase64(String username, String password) throws UnsupportedEncodingException {
        return Base64.encodeToString((username + ":" + password).getBytes("UTF-8"),
                Base64.DEFAULT);
    }

    private String buildTermsAndConditionsUrl(String language) {
        StringBuilder url = new StringBuilder();
        if (isStagingEnvironment()) {
            url.append("https://service-staging.provider.example/");
        } else {
            url.append("https://service.provider.example/");
        }
        url.append(language).append("/termsandconditions");
        return url.toString();
    }

    private boolean isStagingEnvironment() {
        // Called both when choosing the credentials and when building the URL. Each call re-reads
        // the string resource.
        return getResources().getString(R.string.connyBaseUrl).contains("staging");
    }

    private class LocalWebViewClient extends WebViewClient {

        private final String basicServiceAuthUsername;
        private final String basicServiceAuthPassword;
        private final String basicConnyAuthUsername;
        private final String basicConnyAuthPassword;

        public LocalWebViewClient(String basicServiceAuthUsername, String basicServiceAuthPassword,
                String basicConnyAuthUsername, String basicConnyAuthPassword) {
            this.basicServiceAuthUsername = basicServiceAuthUsername;
            this.basicServiceAuthPassword = basicServiceAuthPassword;
            this.basicConnyAuthUsername = basicConnyAuthUsername;
            this.basicConnyAuthPassword = basicConnyAuthPassword;
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            Log.d(TAG, "onReceivedHttpAuthRequest: " + host);
            // The two host checks are independent. A service staging host gets the service
            // credential pair, and a conny staging host gets the conny pair.
            if(host.contains("service-staging")) {
                handler.proceed(basicServiceAuthUsername, basicServiceAuthPassword);
            }
            if(host.contains("conny-staging")) {
                handler.proceed(basicConnyAuthUsername, basicConnyAuthPassword);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.d(TAG, "onReceivedSslError: " + error.toString());
            // After logging, the default WebViewClient handling applies, which cancels the load.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "onPageStarted: " + url);
            // Any navigation whose URL contains "dashboard" ends this activity, so the web flow
            // can return to the app by redirecting there.
            if(url.contains("dashboard")) {
                finish();
            }
        }
    }

    private class LocalWebChromeClient extends WebChromeClient {

        /**
         * Held weakly so the web view's client does not keep the progress bar alive. Every use
         * checks for a cleared reference first.
         */
        private final WeakReference<ProgressBar> progressBar;

        public LocalWebChromeClient(ProgressBar progressBar) {
            this.progressBar = new WeakReference<ProgressBar>(progressBar);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            ProgressBar progressBar = this.progressBar.get();
            if (progressBar != null) {
                progressBar.setProgress(newProgress);
                // At 100 the bar is hidden. A later load reporting progress between 1 and 99 makes
                // it visible again.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else if (newProgress > 0 && progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }

    }

}
