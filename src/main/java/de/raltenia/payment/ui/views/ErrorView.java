/*
 * Shows an error message above a single button, stacked vertically and centred; the owner sets the
 * message, the button text and the click handler through setters after construction.
 */
package de.raltenia.payment.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.talnetec.androidphone.R;

public class ErrorView extends LinearLayout {

    private TextView mTextView;
    private Button mButton;

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ErrorView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        // Inflating into this view attaches the layout and returns this, so both lookups search
        // the inflated children; the layout must provide a text view and a button with these ids.
        View view = LayoutInflater.from(context).inflate(R.layout.error_view, this);
        mTextView = (TextView) view.findViewById(R.id.message_view);
        mButton = (Button) view.findViewById(R.id.button_view);
    }

    public void setErrorMessage(String message) {
        mTextView.setText(message);
    }

    public void setButtonTitle(String title) {
        mButton.setText(title);
    }

    public void setButtonListener(OnClickListener clickListener) {
        mButton.setOnClickListener(clickListener);

    }
}
