/*
 * Hosts the sign-up web form inside a WebView and reports cancel and done back to the activity
 * through LoginActivityListener. The WebView is inflated from a stub only after the enter slide
 * animation ends and stays hidden until its first page finishes. It gets a progress client and a
 * WebViewClient that answers HTTP auth for the sign-up host, sends some links to an external
 * browser and detects the end of registration from the page URL. The action bar shows an up arrow
 * that cancels, and the done button, revealed at the end, returns to the login fragment. Cache,
 * history and all cookies are cleared before loading and again on detach.
 */
package de.raltenia.payment.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import de.raltenia.payment.DebugUtil;
import de.raltenia.payment.util.L8nUtilities;
import de.talnetec.androidphone.R;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebRegistrationFragment extends Fragment {

    private static final Pattern[] BROWSER_URL_PATTERNS = {
            Pattern.compile("https?://(www\\.)?payments\\.example\\.[a-z\\.]{2,}/terms"),
            Pattern.compile("https?://(www\\.)?payments\\.example\\.[a-z\\.]{2,}/datasecurity"),
            Pattern.compile("https?://(www\\.)?iban-converteren\\.nl.*"),
            Pattern.compile("https?://(www\\.)?google.*"),
            Pattern.compile("https?://(www\\.)?apple.*")
    };

    /**
     * URL parts that mark the end of registration. The test is a plain substring check, so a URL
     * containing order-confirm-transfer matches both that entry and order-confirm.
     */
    private static final String[] CONTINUE_URLS = {"order-skip", "order-confirm-transfer", "retail-confirm",
            "order-confirm"};

    private ProgressBar progressBar;
    private LoginActivityListener loginActivityListener;
    /**
     * Null until the enter animation ends; the lazy inflate and clearWebViewData both check for
     * that.
     */
    private WebView webView;

    @Override
    @SuppressWarnings("CallToSuperClass")
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            loginActivityListener = (LoginActivityListener) activity;
            final ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        } catch (ClassCastException ex) {
            new RuntimeException("Activity must implement LoginActivityListener interface");
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        final Animation an;
        if (enter) {
            an = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
            an.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    final ViewStub viewStub = (ViewStub) getView().findViewById(R.id.webview_stub);
                    // The null check keeps a repeated enter animation from inflating the stub
                    // twice, which a ViewStub does not allow.
                    if (webView == null) {
                        webView = (WebView) viewStub.inflate();
                        // Kept hidden until onPageFinished so the blank view is not seen while the
                        // page loads.
                        webView.setVisibility(View.GONE);
                        final View rootView = getView();
                        setupWebView(webView, rootView);
                    }
                }
            });
        } else {
            an = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right);
        }
        return an;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.webview_registration, container, false);

        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.sign_up_title));
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Required so that the up arrow reaches onOptionsItemSelected.
        setHasOptionsMenu(true);

        final View continueButton = view.findViewById(R.id.done_button);
        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                processContinue();
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing on detach leaves no cache, history or cookies behind from the registration
        // session.
        clearWebViewData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up item is handled; any other item returns false so it can be handled
        // elsewhere.
        boolean result = false;
        if (item.getItemId() == android.R.id.home) {
            processCancel();
            result = true;
        }
        return result;
    }

    private void processCancel() {
        loginActivityListener.cancelRegistration();
    }

    private void processContinue() {
        loginActivityListener.popToLoginFragment();
    }

    private void setupWebView(WebView wView, View view) {
        String userName = "";
        String password = "";
        // Debug or staging builds answer HTTP auth with staging credentials from resources;
        // otherwise empty strings are passed.
        if (DebugUtil.isDebugMode(getActivity()) || isStagingEnvironment()) {
            userName = getString(R.string.connyStagingUsername);
            password = getString(R.string.connyStagingPassword);
        }

        final String urlString = buildSignupUri();

        wView.setWebChromeClient(new LocalWebChromeClient(progressBar));
        final LocalWebViewClient webViewClient = new LocalWebViewClient(userName, password, view);
        // The host of the start URL is the only host LocalWebViewClient sends these credentials
        // to.
        webViewClient.signupHost = Uri.parse(urlString).getHost();
        wView.setWebViewClient(webViewClient);
        final WebSettings webSettings = wView.getSettings();
        // JavaScript is on; app cache, saved form data and the HTTP cache are off, so every load
        // goes to the network.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setSaveFormData(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        wView.requestFocus(View.FOCUS_DOWN);
        wView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                // On press or release the WebView takes focus if it lacks it; returning false
                // still lets the WebView handle the touch itself.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // Cookies and cache are cleared before the first load, so the form starts without a
        // previous session.
        clearWebViewData();
        wView.loadUrl(urlString);
    }

    /**
     * Builds base + top-level domain + path: in debug or staging the base is the api-staging host,
     * otherwise the www host; the domain part comes from L8nUtilities for the device locale's
     * country code, e.g. "DE" for a German locale.
     */
    private String buildSignupUri() {
        final StringBuilder url = new StringBuilder();
        if (DebugUtil.isDebugMode(getActivity()) || isStagingEnvironment()) {
            url.append("https://api-staging.payments.example.");
        } else {
            url.append("https://www.payments.example.");
        }
        final String countryCode = Locale.getDefault().getCountry();
        url.append(L8nUtilities.getSignupTopLevelDomain(countryCode)).append("/mobile-registration");

        return url.toString();
    }

    /**
     * Staging is detected by the word staging anywhere in the configured base URL resource.
     */
    private boolean isStagingEnvironment() {
        return getResources().getString(R.string.connyBaseUrl).contains("staging");
    }

    private static class LocalWebChromeClient extends WebChromeClient {

        /**
         * Held weakly so the client does not keep the fragment's views alive.
         */
        private final WeakReference<ProgressBar> progressBar;

        private LocalWebChromeClient(ProgressBar progressBar) {
            this.progressBar = new WeakReference<>(progressBar);

        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            final ProgressBar bar = progressBar.get();
            if (bar != null) {
                bar.setProgress(newProgress);
                // At 100 the bar hides; from 1 to 99 it is shown; 0 leaves visibility as it is.
                // E.g. progress 40 on a hidden bar makes it visible again for a new page.
                if (newProgress >= 100) {
                    bar.setVisibility(View.GONE);
                } else if (newProgress > 0 && bar.getVisibility() != View.VISIBLE) {
                    bar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private static class LocalWebViewClient extends WebViewClient {

        private final String userName;
        private final String password;
        private final WeakReference<View> fragmentView;
        /**
         * Set by setupWebView after construction; until then it is null and isSignupHost is false
         * for every host.
         */
        private String signupHost;

        private LocalWebViewClient(String userName, String password, View fragmentView) {
            this.userName = userName;
            this.password = password;
            this.fragmentView = new WeakReference<>(fragmentView);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // Credentials go only to the sign-up host; any other host gets the default handling.
            if (isSignupHost(host)) {
                handler.proceed(userName, password);
            } else {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        }

        private boolean isSignupHost(String host) {
            // Host comparison ignores case; a null host never matches.
            return host != null && host.equalsIgnoreCase(signupHost);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            final boolean isStaging = view.getResources().getString(R.string.connyBaseUrl).contains("staging");
            final String errorUrl = error.getUrl();
            final String errorHost = errorUrl != null ? Uri.parse(errorUrl).getHost() : null;
            if (isStaging && isSignupHost(errorHost)) {
                handler.proceed();
            } else {
                handler.cancel();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result;
            // Returning true stops the WebView from loading the URL, because the browser intent
            // handles it; false lets it load in place.
            if (checkOpenInBrowser(url)) {
                final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(browserIntent);
                result = true;
            } else {
                result = false;
            }
            return result;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            // Checked on every finished page, so the done button appears whenever a page carrying
            // a continue marker has loaded.
            final boolean isRegistrationFinished = checkRegistrationFinished(url);
            final View view = fragmentView.get();
            if (view != null) {
                // The first finished page reveals the WebView and hides the loading message; later
                // pages skip this.
                if (webView.getVisibility() != View.VISIBLE) {
                    webView.setVisibility(View.VISIBLE);
                    view.findViewById(R.id.progress_message_view).setVisibility(View.GONE);
                }

                if (isRegistrationFinished) {
                    // Once shown, nothing here hides the done button again. Scrollbars are drawn
                    // over the content and kept from fading.
                    view.findViewById(R.id.done_button_container).setVisibility(View.VISIBLE);
                    webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                    webView.setScrollbarFadingEnabled(false);
                }
            }
        }

        private boolean checkRegistrationFinished(String url) {
            boolean result = false;
            for (final String continueUrl : CONTINUE_URLS) {
                if (url.contains(continueUrl)) {
                    result = true;
                    break;
                }
            }
            return result;
        }

        private boolean checkOpenInBrowser(String url) {
            boolean result = false;
            for (final Pattern pattern : BROWSER_URL_PATTERNS) {
                final Matcher matcher = pattern.matcher(url);
                if (matcher.find()) {
                    result = true;
                    break;
                }
            }
            return result;
        }
    }

    /**
     * Works without a WebView, so cookies are cleared even before it is inflated. removeAllCookie
     * removes every cookie of the app's web views, not only those of the sign-up site.
     */
    private void clearWebViewData() {
        if (webView != null) {
            webView.clearCache(true);
            webView.clearHistory();
        }
        CookieSyncManager.createInstance(getActivity());
        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }
}
