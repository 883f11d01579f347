package com.torbezo.common.library.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The View adapter allows you to customise each view inside of the pager more. By default each view is
 * just placed inside the view pager as a single view. With this adapter, you can process it how you want.
 * NOTE: an adapter is not able to have views added to it unless the adapter has not been assigned to a IViewPager.
 */
public class ViewAdapter extends BaseAdapter {
	/**
	 * Set once the pager asks for view types; after that, adding views throws an exception.
	 */
	private boolean mHasViewTypesBeenCalled = false;
	private List<View> mViewList = new ArrayList<View>();
	private List<Boolean> mIsEnabledList = new ArrayList<Boolean>();

	/**
	 * adds a view to the adapter as a enabled item. Views can only be added if they have not been assigned
	 * to the view pager as an adapter. Thus make sure you set the state you want before assigning it to
	 * the ViewPager.
	 * @param view A view that will be displays
	 */
	public void addView(View view) {
		addView(view, true);
	}

	/**
	 * Inflates a view and adds a view to the adapter as a enabled item. Views can only be added if they have not been assigned
	 * to the view pager as an adapter. Thus make sure you set the state you want before assigning it to
	 * the ViewPager.
	 * @param layoutResID The resource ID to inflate to create the view.
	 */
	public void addView(Context context, int layoutResID) {
		addView(context, layoutResID, true);
	}

	/**
	 * adds a view to the adapter. Views can only be added if they have not been assigned
	 * to the view pager as an adapter. Thus make sure you set the state you want before assigning it to
	 * the ViewPager.
	 * @param view A view that will be displays
	 * @param enabled This is the initial enabled state of the view.
	 */
	public void addView(View view, boolean enabled) {
		if (mHasViewTypesBeenCalled) {
			throw new RuntimeException ("Cannot add a view after setAdapter has been called");
		}
		mViewList.add(view);
		mIsEnabledList.add(enabled);
		notifyDataSetChanged();
	}

	/**
	 * Inflates a view and adds the view to the adapter. Views can only be added if they have not been assigned
	 * to the view pager as an adapter. Thus make sure you set the state you want before assigning it to
	 * the ViewPager.
	 * @param layoutResID The resource ID to inflate to create the view.
	 * @param enabled This is the initial enabled state of the view.
	 */
	public void addView(Context context, int layoutResID, boolean enabled) {
		if (mHasViewTypesBeenCalled) {
			throw new RuntimeException ("Cannot add a view after setAdapter has been called");
		}
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mViewList.add(vi.inflate(layoutResID, null));
		mIsEnabledList.add(enabled);
		notifyDataSetChanged();
	}

	/**
	 * The index in the list of the view shown at a position, which counts only views that are not
	 * GONE. A position past the last shown view throws.
	 */
	private int getListIndex(int position) {
		int index = 0;
		while (mViewList.get(index).getVisibility() == View.GONE || position-- > 0) {
			index++;
		}
		return index;
	}

	@Override
	public boolean isEnabled(int position) {
		return mIsEnabledList.get(getListIndex(position));
	}

	@Override
	public int getCount() {
		int count = 0;
		// Only views that are not GONE are counted, so the count can be lower than the list size.
		for (View view : mViewList) {
			if (view.getVisibility() != View.GONE) {
				count++;
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return mViewList.get(getListIndex(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mViewList.get(getListIndex(position));
	}

	@Override
	public int getViewTypeCount() {
		mHasViewTypesBeenCalled = true;
		// Each view has its own type, so the number of types is fixed by the list size when this
		// is first called.
		return mViewList.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The type is the position itself, so a view is never handed to another position for
		// reuse.
		return position;
	}
}
