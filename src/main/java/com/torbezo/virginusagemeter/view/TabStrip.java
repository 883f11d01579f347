/*
 * A horizontally scrolling tab bar that draws a selector drawable behind the currently selected
 * tab and keeps the tab states in step with a ViewPager. Tabs and thin divider views are added
 * alternately into one inner horizontal row. A selection comes either from a tab click or from the
 * pager's onPageSelected, and both paths end in resetTabState. resetTabState tells each tab
 * whether it is selected, and each tab then reports the change to its TabListener. Page events are
 * passed on to an optional listener set on the strip.
 */
package com.torbezo.virginusagemeter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbezo.virginusagemeter.R;

import java.util.Locale;

public class TabStrip extends HorizontalScrollView implements OnPageChangeListener {
    
    /**
     * Receives every ViewPager event after the strip has handled it; while null, the events go no
     * further.
     */
    private OnPageChangeListener mPageChangeListener;
    private Drawable mSelectorDrawable;
    /**
     * The tab whose bounds the selector is painted under; addTab sets it to the first tab and
     * resetTabState moves it.
     */
    private TabItem mSelectedTab;
    /**
     * Position given to the next added tab; it counts tabs only, never dividers.
     */
    private int mTabCount = 0;

    /**
     * The scroll view's single child; it holds tabs with a divider between each pair.
     */
    private LinearLayout mTabLayout;

    public TabStrip(Context context) {
        super(context);
        init(context);

    }

    public TabStrip(Context context, AttributeSet attrSet) {
        super(context, attrSet);
        init(context);
    }

    public TabStrip(Context context, AttributeSet attrSet, int defStyle) {
        super(context, attrSet, defStyle);
        init(context);
    }

    private void init(Context context) {
        // ViewGroups skip onDraw by default, so this flag must be cleared for the selector to be
        // painted.
        setWillNotDraw(false);
        // Stretches the row to at least the strip's width, so the weighted tabs split the whole
        // width when they fit.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        
        mSelectorDrawable = context.getResources().getDrawable(R.drawable.ad_tab_selected);
        mTabLayout = new LinearLayout(getContext());
        mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        mTabLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tab_background));
        
        // The row height comes from the action bar default height dimension.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, 
                context.getResources().getDimensionPixelOffset(R.dimen.abs__action_bar_default_height));
        
        mTabLayout.setLayoutParams(params);
        addView(mTabLayout);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // Skipped in the layout editor preview, where no tab has been selected.
        if (mSelectorDrawable != null && !isInEditMode()) {
            // Bounds span the selected tab's left and right edges inside the row and the full
            // strip height. super.onDraw runs afterwards and the children are drawn later still,
            // so the tabs paint over the selector.
            mSelectorDrawable.setBounds(mSelectedTab.getLeft(), 0,mSelectedTab.getRight(), getHeight());
            mSelectorDrawable.draw(canvas);
        }
        super.onDraw(canvas);
    }

    public void setViewPager(ViewPager pager) {
        // This replaces any listener already on the pager, so callers who want page events
        // register through setOnPageChangeListener on this strip.
        pager.setOnPageChangeListener(this);
    }

    public void setSelectedTab(int position) {
        resetTabState(position);
    }

    public void addTab(String title, TabListener listener) {
        TabItem item = new TabItem(getContext());
        // Locale.ENGLISH makes the uppercasing independent of the device locale.
        item.setText(title.toUpperCase(Locale.ENGLISH));
        
        item.setTabListener(listener);
        // The position is the count before it is incremented, so the first tab gets 0, the second
        // 1, and so on.
        item.setPosition(mTabCount);
        ++mTabCount;
        
        // A divider goes in before every tab except the first, which places dividers only between
        // tabs. The first tab becomes mSelectedTab while its own selected flag stays false, so its
        // first selection fires onTabSelected rather than onTabReselected.
        if (mTabLayout.getChildCount() > 0){
            addDivider();
        } else {
            mSelectedTab = item;
        }
        mTabLayout.addView(item);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mPageChangeListener = listener;
    }
    
    private void addDivider() {
        View divider = new View(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.tab_divider_width), LayoutParams.MATCH_PARENT);
        divider.setLayoutParams(params);
        params.topMargin = getResources().getDimensionPixelOffset(R.dimen.tab_divider_margin);
        params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.tab_divider_margin);
        divider.setBackgroundColor(getResources().getColor(R.color.tab_divider));
        mTabLayout.addView(divider);
        
    }

    /**
     * Child indices include dividers, so the loop counts TabItems separately. For children [tab,
     * divider, tab, divider, tab] and position 2, the match is at child index 4. A position
     * outside the range leaves every tab unselected and mSelectedTab unchanged. The invalidate
     * call redraws the selector under the new tab.
     */
    private void resetTabState(int position) {        
        int index = 0;
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            if (mTabLayout.getChildAt(i) instanceof TabItem){
                TabItem item = (TabItem) mTabLayout.getChildAt(i);
                item.setSelectedTab(index == position);
                if (index == position) {
                    mSelectedTab = item;
                }
                ++index;
            }
        }
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mPageChangeListener != null){
            mPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Tab state is updated before the event is forwarded.
        setSelectedTab(position);
        if (mPageChangeListener != null){
            mPageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mPageChangeListener != null){
            mPageChangeListener.onPageScrollStateChanged(state);
        }
    }
    
    /**
     * A clickable tab label that tracks its own selected flag and reports each change of that flag
     * to its TabListener.
     */
    public class TabItem extends TextView implements OnClickListener{
        
        private boolean mIsSelected;
        private TabListener mTabListener;
        private int mIndex;

        public TabItem(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setTypeface(null, Typeface.BOLD);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelOffset(R.dimen.tab_font));
            setPadding(context.getResources().getDimensionPixelOffset(R.dimen.tab_side_padding), 0, 
                    context.getResources().getDimensionPixelOffset(R.dimen.tab_side_padding), 0);
            
            // Width 0 with weight 1 gives each tab an equal share of the row. The weight set below
            // still takes effect, because the same params object is changed after it is attached.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
            setLayoutParams(params);
            params.weight = 1.0f;
            
            setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tab_background));
            setOnClickListener(this);
        }
        
        public void setTabListener(TabListener listener){
            mTabListener = listener;
        }
        
        public int getPosition() {
            return mIndex;
        }
        
        @Override
        public void onClick(View v) {
            // A click selects this tab by its stored position through the same path as a page
            // change; the pager itself is not moved here.
            resetTabState(getPosition());
        }
        
        /**
         * Already selected and selected again fires onTabReselected. False to true fires
         * onTabSelected, true to false fires onTabUnselected, and false to false fires nothing.
         * The flag is stored after the callback, so each call is judged against the previous
         * state.
         */
        private void setSelectedTab(boolean isSelected){
            if (isSelected && mIsSelected){
                mTabListener.onTabReselected(this);
            } else if (isSelected){
                mTabListener.onTabSelected(this);
            } else if (mIsSelected) {
                mTabListener.onTabUnselected(this);
            } 
            mIsSelected = isSelected;
        }

        public void setPosition(int index) {
            mIndex = index;
        }

    }
    
    /**
     * Callbacks fired by TabItem.setSelectedTab when a tab's selection changes or repeats.
     */
    public interface TabListener{
        public void onTabSelected(TabItem tab);
        public void onTabUnselected(TabItem tab);
        public void onTabReselected(TabItem tab);

    }

}
