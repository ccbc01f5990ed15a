/*
 * Shows a frameless number pad dialog that edits the text of an optional TextView. When an anchor
 * view is set, the dialog places itself to the anchor's left with an arrow aimed at the anchor's
 * middle. The setters must run before the fragment creates its view: onCreateView reads the anchor
 * once, and the pad handlers read the text view and listener on every press. Each digit or delete
 * rewrites the text and reports it through onInputUpdated. The OK button, the cancel button and a
 * dialog cancel report the current text through onInputCompleted. Positioning waits for the first
 * pre-draw pass, when the pad body and arrow have been measured.
 */
package de.raltenia.payment.ui.general;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import de.raltenia.payment.ui.views.NumberPadWidget;
import de.talnetec.androidphone.R;

import java.text.DecimalFormatSymbols;

public class AnchoredNumberPadDialog extends DialogFragment {

    /**
     * Absent means key presses change nothing and onInputCompleted receives null.
     */
    private Optional<TextView> mInputTextView = Optional.absent();

    /**
     * Read only in onCreateView; when null the arrow is hidden and no repositioning takes place.
     */
    private View mAnchorView;

    private DialogInterface.OnCancelListener mOnCancelListener;

    private DialogInterface.OnDismissListener mOnDismissListener;

    /**
     * The key and delete handlers call this without a null check, so it has to be set whenever an
     * input text view is present.
     */
    private ValueInputListener mValueInputListener;

    private View mArrowPointer;

    private View mNumberPadView;

    /**
     * True until the first digit after the view is built; that press replaces the existing text
     * instead of appending to it.
     */
    private boolean mIsFisrtTimeKeyPress;

    public static AnchoredNumberPadDialog newInstance() {
        AnchoredNumberPadDialog dialog = new AnchoredNumberPadDialog();
        return dialog;
    }


