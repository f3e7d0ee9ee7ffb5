package org.quaririo.gb.ui.widget;

/**
 * Gives the indicator colour for a tab position.
 */
public interface TabColorizer {
    int getIndicatorColor(int position);
}
