/*
 * Shows a dialog with one or two text fields that are filled only through a NumberPadWidget, and
 * reports the entered strings when OK is pressed. newInstance stores the type and title in the
 * fragment arguments, and setFirstHint/setSecondHint add hints to the same bundle, so those
 * setters must run before onCreateDialog reads it. setupView wraps each used field in a
 * ClearableTextView. A wrapper registers itself as the pad's listener when it requests focus,
 * which is how digits reach its field. The OK handler collects text from the wrappers, passes it
 * to InputCompleteListener and then dismisses.
 */
package de.raltenia.payment.ui.general;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import de.raltenia.payment.ui.views.NumberPadWidget;
import de.talnetec.androidphone.R;

/**
 * Dialog which displays a NumberPadWidget. <p/> Use the static factory methods to get new instances of this class.
 *
 */
public class NumberPadDialog extends DialogFragment {
    public static final String TAG = NumberPadDialog.class.getSimpleName();

    private ClearableTextView mFirstInput;
    private ClearableTextView mSecondInput;
    private InputCompleteListener mInputCompleteListener;

    /**
     * Type of dialog. Can be either single or double input.
     *
     */
    public enum Type {
        /**
         * Constants travel as ordinals (see newInstance), so reordering or inserting values
         * changes which type an existing arguments bundle decodes to.
         */
        DOUBLE_INPUT_PASSWORD, SINGE_INPUT_PASSWORD, SINGLE_INPUT
    }