    /**
     * Gives the arrow's offset below the pad's top, so that windowY plus this value centres the
     * arrow on the anchor; windowY already has the status bar subtracted. Example: anchorY 500,
     * windowY 390, status bar 50, anchor 60 high, arrow 20 high gives 500 - 390 - 50 + 20 = 80,
     * and 390 + 80 = 470 = 500 - 50 + 20. When windowY is not below anchorY the offset stays 0.
     */
    private int getArrowY(View anchorView, int anchorY, int windowY, int statusBarHeight, int arrowHeight) {
        int arrowY = 0;
        if (windowY < anchorY) {
            int anchorHeight = anchorView.getHeight();

            // the arrow should always point to the middle of the anchor view
            arrowY = anchorY - windowY - statusBarHeight + (anchorHeight - arrowHeight) / 2;
        }
        return arrowY;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the dialog is built, because onCreateDialog passes getTheme(), which
        // returns the theme set here.
        setStyle(STYLE_NO_FRAME, R.style.number_pad_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.number_pad_anchor_dialog,
                container, false);

        // When shown as a dialog, DialogFragment builds the dialog before this view, so
        // getDialog() is available here; the title request only works before the dialog's content
        // is set.
        final Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // do not show the keyboard autmatically
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        NumberPadWidget numberPad = (NumberPadWidget) rootView.findViewById(R.id.numberpad);
        setupNumberPad(numberPad);

        mArrowPointer = rootView.findViewById(R.id.pointer_arrow);
        mNumberPadView = rootView.findViewById(R.id.popup_body);

        final View okButton = rootView.findViewById(R.id.ok_button);
        final View cancelButton = rootView.findViewById(R.id.cancel_button);

        setupButtonListeners(okButton, cancelButton);

        final View anchorView = mAnchorView;
        if (anchorView != null) {
            // only position the dialog once we drew it once (ie. once the sizes of the children have
            // already been measured).
            rootView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public boolean onPreDraw() {
                            // Runs once: the listener removes itself, and returning false cancels
                            // this drawing pass so the pad is not drawn before its margins are
                            // set.
                            positionDialogAtAnchor(dialog, anchorView);
                            rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                            return false;
                        }
                    }
            );
        } else {
            // do not show the arrow if there is no anchor view
            mArrowPointer.setVisibility(View.GONE);
        }

        setOutsideClickListener(rootView);

        return rootView;
    }

    private void setOutsideClickListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any click that reaches the root view closes the dialog; dismiss() is only called
                // while a dialog exists.
                if (getDialog() != null) {
                    dismiss();
                }
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel, such as a back press, reports the current text as completed before the cancel
        // listener is told.
        updateOnInputCompleted();
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    private void positionDialogAtAnchor(Dialog dialog, View anchorView) {
        Preconditions.checkNotNull(dialog);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.START | Gravity.TOP);

        Window activityWindow = getActivity().getWindow();
        int windowHeight = activityWindow.getDecorView().getHeight();

        int dialogWidth = mNumberPadView.getWidth();
        int dialogHeight = mNumberPadView.getHeight();

        int[] anchorPosition = {0, 0};

        anchorView.getLocationOnScreen(anchorPosition);

        // sadly the width of the arrow is not considered in the pop-up width...
        int paddingRight = (int) getResources().getDimension(
                R.dimen.default_element_padding);

        // Puts the pad's right edge one padding left of the anchor's left edge; e.g. anchor x 700,
        // pad 400 wide, padding 16 gives 284.
        int x = anchorPosition[0] - dialogWidth - paddingRight;

        Rect rectangle = new Rect();
        activityWindow.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // The top of the visible display frame is used as the status bar height.
        int statusBarHeight = rectangle.top;

        // Starts one anchor height above the anchor's top, capped so the pad's bottom stays within
        // the decor view height. E.g. with a window 1200 high, a pad 400 high and a status bar of
        // 50: an anchor at 500 that is 60 high gives min(440, 800) - 50 = 390, and an anchor at
        // 1000 gives min(940, 800) - 50 = 750.
        int y = Math.min(anchorPosition[1] - anchorView.getHeight(), windowHeight - dialogHeight);
        y -= statusBarHeight;

        int arrowY = getArrowY(anchorView, anchorPosition[1], y, statusBarHeight, mArrowPointer.getHeight());

        // move up the arrow, so that it points to the middle of the container (!)
        ViewGroup.MarginLayoutParams arrowLayoutParams =
                (ViewGroup.MarginLayoutParams) mArrowPointer.getLayoutParams();
        arrowLayoutParams.topMargin = y + arrowY;


        ViewGroup.MarginLayoutParams numberPadLayoutParams = (ViewGroup.MarginLayoutParams)
                dialogWindow.findViewById(R.id.popup_body).getLayoutParams();
        // The left margin removes the arrow width as well as the padding already taken off for x.
        numberPadLayoutParams.leftMargin = x - mArrowPointer.getWidth();
        numberPadLayoutParams.topMargin = y;

    }

    public void setInputTextView(Optional<TextView> textView) {
        mInputTextView = textView;
    }

    /**
     * Must be set before the view is created; later calls do not affect placement.
     */
    public void setAnchorView(View view) {
        mAnchorView = view;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    private void setupButtonListeners(View okButton, View cancelButton) {
        // Both buttons report the current text as completed; neither dismisses the dialog here.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateOnInputCompleted();
            }
        });

        // The layout may lack a cancel button.
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateOnInputCompleted();
                }
            });
        }
    }

    private void updateOnInputCompleted() {
        // Stays null when no text view is present.
        String firstValue = null;
        if (mInputTextView.isPresent()) {
            firstValue = mInputTextView.get().getText().toString();
        }

        if (mValueInputListener != null) {
            mValueInputListener.onInputCompleted(this, firstValue);
        }
    }

    private void setupNumberPad(NumberPadWidget numberPad) {

        // The extra key is labelled with the default locale's decimal separator, then made
        // invisible (it still takes its space), and its click handler does nothing.
        String decimalSeparationSymbol =
                String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator());

        numberPad.setExtraButtonLabel(decimalSeparationSymbol);

        // hack for disabling the extra button
        numberPad.setExtraKeyVisibility(View.INVISIBLE);

        // Reset on each view creation, so a recreated pad again replaces the text on its first
        // press.
        mIsFisrtTimeKeyPress = true;

        numberPad.setNumberPadListener(new NumberPadWidget.NumberPadListener() {
            @Override
            public void onKeyPressed(int value) {
                // Examples: text "5" and a first press of 3 gives "3"; then 7 gives "37"; a
                // further 1 leaves "37". A lone "0" is replaced, so "0" then 4 gives "4". The text
                // is set and reported even when it is unchanged.
                if (mInputTextView.isPresent()) {
                    String text = mInputTextView.get().getText().toString();

                    // we update the text only if there are less than two characters
                    if (mIsFisrtTimeKeyPress) {
                        mIsFisrtTimeKeyPress = false;
                        text = Integer.toString(value);
                    } else if (text.length() < 2) {
                        if (text.equals("0")) {
                            text = "";
                        }

                        text = text.concat(Integer.toString(value));
                    }

                    mInputTextView.get().setText(text);

                    mValueInputListener.onInputUpdated(AnchoredNumberPadDialog.this, text);

                }
            }
        });

        numberPad.setDeleteClickListener(new NumberPadWidget.DeleteClickListener() {
            @Override
            public void onDeleteClicked() {
                if (mInputTextView.isPresent()) {
                    CharSequence text = mInputTextView.get().getText();

                    // Deleting never empties the text, because one character becomes "0": "37"
                    // goes to "3", then to "0". An already empty text is left alone and nothing is
                    // reported.
                    if (text.length() == 1) {
                        mInputTextView.get().setText("0");
                        mValueInputListener.onInputUpdated(
                                AnchoredNumberPadDialog.this, "0");
                    } else if (text.length() > 1) {
                        text = text.subSequence(0, text.length() - 1);
                        mInputTextView.get().setText(text);

                        mValueInputListener.onInputUpdated(
                                AnchoredNumberPadDialog.this, text.toString());
                    }
                }

            }
        });

        numberPad.setExtraKeyClickListener(new NumberPadWidget.ExtraKeyClickListener() {
            @Override
            public void onExtraClicked() {
            }
        });
    }

    public void setValueInputListener(ValueInputListener valueInputListener) {
        mValueInputListener = valueInputListener;
    }

    /**
     * onInputUpdated gets the text after each key or delete. onInputCompleted gets the text on OK,
     * on the cancel button or on a dialog cancel, or null when there is no text view.
     */
    public interface ValueInputListener {
        void onInputCompleted(AnchoredNumberPadDialog dialog, String value);

        void onInputUpdated(AnchoredNumberPadDialog dialog, String value);
    }
}
