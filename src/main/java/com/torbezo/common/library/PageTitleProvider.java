package com.torbezo.common.library;

/**
 * Implementation is to give titles for ViewPager pages
 */
public interface PageTitleProvider {
    /**
     * Returns the title for the page at the given position, counted from zero.
     */
    public String getTitle(int position);
}
