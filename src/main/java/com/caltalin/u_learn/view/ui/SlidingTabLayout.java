/*
 * Builds a row of tab labels from a ViewPager's page titles and keeps it in step with paging.
 * setViewPager clears old tabs, attaches a PageListener and fills the inner TabStrip with one
 * clickable TextView per page; clicking a tab switches the pager page. As the pager scrolls, the
 * listener passes position and offset both to the strip, which redraws an underline that slides
 * and blends colour between the current tab and the next, and to scrollToTab, which scrolls the
 * row after the current tab.
 */
package com.caltalin.u_learn.view.ui;

import android.content.Context;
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

// The tab strip of a ViewPager: one TextView per page title, the selected one underlined
public class SlidingTabLayout extends HorizontalScrollView {
    private static final int TAB_PADDING_DIPS = 16;
    private static final int TEXT_SIZE_SP = 12;
    private static final int INDICATOR_THICKNESS_DIPS = 3;

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private boolean distributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least this view's width, which distributeEvenly needs to split
        // the full width among tabs.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Only read while tabs are built, so it must be set before setViewPager to take effect.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Colours repeat by tab index: with two colours, tab 2 uses the first one again.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.indicatorColors = colors;
        tabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // Passing null leaves an empty strip with no pager attached.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            // Each call adds one more listener to the given pager.
            viewPager.addOnPageChangeListener(new PageListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        // A pager without an adapter gets no tabs.
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = createTabView(getContext());
            tabView.setText(adapter.getPageTitle(i));
            if (distributeEvenly) {
                // Width 0 with weight 1 gives each tab an equal share, so three tabs in a 360 px
                // strip get 120 px each.
                tabStrip.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            } else {
                tabStrip.addView(tabView);
            }
            // Copied into a final local for the anonymous listener, so each tab keeps its own page
            // index.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
        }
        // Puts the underline under the page already showing before any scroll event arrives.
        tabStrip.onPageScrolled(viewPager.getCurrentItem(), 0f);
    }

    private TextView createTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setAllCaps(true);
        textView.setTextColor(Color.WHITE); // the strip sits on the primary colour
        // Converts dips to pixels: 16 dp at density 2 gives 32 px on every side.
        int padding = (int) (TAB_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private void scrollToTab(int tabIndex, float positionOffset) {
        View selectedChild = tabStrip.getChildAt(tabIndex);
        // An index with no tab, such as a page from before the tabs were built, is ignored.
        if (selectedChild == null) return;
        // positionOffset is the fraction scrolled toward the next page: a tab at left 200 and
        // width 100 with offset 0.5 scrolls to 250.
        int targetScrollX = selectedChild.getLeft() + (int) (positionOffset * selectedChild.getWidth());
        scrollTo(targetScrollX, 0);
    }

    private class PageListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabStrip.onPageScrolled(position, positionOffset);
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // Resets the offset to 0, so the underline snaps under the chosen tab, for example
            // after a tab click.
            tabStrip.onPageScrolled(position, 0f);
            scrollToTab(position, 0f);
        }
    }

    private static class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        private final int indicatorThickness;
        private int[] indicatorColors = {Color.WHITE};
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw by default; turning that off is what lets the underline
            // be drawn.
            setWillNotDraw(false);
            indicatorThickness = (int) (INDICATOR_THICKNESS_DIPS * getResources().getDisplayMetrics().density);
        }

        void onPageScrolled(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        private int colorAt(int position) {
            return indicatorColors[position % indicatorColors.length];
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // No tabs, or a position past the current tab count, draws nothing.
            if (getChildCount() == 0 || selectedPosition >= getChildCount()) return;
            View selected = getChildAt(selectedPosition);
            float left = selected.getLeft();
            float right = selected.getRight();
            int color = colorAt(selectedPosition);
            // The last tab has no next one, so the underline stays under it even with an offset.
            if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
                View next = getChildAt(selectedPosition + 1);
                // Linear blend of the two tabs' edges: current left 0, next left 100 and offset
                // 0.25 give left 25.
                left = selectionOffset * next.getLeft() + (1f - selectionOffset) * left;
                right = selectionOffset * next.getRight() + (1f - selectionOffset) * right;
                // The ratio weights the next tab's colour, so at offset 0.25 it counts 25% and the
                // current colour 75%.
                color = blendColors(colorAt(selectedPosition + 1), color, selectionOffset);
            }
            indicatorPaint.setColor(color);
            // Drawn along the bottom edge, indicatorThickness pixels tall.
            canvas.drawRect(left, getHeight() - indicatorThickness, right, getHeight(), indicatorPaint);
        }

        private static int blendColors(int color1, int color2, float ratio) {
            float inverse = 1f - ratio;
            float r = Color.red(color1) * ratio + Color.red(color2) * inverse;
            float g = Color.green(color1) * ratio + Color.green(color2) * inverse;
            float b = Color.blue(color1) * ratio + Color.blue(color2) * inverse;
            // Channels are truncated, not rounded, and Color.rgb makes the result fully opaque
            // whatever the inputs' alpha.
            return Color.rgb((int) r, (int) g, (int) b);
        }
    }
}
