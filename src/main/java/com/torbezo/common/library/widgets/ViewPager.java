/*
 * Extends the support ViewPager so that touches inside chosen child views of the current page are
 * not taken for swiping. Callers register a resource ID and page with addChildToIgnoreOnHit, and
 * onInterceptTouchEvent checks these on every touch before falling back to normal paging.
 */
package com.torbezo.common.library.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager that does not intercept touches inside registered child views of the current page.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

	private class ChildrenRequestingFocus {
		public int focusPage;
		public int resourceID;
		public ChildrenRequestingFocus(int page, int id) {
			focusPage = page;
			resourceID = id;
		}
	}

	/**
	 * Each entry pairs a child resource ID with the page on which it keeps its own touches;
	 * clearIgnoredHitRects empties the list.
	 */
	private List<ChildrenRequestingFocus> mIgnoreHitRects = new ArrayList<ChildrenRequestingFocus>();

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void clearIgnoredHitRects() {
		mIgnoreHitRects.clear();
	}

	public void addChildToIgnoreOnHit(int resourceID, int page) {
		mIgnoreHitRects.add(new ChildrenRequestingFocus(page, resourceID));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int currentPage = getCurrentItem();
		for (ChildrenRequestingFocus child : mIgnoreHitRects) {
			View view = findViewById(child.resourceID);
			// findViewById returns the first match anywhere in the pager's tree, and views that
			// are not IViewPagerFocusedChild are skipped.
			if (currentPage == child.focusPage && IViewPagerFocusedChild.class.isInstance(view)) {
				IViewPagerFocusedChild focusedChild = (IViewPagerFocusedChild)view;
				// Raw coordinates are screen based, so the rectangle from getViewRectToFocus is
				// compared in screen terms; returning false leaves the gesture to the child rather
				// than paging.
				if (focusedChild.getViewRectToFocus().contains(ev.getRawX(), ev.getRawY())) {
					return false;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
