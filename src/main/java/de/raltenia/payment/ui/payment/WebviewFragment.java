/*
 * Shows a web page with accept and decline buttons, where the screen title, page URL and button
 * captions all come from init. Accepting calls the ConfirmationListener's onConfirm and declining
 * calls its onCancel. init must run before the view is created, because onCreateView reads every
 * field it sets.
 */
package de.raltenia.payment.ui.payment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import de.raltenia.payment.ui.requests.ConfirmationRequest;
import de.talnetec.androidphone.R;

public class WebviewFragment extends Fragment {

    private ConfirmationRequest.ConfirmationListener confirmationListener;
    private String htmlPagePath;
    private String negativeCaption;
    private String positiveCaption;
    private String title;

    /**
     * Package-private setup, which must be called before onCreateView. The values live only in
     * fields, not in the arguments bundle, and setRetainInstance keeps this instance, and with it
     * these fields, across activity recreation.
     */
    void init(String title, String htmlPagePath, String positiveCaption, String negativeCaption,
              ConfirmationRequest.ConfirmationListener confirmationListener) {
        setRetainInstance(true);
        this.title = title;
        this.htmlPagePath = htmlPagePath;
        this.positiveCaption = positiveCaption;
        this.negativeCaption = negativeCaption;
        this.confirmationListener = confirmationListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // htmlPagePath is passed straight to WebView.loadUrl on the following line, so it must be
        // a URL string the web view can load.
        View webView = inflater.inflate(R.layout.webview_terms, container, false);
        ((WebView) webView.findViewById(R.id.web_view)).loadUrl(htmlPagePath);
        final Button acceptButton = (Button) webView.findViewById(R.id.acceptButton);
        acceptButton.setOnClickListener(new AcceptAction());
        acceptButton.setText(positiveCaption);
        final Button declineButton = (Button) webView.findViewById(R.id.declineButton);
        declineButton.setOnClickListener(new DeclineAction());
        declineButton.setText(negativeCaption);
        // The activity title is set again each time the view is created, for example after a
        // rotation.
        getActivity().setTitle(title);
        return webView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private class DeclineAction implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Requires init to have supplied a listener. Both button actions call straight through
            // to it.
            confirmationListener.onCancel();
        }

    }

    private class AcceptAction implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            confirmationListener.onConfirm();
        }

    }

}