    /**
     * Static Factory method to get a new instance of this Dialog.
     *
     * @param type
     *         Type of dialog. Determines the dialog function.
     * @param title
     *         Title of the dialog.
     * @return NumberPadDialog instance.
     */
    public static NumberPadDialog newInstance(Type type, final String title) {
        Bundle args = new Bundle();
        // The ordinal is mapped back with Type.values()[...] in setupView; for example,
        // SINGLE_INPUT stores 2.
        args.putInt("type", type.ordinal());
        args.putString("title", title);
        NumberPadDialog dialog = new NumberPadDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        View view = getActivity().getLayoutInflater().inflate(R.layout.number_pad_dialog, null);
        // A hint key that was never set yields null, which leaves that field without a hint.
        setupView(view, arguments.getString("first_hint"), arguments.getString("second_hint"), arguments.getInt("type"));
        String title = arguments.getString("title");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ThemeAlertDialog);
        builder.setTitle(title);
        builder.setView(view);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Without a listener, OK only dismisses. mSecondInput is assigned only for
                // DOUBLE_INPUT_PASSWORD, so secondValue is null for the other two types.
                if (mInputCompleteListener != null) {
                    String stringFirst = null;
                    String stringSecond = null;
                    if (mFirstInput != null) {
                        stringFirst = mFirstInput.getText();
                    }
                    if (mSecondInput != null) {
                        stringSecond = mSecondInput.getText();
                    }
                    mInputCompleteListener.onInputCompleted(NumberPadDialog.this, stringFirst, stringSecond);
                }
                NumberPadDialog.this.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                NumberPadDialog.this.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        // Keeps the system keyboard hidden, since digits are entered through the NumberPadWidget
        // rather than typed.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return dialog;
    }

    private void setupView(final View v, final String firstHint, final String secondHint, final int dialogType) {
        NumberPadWidget numberPad = (NumberPadWidget) v.findViewById(R.id.numberpad);
        TextView firstInput = (TextView) v.findViewById(R.id.first_input_field);
        TextView secondInput = (TextView) v.findViewById(R.id.second_input_field);
        // Both fields get numeric input and password masking by default; SINGLE_INPUT removes the
        // masking from the first field below.
        firstInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        firstInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        secondInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        secondInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        firstInput.setHint(firstHint);
        // If "type" is missing, getInt returns 0, which decodes to DOUBLE_INPUT_PASSWORD.
        Type type = Type.values()[dialogType];
        // Only this type makes the second field visible and wraps it; for the other types it gets
        // no wrapper and no hint here.
        if (type == Type.DOUBLE_INPUT_PASSWORD) {
            secondInput.setVisibility(View.VISIBLE);
            secondInput.setHint(secondHint);
            mSecondInput = new ClearableTextView(secondInput, numberPad, R.drawable.edittext_cancel);
        } else if (type == Type.SINGLE_INPUT) {
            firstInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Removing the transformation shows SINGLE_INPUT digits in clear text, while
            // SINGE_INPUT_PASSWORD keeps the masking set above.
            firstInput.setTransformationMethod(null);
        }
        // Created after the second wrapper, so its requestFocus runs last and the number pad is
        // bound to the first field when the dialog opens.
        mFirstInput = new ClearableTextView(firstInput, numberPad, R.drawable.edittext_cancel);
        mFirstInput.requestFocus();
    }

    /**
     * Listener for input complete
     */
    public static interface InputCompleteListener {
        /**
         * Called when user pressed positive button.
         *
         * @param dialog
         *         NumberPadDialog instance.
         * @param firstValue
         *         Value of the first input field.
         * @param secondValue
         *         Value of the second input field. Will be null, if dialog type is single.
         */
        void onInputCompleted(NumberPadDialog dialog, final String firstValue, final String secondValue);
    }

    /**
     * Listener for getting input values.
     *
     * @param listener
     */
    public void setInputCompleteListener(InputCompleteListener listener) {
        // May be null, in which case the OK handler skips the callback.
        mInputCompleteListener = listener;
    }

    /**
     * Sets the hint of the first input field.
     *
     * @param hint
     *         hint Text.
     */
    public void setFirstHint(final String hint) {
        // Creates and attaches an arguments bundle when none exists, so the hint can be stored
        // even on an instance not made by newInstance.
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
            setArguments(arguments);
        }
        arguments.putString("first_hint", hint);
    }

    /**
     * Sets the hint for the second input field. Only applicable if dialog type is double input.
     *
     * @param hint
     *         hint text.
     */
    public void setSecondHint(final String hint) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
            setArguments(arguments);
        }
        arguments.putString("second_hint", hint);
    }

    /**
     * Wraps a TextView that gets a clear icon at its right edge and receives digits from the
     * shared NumberPadWidget after it has registered itself as the pad's listener.
     */
    private static class ClearableTextView implements NumberPadWidget.NumberPadListener {

        private TextView mTextView;
        private NumberPadWidget mNumberPad;
        private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                    int viewWidth = view.getWidth();
                    // The clear icon is treated as a square as wide as the view is tall, occupying
                    // the right end of the view.
                    int imageWidth = view.getHeight();
                    float eventX = motionEvent.getX();
                    // Example: a width of 600 and a height of 80 give a zone of x > 520, so a
                    // release at x 550 clears the text and one at 300 does not.
                    if (eventX > viewWidth - imageWidth) {
                        clearText();
                    }
                    // Tapping an unfocused field also moves the number pad to it, so the next
                    // digits land there.
                    if (!mTextView.isFocused()) {
                        requestFocus();
                    }
                }
                // Consuming every touch stops the TextView's own touch handling, so taps only
                // clear or refocus as coded above.
                return true;
            }
        };

        private ClearableTextView(final TextView editText, final NumberPadWidget numberPad,
                final int clearIconResId) {
            mTextView = editText;
            mNumberPad = numberPad;
            final Drawable x = editText.getResources().getDrawable(clearIconResId);
            // The right-hand compound slot is where the touch listener's right-edge hit test
            // expects the icon.
            mTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, x, null);
            mTextView.setOnTouchListener(mTouchListener);
        }

        public void clearText() {
            mTextView.setText("");
        }

        public String getText() {
            return mTextView.getText().toString();
        }

        @Override
        public void onKeyPressed(final int value) {
            CharSequence oldText = mTextView.getText();
            // Appends the digit as text; for example, "12" with value 3 becomes "123".
            mTextView.setText(oldText + Integer.toString(value));
        }

        public void requestFocus() {
            mTextView.setEnabled(true);
            mTextView.setFocusable(true);
            mTextView.requestFocus();
            // Hands the number pad this wrapper as its listener, which is how digits reach
            // onKeyPressed.
            mNumberPad.setNumberPadListener(this);
        }
    }
}
