/*
 * Finds the clicked view's index among the strip's children by identity and moves the layout's
 * ViewPager to that page; a view not in the strip changes nothing.
 */
package org.quaririo.gb.ui.widget;

import android.view.View;

/**
 * A tapped tab selects its page.
 */
class TabClickListener implements View.OnClickListener {
    private final SlidingTabLayout layout;

    TabClickListener(SlidingTabLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < layout.tabStrip.getChildCount(); i++) {
            if (v == layout.tabStrip.getChildAt(i)) {
                layout.viewPager.setCurrentItem(i);
                return;
            }
        }
    }
}
