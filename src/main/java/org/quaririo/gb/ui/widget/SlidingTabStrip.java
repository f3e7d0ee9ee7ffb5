/*
 * A LinearLayout that holds the tab views as children and draws an indicator bar along its bottom
 * edge under the selected tab. TabPageChangeListener feeds it the pager position and fractional
 * offset through onViewPagerPageChanged. onDraw slides the bar between the selected tab and the
 * next one in proportion to that offset. The colour comes from a TabColorizer when one is set,
 * otherwise from the colour array, cycled by position.
 */
package org.quaririo.gb.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Holds the tabs and draws the selected tab's indicator, following the pager's scroll.
 */
class SlidingTabStrip extends LinearLayout {
    private final Paint indicatorPaint = new Paint();
    private final int indicatorThickness;
    private int[] indicatorColors = {0xFF33B5E5};
    private TabColorizer customTabColorizer;
    private int selectedPosition;
    private float selectionOffset;

    SlidingTabStrip(Context context) {
        super(context);
        // A LinearLayout without a background skips onDraw by default; this turns drawing on so
        // the indicator appears.
        setWillNotDraw(false);
        // Three density-independent pixels, for example 6 px at density 2.0; the cast drops any
        // fraction.
        indicatorThickness = (int) (3 * getResources().getDisplayMetrics().density);
    }

    void setCustomTabColorizer(TabColorizer customTabColorizer) {
        this.customTabColorizer = customTabColorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors) {
        // Clearing the colorizer lets the given colours take effect, since indicatorColor prefers
        // a colorizer. At least one colour is needed, because position % 0 throws.
        customTabColorizer = null;
        indicatorColors = colors;
        invalidate();
    }

    void onViewPagerPageChanged(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    /**
     * Colours repeat by position; with two colours, tab 3 uses index 1.
     */
    private int indicatorColor(int position) {
        return customTabColorizer != null ? customTabColorizer.getIndicatorColor(position)
                : indicatorColors[position % indicatorColors.length];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn while the position has no tab, such as before any tabs are added.
        if (selectedPosition >= getChildCount()) {
            return;
        }
        View selected = getChildAt(selectedPosition);
        float left = selected.getLeft();
        float right = selected.getRight();
        if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
            View next = getChildAt(selectedPosition + 1);
            // Moves each edge toward the next tab. With the current tab at 0..100, the next at
            // 100..300 and offset 0.5, the bar spans 50..200.
            left += selectionOffset * (next.getLeft() - left);
            right += selectionOffset * (next.getRight() - right);
        }
        indicatorPaint.setColor(indicatorColor(selectedPosition));
        canvas.drawRect(left, getHeight() - indicatorThickness, right, getHeight(), indicatorPaint);
    }
}
