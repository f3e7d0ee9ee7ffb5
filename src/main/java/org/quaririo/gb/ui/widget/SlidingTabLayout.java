/*
 * Horizontally scrolling row of tabs, one per page of a ViewPager, held in a SlidingTabStrip
 * child. setViewPager clears the strip, installs a TabPageChangeListener on the pager and builds
 * the tabs from the adapter's page titles. Because tabs are built only then, setTabViewIds,
 * setDistributeEvenly and the content descriptions must be set before that call. scrollToTab moves
 * the scroll position to a tab, and onAttachedToWindow uses it for the current page. Indicator
 * colors and colorizers are passed straight to the strip.
 */
package org.quaririo.gb.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Content descriptions keyed by tab index. populateTabs applies them only to indexes that have
     * an entry.
     */
    private SparseArray<String> tabContentDescriptions = new SparseArray<String>();

    private static final int TITLE_OFFSET_DIPS = 24;

    private int tabTextViewId;

    /**
     * TITLE_OFFSET_DIPS converted to pixels; at density 2.0 this is 48 px.
     */
    private int titleOffset;

    /**
     * Zero means no custom layout, so every tab uses createDefaultTabView.
     */
    private int tabViewLayoutId;

    ViewPager viewPager;
    /**
     * Kept here because setViewPager replaces the pager's own page change listener with a
     * TabPageChangeListener.
     */
    ViewPager.OnPageChangeListener pageChangeListener;

    final SlidingTabStrip tabStrip;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        titleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);

        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Inflates the custom layout against tabStrip without attaching it, so the tab gets layout
     * params from the strip. Each tab must either contain a view with tabTextViewId or be a
     * TextView itself, because setText is called on it unconditionally.
     */
    private void populateTabs() {
        final PagerAdapter adapter = viewPager
                .getAdapter();
        final TabClickListener tabClickListener = new TabClickListener(this);

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView textView = null;

            if (tabViewLayoutId != 0) {

                tabView = LayoutInflater.from(getContext()).inflate(
                        tabViewLayoutId, tabStrip, false);
                textView = (TextView) tabView.findViewById(tabTextViewId);
            } else {
                tabView = null;
            }

            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }

            if (textView == null && TextView.class.isInstance(tabView)) {
                textView = (TextView) tabView;
            }

            if (distributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView
                        .getLayoutParams();
                lp.width = 0;
                // A zero width with weight 1 gives every tab an equal share of the strip.
                lp.weight = 1;
            }

            textView.setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(tabClickListener);
            String desc = tabContentDescriptions.get(i, null);
            if (desc != null) {
                tabView.setContentDescription(desc);
            }

            tabStrip.addView(tabView);
            if (i == viewPager.getCurrentItem()) {
                tabView.setSelected(true);
            }
        }
    }

    /**
     * Indexes outside the strip are ignored. Example: tab 2 with left 300, positionOffset 0 and
     * titleOffset 48 scrolls to 252, while tab 0 at offset 0 scrolls to 0 with no offset
     * subtracted.
     */
    final void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0
                || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure
                // we obey the offset
                targetScrollX -= titleOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    /**
     * Default tab: bold 12sp capitals with 16dp padding on every side and the theme's
     * selectableItemBackground.
     */
    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                outValue, true);
        textView.setBackgroundResource(outValue.resourceId);

        textView.setAllCaps(true);

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        return textView;
    }

    /**
     * The layout must contain a TextView with the given id; both ids take effect only at the next
     * setViewPager call.
     */
    public void setTabViewIds(int tabViewLayoutId, int tabViewTextViewId) {
        this.tabViewLayoutId = tabViewLayoutId;
        this.tabTextViewId = tabViewTextViewId;
    }

    /**
     * Set {@link TabColorizer} to customize the tab colors.
     * 
     * @param tabColorizer
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setCustomTabColorizer(tabColorizer);
    }

    private boolean distributeEvenly;

    /**
     * Set the {@link ViewPager.OnPageChangeListener}. Used to be notified when the Page is changed in
     * the {@link ViewPager}.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
      this.pageChangeListener = listener;
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Sets the associated view pager. Note that the tabs are only built
     * when this call is made.
     */
    public void setViewPager(ViewPager viewPager) {
        // Clearing first keeps repeated calls from duplicating tabs; passing null leaves the strip
        // empty.
        tabStrip.removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null) {
          viewPager.setOnPageChangeListener(new TabPageChangeListener(this));
          populateTabs();
        }
    }

    /**
     * Set the colors to be used for indicating the selected tab.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

}
