package de.raltenia.payment.ui.general;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Strings;

import de.talnetec.androidphone.R;

/**
 * This view is just a helper view to not double the same code on every screen.
 *
 */
public class ProgressView extends LinearLayout {
    private TextView mTitleView;

    /**
     * empty constructor.
     *
     * @param context
     *            - activity context
     */
    public ProgressView(final Context context) {
        super(context);
        initialize(context, null);
    }

    /**
     * Constructor.
     *
     * @param context
     *            - activity context
     * @param attrs
     *            - attributeset
     */
    public ProgressView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    /**
     * Constructor.
     *
     * @param context
     *            - activity context
     * @param attrs
     *            - attributeset
     * @param defStyle
     *            - style definition
     */
    public ProgressView(final Context context, final AttributeSet attrs, final int defStyle) {
        // This behaves like the two-argument constructor; defStyle is not used.
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(final Context context, final AttributeSet attrs) {

        LayoutInflater layoutInflater;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this makes the inflated views children of this LinearLayout.
        View base = layoutInflater.inflate(R.layout.progress_view, this, true);

        mTitleView = (TextView) base.findViewById(R.id.progress_title);

        if (attrs != null) {
            TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
                    de.raltenia.payment.R.styleable.ProgressView);

            // Index 0 is the first attribute of the ProgressView styleable, so reordering that
            // styleable changes what is read. A missing attribute yields null text.
            String text = styledAttributes.getString(0);
            mTitleView.setText(text);

            // The TypedArray is returned to the pool once the value has been read.
            styledAttributes.recycle();
        }
    }

    /**
     * sets the title for the progress displayed.
     *
     * @param title
     *            - title
     */
    public void setTitle(final String title) {
        // A null title is shown as empty text.
        mTitleView.setText(Strings.nullToEmpty(title));
    }

}
