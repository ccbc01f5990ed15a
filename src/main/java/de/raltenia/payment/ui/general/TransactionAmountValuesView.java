package de.raltenia.payment.ui.general;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.talnetec.androidphone.R;

/**
 * Holds textviews for pricing values that used to display the amount in the
 * payment flow.
 */
public class TransactionAmountValuesView extends RelativeLayout {

    public TransactionAmountValuesView(Context context) {
        super(context);

        // Inflation is skipped in the layout editor preview, so the view is empty there.
        if (!isInEditMode()) {
            initialize(context, null);
        }
    }

    public TransactionAmountValuesView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            initialize(context, attrs);
        }
    }

    private void initialize(Context context, AttributeSet attrs) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.transaction_amount_values, this,
                true);

        // When built from code without attributes, the text sizes stay as defined in the inflated
        // layout.
        if (attrs != null) {
            TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
                    de.raltenia.payment.R.styleable.TransactionAmountValuesView);

            // The size is read as whole pixels from index 0 of the styleable and falls back to
            // text_size_normal. It is applied with COMPLEX_UNIT_PX so it is not scaled again. For
            // example, 16sp at density 2.0 and font scale 1 becomes 32 px.
            float defaultValue = styledAttributes.getDimensionPixelSize(0,
                    context.getResources().getDimensionPixelSize(R.dimen.text_size_normal));
            updateTextViewsSize(defaultValue);
            styledAttributes.recycle();
        }

    }

    /**
     * All six label and value views share one size so the sale, tip and surcharge rows line up.
     */
    private void updateTextViewsSize(float size) {
        TextView textView = (TextView) findViewById(R.id.sale_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        textView = (TextView) findViewById(R.id.sale_value);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        textView = (TextView) findViewById(R.id.tip_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        textView = (TextView) findViewById(R.id.tip_value);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        textView = (TextView) findViewById(R.id.surcharge_value);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        textView = (TextView) findViewById(R.id.surcharge_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Sets value for surcharge and makes it visible so user can see the entered value.
     *
     * @param description
     *            - describing the surcharge.
     * @param value
     *            - formatted price value
     */
    public void displaySurchargeAmount(final String description, final String value) {
        // The surcharge row only becomes visible here, and calling again just replaces the text.
        // Nothing in this class hides the row again.
        TextView surcharge = (TextView) findViewById(R.id.surcharge_value);
        surcharge.setText(value);
        surcharge.setVisibility(View.VISIBLE);
        TextView surchargeTextView = (TextView) findViewById(R.id.surcharge_text);
        surchargeTextView.setText(description);
        surchargeTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets value for tip and makes it visible so user can see the entered value.
     *
     * @param value
     *            - formatted price value
     */
    public void displayTipAmount(final String value) {
        TextView tip = (TextView) findViewById(R.id.tip_value);
        tip.setText(value);
        tip.setVisibility(View.VISIBLE);
        // The tip label keeps the text from the layout; only the value text is set.
        findViewById(R.id.tip_text).setVisibility(View.VISIBLE);
    }

    /**
     * Sets value for sale and makes it visible.
     *
     * @param value
     *            - formatted price value
     */
    public void displaySaleAmount(final String value) {
        TextView sale = (TextView) findViewById(R.id.sale_value);
        sale.setText(value);
        sale.setVisibility(View.VISIBLE);
        // The sale label keeps the text from the layout and is only made visible.
        findViewById(R.id.sale_text).setVisibility(View.VISIBLE);
    }
}
