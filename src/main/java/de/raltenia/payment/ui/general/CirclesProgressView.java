/*
 * Shows a horizontal row of up to four circle images, whose number is set by setCirclesCount.
 */
package de.raltenia.payment.ui.general;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.talnetec.androidphone.R;

public class CirclesProgressView extends LinearLayout {

    public CirclesProgressView(Context context) {
        super(context);
    }

    public CirclesProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setCirclesCount(int count) {
        // Counts outside 0 to 4 are ignored and the current circles remain; 0 clears the row.
        if (count > 4 || count < 0) {
            return;
        }

        removeAllViews();
        for (int i = 0; i < count; i++) {
            addCircle();
        }
    }

    private void addCircle() {
        ImageView imageView = new ImageView(getContext());
        // Half of the half-padding dimension goes on each side, so neighbouring circles sit one
        // half-padding apart.
        int padding = getResources().getDimensionPixelSize(R.dimen.default_element_padding_half) / 2;
        imageView.setPadding(padding, 0, padding, 0);

        imageView.setImageResource(R.drawable.blue_circle);
        addView(imageView);
    }
}
