/*
 * Shows category titles as a list of buttons and highlights the one at the index given at
 * construction with the focused background and bold text. getView stores each row's position as
 * the view's tag, and the shared onClick reads that tag back to report the tapped index to the
 * registered listener.
 */
package de.raltenia.payment.logic.shelf.extended.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import de.talnetec.androidphone.R;

import java.util.ArrayList;

public class ProductCategoryTitleAdapter extends ArrayAdapter<String>
        implements View.OnClickListener {

    private OnCategoryClickListener listener;
    private Context mContext;
    private int mSelectedIndex;
    private LayoutInflater layoutInflater;

    public ProductCategoryTitleAdapter(Context context, ArrayList<String> titles, int selectedIndex) {
        super(context, R.layout.product_category_popup_item, titles);
        mContext = context;
        mSelectedIndex = selectedIndex;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (view == null) {
            // The inflated layout's root must be a Button, because the view is cast to one below;
            // recycled views skip inflation.
            view = layoutInflater.inflate(R.layout.product_category_popup_item,
                    parent, false);
        }
        // The tag is set again on every bind, so a recycled button reports its current position
        // and not the one it was first created for.
        view.setTag(position);
        String title = getItem(position);
        Button button = (Button) view;
        button.setOnClickListener(this);
        button.setText(title);
        if (mSelectedIndex == position) {
            view.setBackgroundResource(R.drawable.basket_quantity_background_focused);
            button.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            view.setBackgroundResource(R.drawable.basket_quantity_background_normal);
            button.setTypeface(Typeface.DEFAULT);
        }
        return view;
    }


    @Override
    public void onClick(View v) {
        // Taps made before a listener is set are dropped.
        if (listener != null) {
            listener.onCategoryClick((Integer) v.getTag());
        }
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(int index);
    }
}
