/*
 * Keeps SlidingTabLayout's tab strip and scroll position in step with its ViewPager, and forwards
 * every callback to the optional listener set on the layout. While the pager is dragging or
 * settling, onPageScrolled moves the indicator continuously. onPageSelected moves it only when the
 * pager is idle, as in a jump with no scroll callbacks.
 */
package org.quaririo.gb.ui.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Moves the indicator and scrolls the tabs with the pager, marks the selected tab, and passes
 * each call on to the listener given to SlidingTabLayout.setOnPageChangeListener.
 */
class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    private final SlidingTabLayout layout;
    /**
     * The last state from onPageScrollStateChanged; starts at 0, which is SCROLL_STATE_IDLE.
     */
    private int scrollState;

    TabPageChangeListener(SlidingTabLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        SlidingTabStrip tabStrip = layout.tabStrip;
        // Ignores positions that have no tab, for example when the pager has more pages than tabs.
        if (position < 0 || position >= tabStrip.getChildCount()) {
            return;
        }
        tabStrip.onViewPagerPageChanged(position, positionOffset);
        View selectedTitle = tabStrip.getChildAt(position);
        // Scrolls by the same fraction of the current tab's width; offset 0.25 on a 200 px tab
        // scrolls 50 px further.
        layout.scrollToTab(position, (int) (positionOffset * selectedTitle.getWidth()));
        if (layout.pageChangeListener != null) {
            layout.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        SlidingTabStrip tabStrip = layout.tabStrip;
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            tabStrip.onViewPagerPageChanged(position, 0f);
            layout.scrollToTab(position, 0);
        }
        // Marks exactly one tab as selected, so only that tab shows selected-state styling.
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(position == i);
        }
        if (layout.pageChangeListener != null) {
            layout.pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (layout.pageChangeListener != null) {
            layout.pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
