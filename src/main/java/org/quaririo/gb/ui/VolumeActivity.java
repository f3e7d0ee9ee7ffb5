/*
 * Volume details screen with a toolbar, a header bar and a ViewPager whose pages have sliding
 * tabs, opening on the second page. When the theme marks the window as floating, the window is
 * resized and dims what lies behind it. On Lollipop and later it uses explode transitions and
 * postpones the enter transition until the pager and tabs are set up. Up then finishes after the
 * return transition.
 */
package org.quaririo.gb.ui;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.transition.Explode;
import android.transition.Transition;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import org.quaririo.gb.R;
import org.quaririo.gb.util.ShelfUtils;
import org.quaririo.gb.ui.widget.SlidingTabLayout;

public class VolumeActivity extends AppCompatActivity {
    private SlidingTabLayout slidingTabs = null;
    private VolumePagerAdapter pagerAdapter;
    private ViewPager viewPager;

    /**
     * Reads the theme's isFloatingWindow attribute; a missing attribute or a zero value counts as
     * not floating.
     */
    private boolean isFloatingWindow() {
        boolean floatingWindow = false;
        Resources.Theme theme = getTheme();
        TypedValue value = new TypedValue();
        if (theme != null && theme.resolveAttribute(R.attr.isFloatingWindow, value, true)) {
            floatingWindow = (value.data != 0);
        }
        return floatingWindow;
    }

    private void configureFloatingWindow() {
        // Use larger modal size
        Resources r = getResources();
        // The window size comes from dimension resources, and FLAG_DIM_BEHIND with a 0.4 dim
        // amount darkens the activity underneath.
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.width = r.getDimensionPixelSize(R.dimen.volume_details_floating_width);
        attr.height = r.getDimensionPixelSize(R.dimen.volume_details_floating_height);
        attr.alpha = 1.0f;
        attr.dimAmount = 0.4f;
        attr.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        getWindow().setAttributes(attr);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volume);

        if (ShelfUtils.isLollipop) {
            Transition enter = new Explode();
            // The same 500 ms explode serves as both the enter and the exit transition. Excluding
            // the status and navigation bar backgrounds keeps those bars out of the animation.
            enter.setDuration(500);

            enter.excludeTarget(android.R.id.statusBarBackground, true);
            enter.excludeTarget(android.R.id.navigationBarBackground, true);
            getWindow().setEnterTransition(enter);
            getWindow().setExitTransition(enter);
            getWindow().setAllowEnterTransitionOverlap(true);
            getWindow().setAllowReturnTransitionOverlap(true);
            // The enter transition stays paused until the pager below is set up.
            postponeEnterTransition();
        }

        if (isFloatingWindow()) {
            configureFloatingWindow();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Resources res = getResources();

        res.getBoolean(R.bool.show_full_add_to_shelves);

        // Give the SlidingTabLayout the ViewPager
        pagerAdapter = new VolumePagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        // Start at the second page
        viewPager.setCurrentItem(1);

        slidingTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        slidingTabs.setTabViewIds(R.layout.tab_indicator, android.R.id.text1);

        slidingTabs.setSelectedIndicatorColors(res.getColor(R.color.tab_selected_strip));
        slidingTabs.setDistributeEvenly(true);
        slidingTabs.setViewPager(viewPager);
        // Pairs with the postponeEnterTransition above under the same isLollipop check; without it
        // the postponed enter transition would not start.
        if (ShelfUtils.isLollipop) {
            startPostponedEnterTransition();
        }

        // With floating window, our header bar overlaps, so ensure
        // it draws above our ViewPager.
        View overlapHeader = findViewById(R.id.volume_header_bar);
        overlapHeader.bringToFront();

        // Force a relayout of the root view where needed
        if (ShelfUtils.needsRootRelayout) {
            View base = findViewById(R.id.root);
            base.requestLayout();
            base.invalidate();
        }

    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // finishAfterTransition plays the return transition before closing; earlier
                // versions just finish.
                if (ShelfUtils.isLollipop) {
                    finishAfterTransition();
                } else {
                    finish();
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
