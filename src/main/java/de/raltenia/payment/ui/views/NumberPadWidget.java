/*
 * Builds a vertical numeric keypad by inflating a fixed layout into itself and routing key clicks
 * to three optional callback interfaces. Styled attributes are read once at construction. They set
 * the delete key's background, whether the delete key and the extra key get wired up, and the
 * extra key's first label. Digit buttons report a value parsed from each button's tag, while the
 * delete and extra keys report plain clicks. Listeners can be set or replaced at any time, and
 * while a listener is null its clicks are ignored.
 */
package de.raltenia.payment.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.raltenia.payment.R;

public class NumberPadWidget extends LinearLayout {

    /**
     * Label for the extra key, taken from the styled attribute at construction and later from
     * setExtraButtonLabel.
     */
    private String mExtraButtonLabel;
    private DeleteClickListener mDeleteClickListener;
    private ExtraKeyClickListener mExtraKeyClickListener;
    private NumberPadListener mNumberPadListener;
    /**
     * Assigned only when the custom-button attribute is true and stays null otherwise, which is
     * why setExtraButtonLabel checks it.
     */
    private TextView mExtraView;

    public NumberPadWidget(Context context) {
        super(context);
        init(context, null);
    }

    public NumberPadWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NumberPadWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Attributes must be read before inflating because initButtons needs them. Without an
     * AttributeSet the defaults apply: the default button background, no delete key setup and no
     * extra key.
     */
    private void init(Context context, AttributeSet attributeSet) {
        TypedArray ta = null;
        int buttonBg = de.talnetec.androidphone.R.drawable.num_pad_button_bg;
        boolean deleteButton = false;
        boolean customBtn = false;
        try {
            if (attributeSet != null) {
                // Values are read by position in the NumberPadWidget styleable array: 0 is the
                // background resource, 1 the delete flag, 2 the custom-button flag and 3 the
                // label.
                ta = context.getTheme()
                        .obtainStyledAttributes(attributeSet, R.styleable.NumberPadWidget, 0, 0);
                buttonBg = ta.getResourceId(0,
                        buttonBg);
                deleteButton = ta.getBoolean(1, false);
                customBtn = ta.getBoolean(2, false);
                mExtraButtonLabel = ta.getString(3);
            }
        } finally {
            // Recycling in finally releases the TypedArray even if reading an attribute throws.
            if (ta != null) {
                ta.recycle();
            }
        }

        setOrientation(LinearLayout.VERTICAL);
        // With this widget as root the layout is attached directly under this LinearLayout, so the
        // ids below are found among its children.
        View inflatedView =
                View.inflate(context, de.talnetec.androidphone.R.layout.view_number_pad, this);
        initButtons(inflatedView, customBtn, deleteButton, context, buttonBg);

    }

    private void initButtons(View v, boolean customBtn, boolean deleteBtn, Context context,
            int buttonBg) {
        // Each digit button gets its own listener instance. Every instance reads the shared
        // mNumberPadListener at click time, so a listener set after construction still receives
        // presses.
        v.findViewById(de.talnetec.androidphone.R.id.button0).setOnClickListener(new NumberPadClickListener());
        v.findViewById(de.talnetec.androidphone.R.id.button1).setOnClickListener(new NumberPadClickListener());
        v.findViewById(de.talnetec.androidphone.R.id.button2).setOnClickListener(new NumberPadClickListener());
        v.findViewById(de.talnetec.androidphone.R.id.button3).setOnClickListener(new NumberPadClickListener());
        v.findViewById(de.talnetec.androidphone.R.id.button4).setOnClickListener(new NumberPadClickListener());
        v.findViewById(de.talnetec.androidphone.R.id.button5).setOnClickListener(new NumberPadClickListener());
        v.findViewById(de.talnetec.androidphone.R.id.button6).setOnClickListener(new NumberPadClickListener());
        v.findViewById(de.talnetec.androidphone.R.id.button7).setOnClickListener(new NumberPadClickListener());
        v.findViewById(de.talnetec.androidphone.R.id.button8).setOnClickListener(new NumberPadClickListener());
        v.findViewById(de.talnetec.androidphone.R.id.button9).setOnClickListener(new NumberPadClickListener());

        if (customBtn) {
            mExtraView = (TextView) v.findViewById(de.talnetec.androidphone.R.id.button_custom1);
            mExtraView.setOnClickListener(new ExtraButtonClickListener());
            // The attribute label is applied here; setExtraButtonLabel updates the displayed
            // text after construction.
            if (null != mExtraButtonLabel) {
                mExtraView.setText(mExtraButtonLabel);
            }
            // This replaces the ExtraButtonClickListener assigned above; both forward to
            // mExtraKeyClickListener in the same way.
            mExtraView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != mExtraKeyClickListener) {
                        mExtraKeyClickListener.onExtraClicked();
                    }
                }
            });
        }

        // Icon, centering, background and click handling of the delete key are set only when the
        // attribute asks for it; otherwise the view keeps whatever the layout defines.
        if (deleteBtn) {
            ImageView deleteButton;
            deleteButton = (ImageView) v.findViewById(de.talnetec.androidphone.R.id.delete_button);
            deleteButton.setImageResource(de.talnetec.androidphone.R.drawable.ic_numberpad_delete);
            deleteButton.setScaleType(ImageView.ScaleType.CENTER);
            deleteButton.setOnClickListener(new DeleteButtonClickListener());
            deleteButton.setBackgroundResource(buttonBg);
            deleteButton.setClickable(true);
        }
    }

    public void setDeleteClickListener(DeleteClickListener deleteClickListener) {
        mDeleteClickListener = deleteClickListener;
    }

    public void setExtraKeyClickListener(ExtraKeyClickListener extraKeyClickListener) {
        mExtraKeyClickListener = extraKeyClickListener;
    }

    /**
     * Relies on mExtraView, which exists only when the widget was built with the custom-button
     * attribute enabled.
     */
    public void setExtraKeyVisibility(int visibility) {
        mExtraView.setVisibility(visibility);
    }

    public void setNumberPadListener(NumberPadListener numberPadListener) {
        mNumberPadListener = numberPadListener;
    }

    /**
     * The label is stored even when there is no extra key view; in that case nothing is displayed.
     */
    public void setExtraButtonLabel(String extraButtonLabel) {
        mExtraButtonLabel = extraButtonLabel;
        if (null != mExtraView) {
            mExtraView.setText(mExtraButtonLabel);
        }
    }

    private class DeleteButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            if (null != mDeleteClickListener) {
                mDeleteClickListener.onDeleteClicked();
            }
        }
    }

    private class ExtraButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            if (null != mExtraKeyClickListener) {
                mExtraKeyClickListener.onExtraClicked();
            }
        }
    }

    private class NumberPadClickListener implements OnClickListener {

        @Override
        public void onClick(View button) {
            if (null != mNumberPadListener) {
                // The tag must hold a decimal string, e.g. the tag "7" yields 7, which is unboxed
                // into the int parameter of onKeyPressed.
                Integer viewValue = Integer.valueOf((String) button.getTag());
                mNumberPadListener.onKeyPressed(viewValue);
            }
        }
    }

    public interface DeleteClickListener {
        void onDeleteClicked();
    }

    public interface ExtraKeyClickListener {
        void onExtraClicked();
    }

    public interface NumberPadListener {
        void onKeyPressed(int value);
    }
}
