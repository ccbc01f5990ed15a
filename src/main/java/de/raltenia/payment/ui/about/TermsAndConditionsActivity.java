/*
 * Shows a bundled HTML document in a WebView with JavaScript disabled. startActivity maps GB or UK
 * to "en" and passes the country, file name and title resource as extras. onCreate resolves the
 * asset in three steps: the folder for the locale derived from the country, then a folder named
 * after the country itself, then en.lproj, and it loads the first match. MyWebViewClient keeps
 * http: and file: links inside the WebView and hands other schemes to other apps, with a dialog if
 * no app can open them. LocalWebChromeClient drives the progress bar.
 */
package de.raltenia.payment.ui.about;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import de.raltenia.payment.commons.Log;
import de.raltenia.payment.ui.ToplevelActivity;
import de.raltenia.payment.ui.requests.Request;
import de.raltenia.payment.util.L8nUtilities;
import de.talnetec.androidphone.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;

public class TermsAndConditionsActivity extends ToplevelActivity {

    /**
     * File name of the document. It defaults to faq.html when the extra is missing and is matched
     * case-insensitively against asset entries.
     */
    private String mFileName;

    private WebView	mWebview;
    private ProgressBar	mProgressBar;

    public static void startActivity(final Activity activity, final String countryCode, final String fileName,
            final int titleRes) {
        final Intent termsIntent = new Intent(activity, TermsAndConditionsActivity.class);
        // For example "GB" and "uk" become "en", which points the second lookup in onCreate at
        // en.lproj. Any other value, such as "DE", is passed through unchanged and lowercased
        // later.
        final String finalCountryCode = ("gb".equalsIgnoreCase(countryCode) || "uk".equalsIgnoreCase(countryCode))
                ? "en" : countryCode;
        termsIntent.putExtra("countryCode", finalCountryCode);
                termsIntent.putExtra("fileName", fileName);
                termsIntent.putExtra("title", titleRes);
        activity.startActivity(termsIntent);
    }

    @Override
    public boolean handleRequest(final Request request) {
        return false;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Bundle extras = getIntent().getExtras();

        Log.d("TRACE", "extras: "+extras);

        // Defaults used when extras are missing: country "de", file faq.html and title 0.
        String countryCode = "de";
        if (extras != null && (extras.getString("countryCode") != null)) {
            countryCode = extras.getString("countryCode").toLowerCase(Locale.US);
        }
        mFileName = "faq.html";
        if (extras != null && (extras.getString("fileName") != null)) {
            mFileName = extras.getString("fileName");
        }
        int title = 0;
        if (extras != null) {
            title = extras.getInt("title");
        }

        setContentView(R.layout.webview);

        // Relies on the title extra holding a valid string resource id. startActivity always
        // supplies one.
        getSupportActionBar().setTitle(getResources().getString(title));

        mWebview = (WebView) findViewById(R.id.web_view);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mWebview.setWebChromeClient(new LocalWebChromeClient(mProgressBar));
        mWebview.setWebViewClient(new MyWebViewClient());

        final WebSettings browserset = mWebview.getSettings();

        browserset.setJavaScriptEnabled(false);
        browserset.setRenderPriority(WebSettings.RenderPriority.HIGH);

        String path = null;
        try {
            // The folder is the lowercased locale string plus .lproj. For example, a locale
            // printing as de_DE gives de_de.lproj. An IOException from listing falls through to
            // the next step with path still null.
            final String localeString = L8nUtilities.localeFromCountry(countryCode).toString().toLowerCase(Locale.US);
            if (!TextUtils.isEmpty(localeString)) {
                final String folder = localeString + ".lproj";
                final String[] list = getAssets().list(folder);
                for (String entry : list) {
                    // The matching is case-insensitive, but the URL uses the entry's real name, so
                    // the file is found even if its case differs from mFileName.
                    if (entry.equalsIgnoreCase(mFileName)) {
                        path = "file:///android_asset/" + folder + "/" + entry;
                        break;
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        if (path == null) {
            // Second attempt, using the country code itself as the folder name, for example
            // en.lproj for a code mapped from GB.
            final String folder = countryCode + ".lproj";
            String[] list = null;
            try {
                list = getAssets().list(folder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (list != null && list.length > 0) {
                for (String entry : list) {
                    if (entry.equalsIgnoreCase(mFileName)) {
                        path = "file:///android_asset/" + folder + "/" + entry;
                        break;
                    }
                }
            }
        }

        if (path == null) {
            // Last resort. The file is not checked for existence here.
            path = "file:///android_asset/en.lproj/" + mFileName;
        }

        mWebview.loadUrl(path);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled;

        if (item.getItemId() == android.R.id.home) {
            finish();

            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The loading message is removed once any page finishes loading.
            findViewById(R.id.progress_message_view).setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = true;
            // Returning false lets the WebView load the URL itself. Because "https:" does not
            // start with "http:", https links are also handed to an external app, just as mailto:
            // or tel: links are.
            if (url.startsWith("http:") || url.startsWith("file:")) {
                handled = false;
            } else {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch(final ActivityNotFoundException e) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(TermsAndConditionsActivity.this,
                            R.style.ThemeAlertDialog);
                    builder.setTitle(R.string.viewer_missing_title);

                    // The message shows only the text after the last dot, for example "pdf" for
                    // ".../doc.pdf". The whole URL is kept when the dot is the first or the last
                    // character or there is no dot.
                    final int lastDotIndex = url.lastIndexOf('.');
                    if (lastDotIndex > 0 && lastDotIndex < url.length() - 1) {
                        url = url.substring(lastDotIndex + 1);
                    }
                    final String message = String.format(getString(R.string.viewer_mising_message), url);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.ok, null);
                    builder.create().show();
                }
            }
            return handled;
        }
    }

    private static final class LocalWebChromeClient extends WebChromeClient {

        /**
         * Held weakly so that this client does not keep the progress bar alive on its own.
         */
        private final WeakReference<ProgressBar>	progressBar;

        private LocalWebChromeClient(final ProgressBar progressBar) {
            this.progressBar = new WeakReference<ProgressBar>(progressBar);
        }

        @Override
        public void onProgressChanged(final WebView view, final int newProgress) {
            final ProgressBar progressBar = this.progressBar.get();
            if (progressBar != null) {
                progressBar.setProgress(newProgress);
                // At 100 the bar hides. For values from 1 to 99 it reappears if it was hidden, and
                // 0 leaves its visibility unchanged.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else if (newProgress > 0 && progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
