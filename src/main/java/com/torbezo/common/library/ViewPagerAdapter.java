/*
 * Supplies ViewPager pages from layout resources added in order with addViewLayout, each paired at
 * the same index with a title returned by getTitle. The first time a position is requested,
 * instantiateItem inflates its layout, passes it to the optional listener, caches it by position
 * and attaches it to the pager. Later requests return the cached view.
 */
package com.torbezo.common.library;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.torbezo.common.library.thirdparty.SoftReferenceHashTable;

import java.util.ArrayList;
import java.util.List;

/**
 * PagerAdapter that inflates one layout per page and caches the inflated pages
 * in a soft-reference table.
 */
public class ViewPagerAdapter extends PagerAdapter implements PageTitleProvider {

    /**
     * Indexed by page position and kept the same length as mPageTitleList, because addViewLayout
     * appends to both.
     */
    private List<Integer> mLayoutResourcesList =  new ArrayList<Integer>(); // List of ResourceId's of the Layouts.
    private List<String> mPageTitleList = new ArrayList<String>();          // List of the Title for each page.

    private OnViewCreatedListener    mViewCreatedListener;              // Interface to delegate created Views.

    /**
     * Inflated pages keyed by position, checked before inflating again.
     */
    private SoftReferenceHashTable<Integer,View> viewTable;

    private Context mContext;

    public interface OnViewCreatedListener {
        public void onViewCreated(View root, View newView, int layoutResourceId);
    }

    public ViewPagerAdapter(Context context) {
        this.viewTable = new SoftReferenceHashTable<Integer, View>();
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mLayoutResourcesList.size();
    }

    @Override
    public Object instantiateItem(View root, int i) {

        // On a cache hit the view is returned without being added again, since it was attached
        // when first inflated.
        View view = viewTable.get(i);

        if (view == null) {
            int neededResource = mLayoutResourcesList.get(i);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent and attached to the pager below with addView.
            view = inflater.inflate(neededResource,null);

            if (mViewCreatedListener != null) {
                mViewCreatedListener.onViewCreated(root, view, neededResource);
            }

            viewTable.put(i, view);
            // root must be the ViewPager itself, or this cast throws ClassCastException.
            ViewPager viewPager = (ViewPager) root;
            viewPager.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(View view, int i, Object object) {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key object.
        return view == object;
    }
    public void addViewLayout(int resource, String title) {
        mLayoutResourcesList.add(resource);
        mPageTitleList.add(title);
    }
    @Override
    public String getTitle(int index) {
        return mPageTitleList.get(index);
    }
    public void setOnViewCreatedListener(OnViewCreatedListener listener) {
        mViewCreatedListener = listener;
    }

}
