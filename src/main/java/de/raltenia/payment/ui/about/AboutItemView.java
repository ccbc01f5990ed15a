/*
 * A vertical, clickable row for the about screen. It inflates the about_item layout into itself
 * and puts a label taken from XML attributes into its text_label child, which is made
 * non-clickable so that taps reach the row.
 */
package de.raltenia.payment.ui.about;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.raltenia.payment.R;

public class AboutItemView extends LinearLayout {

    /**
     * Label text read from the first attribute of the AboutItemView styleable. It stays null when
     * the view is built in code with the one-argument constructor, so that row shows an empty
     * label.
     */
    private String mLabel;

    public AboutItemView(final Context context) {
        super(context);
        setupViews(context);
    }

    public AboutItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.AboutItemView, 0, 0);
        try {
            mLabel = typedArray.getString(0);
        } finally {
            typedArray.recycle();
        }

        // This must run after mLabel is read, because setupViews copies mLabel into the label view
        // only once.
        setupViews(context);
    }

    private void setupViews(final Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setClickable(true);
        LayoutInflater.from(context).inflate(de.talnetec.androidphone.R.layout.about_item, this);
        final TextView labelView = (TextView) findViewById(de.talnetec.androidphone.R.id.text_label);
        labelView.setText(mLabel);
        // The label gives up clickability so that a tap on the text goes to the row's own click
        // listener.
        labelView.setClickable(false);
    }
}
