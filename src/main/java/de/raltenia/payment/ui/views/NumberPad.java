/*
 * A number pad inflated from a layout that turns button taps into numeric codes for one registered
 * listener. Each button's view id is mapped to a value, the digits to 0 through 9 and the
 * double-zero key to 10. onClick looks up the tapped view's id and passes that value on. An
 * optional custom right button is added with a code the caller chooses, and it also reports long
 * presses. Taps are dropped while no listener is registered.
 */
package de.raltenia.payment.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.talnetec.androidphone.R;

import java.util.HashMap;

public class NumberPad extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    /** The mapping between the 12 views and their buttons */
    private final HashMap<Integer, Integer> mViewIdMap = new HashMap<Integer, Integer>();

    private NumberPadListener mPadListener;

    public NumberPad(Context context, AttributeSet attrs) {
        super(context, attrs);
        customizeLayout(context);
    }

    public NumberPad(Context context) {
        super(context);
        customizeLayout(context);
    }

    public void setCustomRightButton(int buttonId, Integer stringResId, Integer imageResId, Integer backgroundResId) {
        // The code is stored before the listeners are attached, so every view reporting here has a
        // map entry; a code equal to another key's value makes the two keys indistinguishable to
        // the listener.
        mViewIdMap.put(R.id.number_pad_button_custom_right, buttonId);
        View button = findViewById(R.id.number_pad_button_custom_right);

        setupCustomButton(button, stringResId, imageResId, backgroundResId);
    }

    private void setupCustomButton(View view, Integer stringResId, Integer imageResId, Integer backgroundResId) {
        view.setVisibility(VISIBLE);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        // backgroundResId is unboxed here, so it must not be null.
        view.setBackgroundResource(backgroundResId);

        // Text wins when both a string and an image are given; with neither, the button shows only
        // its background.
        if (stringResId != null) {
            TextView textView = (TextView) view.findViewById(android.support.design.R.id.text);
            textView.setText(stringResId);
            textView.setVisibility(VISIBLE);
        } else if (imageResId != null) {
            ImageView imageView = (ImageView) view.findViewById(android.support.design.R.id.image);
            imageView.setImageResource(imageResId);
            imageView.setVisibility(VISIBLE);
        }
    }

    private void customizeLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.number_pad, this);

        // In the layout editor the map stays empty and no listeners are attached, so the preview
        // does not react to taps.
        if (!isInEditMode()) {
            mViewIdMap.put(R.id.number_pad_button_one, 1);
            mViewIdMap.put(R.id.number_pad_button_two, 2);
            mViewIdMap.put(R.id.number_pad_button_three, 3);
            mViewIdMap.put(R.id.number_pad_button_four, 4);
            mViewIdMap.put(R.id.number_pad_button_five, 5);
            mViewIdMap.put(R.id.number_pad_button_six, 6);
            mViewIdMap.put(R.id.number_pad_button_seven, 7);
            mViewIdMap.put(R.id.number_pad_button_eight, 8);
            mViewIdMap.put(R.id.number_pad_button_nine, 9);
            mViewIdMap.put(R.id.number_pad_button_zero, 0);
            // 10 stands for the double-zero key and lies outside the single digits, so a listener
            // can tell it apart from them.
            mViewIdMap.put(R.id.number_pad_button_zero_zero, 10);

            for (int viewId : mViewIdMap.keySet()) {
                findViewById(viewId).setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (mPadListener != null) {
            int viewId = view.getId();
            // The Integer from the map is unboxed; only views given this listener in this class
            // arrive here, and each of them has an entry.
            mPadListener.onNumberPadClick(mViewIdMap.get(viewId));
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (mPadListener != null) {
            int viewId = view.getId();
            // Only the custom right button gets a long-click listener, so only it reports long
            // presses.
            mPadListener.onNumberPadLongClick(mViewIdMap.get(viewId));
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }

    public void registerForClickEvents(NumberPadListener padListener) {
        mPadListener = padListener;
    }

    public interface NumberPadListener {
        void onNumberPadClick(int buttonId);
        void onNumberPadLongClick(int buttonId);
    }
}
