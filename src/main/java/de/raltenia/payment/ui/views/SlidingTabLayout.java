/*
 * Builds one TextView per page of a ViewPager's adapter and keeps them in step with the pager.
 * setViewPager registers the page listener on the pager. populateTabStrip builds the tabs and
 * registers a DataSetObserver on the adapter, so adapter changes rebuild the row. While the pager
 * scrolls, the listener passes the page and its fraction to the inner TabStrip, which redraws the
 * underline between two tabs, and it scrolls this view so that tab stays in sight. Attaching the
 * view re-registers the adapter observer and detaching drops it, while the page listener stays on
 * the pager until another pager replaces it.
 */
package de.raltenia.payment.ui.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A horizontally scrolling row of tabs, one per page of a {@link ViewPager}, titled with the
 * adapter's page titles. The selected tab is underlined and follows the pager while it scrolls;
 * tapping a tab selects its page. The tabs are rebuilt when the adapter's data set changes.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Sizes in dp or sp, turned into pixels for the current screen density when used.
     */
    private static final int TITLE_OFFSET_DIP = 24;
    private static final int TAB_PADDING_DIP = 16;
    private static final int TAB_TEXT_SIZE_SP = 14;

    private final TabStrip mTabStrip;
    /**
     * How far, in pixels, a scrolled-to tab sits from the left edge, so part of the tab before it
     * stays visible.
     */
    private final int mTitleOffset;

    private ViewPager mViewPager;
    /**
     * The adapter that mAdapterObserver is registered on. It is kept apart from the pager's
     * adapter so populateTabStrip can tell when the adapter was swapped.
     */
    private PagerAdapter mObservedAdapter;
    /**
     * Both callbacks rebuild every tab, so a changed count or changed titles show up at once.
     */
    private final DataSetObserver mAdapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populateTabStrip();
        }

        @Override
        public void onInvalidated() {
            populateTabStrip();
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Make sure the tab strip fills the whole width when there are only a few tabs.
        setFillViewport(true);
        // Rounded to the nearest pixel by dpToPx, e.g. 24 dp at density 1.5 gives 36.
        mTitleOffset = dpToPx(TITLE_OFFSET_DIP);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Colours of the selected tab's underline, used in turn by tab position.
     */
    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.setSelectedIndicatorColors(colors);
    }

    /**
     * Colours of the dividers between tabs, used in turn by tab position.
     */
    public void setDividerColors(int... colors) {
        mTabStrip.setDividerColors(colors);
    }

    /**
     * Binds the tabs to the pager: one tab per page of its current adapter.
     */
    public void setViewPager(ViewPager viewPager) {
        // Unhooks the previous pager so its page changes no longer move this strip.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mPageListener);
        }
        // Runs even for a null pager, which empties the row and unregisters the adapter observer.
        populateTabStrip();
    }

    private void populateTabStrip() {
        // Every call starts from an empty row, so tabs are never added twice.
        mTabStrip.removeAllViews();
        PagerAdapter adapter = mViewPager != null ? mViewPager.getAdapter() : null;
        // The observer is registered only when the adapter changes, because Android's Observable
        // throws if the same observer is registered twice.
        if (adapter != mObservedAdapter) {
            if (mObservedAdapter != null) {
                mObservedAdapter.unregisterDataSetObserver(mAdapterObserver);
            }
            mObservedAdapter = adapter;
            if (adapter != null) {
                adapter.registerDataSetObserver(mAdapterObserver);
            }
        }
        if (adapter == null) {
            return;
        }

        // One tab per page, in page order, so a tab's child index equals its page index;
        // scrollToTab and TabStrip rely on this.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = createTabView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            // A page with no title gets an empty tab rather than the text "null".
            tabView.setText(title != null ? title : "");
            // A copy fixed per loop pass, so each click listener opens its own page and not the
            // last value of i.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tabView);
        }
        // Moves the underline straight to the current page with no offset, since a rebuild can
        // change the tabs' positions.
        mTabStrip.onViewPagerPageChanged(mViewPager.getCurrentItem(), 0f);
        updateSelectedTab(mViewPager.getCurrentItem());
    }

    private TextView createTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setAllCaps(true);
        textView.setSingleLine(true);
        int padding = dpToPx(TAB_PADDING_DIP);
        textView.setPadding(padding, padding, padding, padding);
        // Tabs are as wide as their titles and as tall as the strip; they take no layout weight,
        // so they do not spread out to fill spare width.
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        return textView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mViewPager != null) {
            // The adapter observer was dropped on detach, so populating here registers it again
            // and picks up any change made while detached.
            populateTabStrip();
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mObservedAdapter != null) {
            mObservedAdapter.unregisterDataSetObserver(mAdapterObserver);
            mObservedAdapter = null;
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        int tabCount = mTabStrip.getChildCount();
        // Guards against a page index with no tab, e.g. while the row is empty or before a rebuild
        // has caught up with the adapter.
        if (tabCount == 0 || tabIndex < 0 || tabIndex >= tabCount) {
            return;
        }
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // positionOffset is in pixels here. For example, a tab at left 300 with 60 px of drag
            // and a 36 px title offset scrolls to 324.
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            // The first tab at rest is not shifted, so it lines up with the left edge.
            if (tabIndex > 0 || positionOffset > 0) {
                // Leave part of the previous tab visible, so it is clear that there is more.
                targetScrollX -= mTitleOffset;
            }
            // HorizontalScrollView keeps the scroll within the content, so negative or too large
            // targets stop at the ends.
            scrollTo(targetScrollX, 0);
        }
    }

    private void updateSelectedTab(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    private int dpToPx(int dp) {
        // Adds 0.5 before truncating to round to the nearest pixel, e.g. 16 dp at density 1.5
        // gives 24.5, then 24.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        // Starts at 0, the value of SCROLL_STATE_IDLE.
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = mTabStrip.getChildCount();
            if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
                return;
            }
            mTabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTitle = mTabStrip.getChildAt(position);
            // Turns the fraction into pixels of the current tab, e.g. 0.5 of a 120 px tab gives
            // 60, so the scroll follows the drag smoothly.
            int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // During a drag or settle, onPageScrolled already moves the underline and scroll, so
            // they are set here only when the pager is idle.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            // Runs in every scroll state, so the selected state always follows the chosen page.
            updateSelectedTab(position);
        }
    };

    /**
     * The row of tab views. It draws the underline below the selected tab (blended towards the
     * next one while the pager scrolls), a thin bottom border and the dividers between tabs.
     */
    private static final class TabStrip extends LinearLayout {

        private static final int INDICATOR_THICKNESS_DIP = 3;
        private static final int BOTTOM_BORDER_THICKNESS_DIP = 1;
        private static final int DIVIDER_THICKNESS_DIP = 1;
        private static final float DIVIDER_HEIGHT = 0.5f;
        private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;
        private static final int DEFAULT_DIVIDER_COLOR = 0x20000000;
        private static final int DEFAULT_BORDER_COLOR = 0x26000000;

        /**
         * Pixel sizes are truncated, not rounded, e.g. 3 dp at density 1.5 gives 4.
         */
        private final int mIndicatorThickness;
        private final int mBottomBorderThickness;
        private final Paint mIndicatorPaint = new Paint();
        private final Paint mBottomBorderPaint = new Paint();
        private final Paint mDividerPaint = new Paint();

        private int[] mIndicatorColors = {DEFAULT_INDICATOR_COLOR};
        private int[] mDividerColors = {DEFAULT_DIVIDER_COLOR};

        /**
         * Written only by onViewPagerPageChanged. The offset ranges from 0 to below 1, and it is
         * the share of the way from this tab to the next.
         */
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw when it has no background, and without this the underline,
            // border and dividers would not be drawn.
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            float density = getResources().getDisplayMetrics().density;
            mIndicatorThickness = (int) (INDICATOR_THICKNESS_DIP * density);
            mBottomBorderThickness = (int) (BOTTOM_BORDER_THICKNESS_DIP * density);
            mBottomBorderPaint.setColor(DEFAULT_BORDER_COLOR);
            mDividerPaint.setStrokeWidth((int) (DIVIDER_THICKNESS_DIP * density));
        }

        void setSelectedIndicatorColors(int... colors) {
            // A null or empty array falls back to the default, so the modulo in onDraw never
            // divides by zero.
            mIndicatorColors = colors != null && colors.length > 0 ? colors : new int[]{DEFAULT_INDICATOR_COLOR};
            invalidate();
        }

        void setDividerColors(int... colors) {
            mDividerColors = colors != null && colors.length > 0 ? colors : new int[]{DEFAULT_DIVIDER_COLOR};
            invalidate();
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            final int height = getHeight();
            final int childCount = getChildCount();
            final int dividerHeightPx = (int) (DIVIDER_HEIGHT * height);

            // The second check covers a stale position after the row was rebuilt with fewer tabs.
            if (childCount > 0 && mSelectedPosition < childCount) {
                View selectedTitle = getChildAt(mSelectedPosition);
                int left = selectedTitle.getLeft();
                int right = selectedTitle.getRight();
                // Colours repeat by position, e.g. with two colours the tabs 0, 1 and 2 get the
                // first, second and first colour.
                int color = mIndicatorColors[mSelectedPosition % mIndicatorColors.length];

                // The last tab has no next tab, so its underline is never blended.
                if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
                    int nextColor = mIndicatorColors[(mSelectedPosition + 1) % mIndicatorColors.length];
                    if (color != nextColor) {
                        color = blendColors(nextColor, color, mSelectionOffset);
                    }
                    View nextTitle = getChildAt(mSelectedPosition + 1);
                    // Linear blend of the edges. For a tab at 0 to 100 and a next tab at 100 to
                    // 180, an offset of 0.25 gives left 25 and right 120.
                    left = (int) (mSelectionOffset * nextTitle.getLeft() + (1f - mSelectionOffset) * left);
                    right = (int) (mSelectionOffset * nextTitle.getRight() + (1f - mSelectionOffset) * right);
                }

                mIndicatorPaint.setColor(color);
                canvas.drawRect(left, height - mIndicatorThickness, right, height, mIndicatorPaint);
            }

            canvas.drawRect(0, height - mBottomBorderThickness, getWidth(), height, mBottomBorderPaint);

            int separatorTop = (height - dividerHeightPx) / 2;
            for (int i = 0; i < childCount - 1; i++) {
                View child = getChildAt(i);
                mDividerPaint.setColor(mDividerColors[i % mDividerColors.length]);
                // A divider sits at the right edge of every tab but the last, centred vertically;
                // a 48 px strip gives a 24 px line from 12 to 36.
                canvas.drawLine(child.getRight(), separatorTop, child.getRight(), separatorTop + dividerHeightPx,
                        mDividerPaint);
            }
        }

        /**
         * ratio weights color1. Red 255 blended with red 0 at 0.25 gives 63.75, which is truncated
         * to 63. Color.rgb makes the result fully opaque.
         */
        private static int blendColors(int color1, int color2, float ratio) {
            final float inverseRation = 1f - ratio;
            float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRation);
            float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRation);
            float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRation);
            return Color.rgb((int) r, (int) g, (int) b);
        }
    }
}
