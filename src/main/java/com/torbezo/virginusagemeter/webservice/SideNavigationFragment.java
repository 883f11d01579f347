/*
 * Builds a side panel holding a service-selection spinner and one row per page title from
 * resources, and highlights one row at a time. Spinner events arrive from
 * ServiceSelectionSpinnerHelper through this fragment's OnServiceItemSelectedListener methods and
 * pass on to the listener set with setServiceItemSelectedListener. The
 * ServiceSelectionSpinnerController methods delegate to the helper. Row clicks go to the
 * OnItemClickListener set with setNavigationItemClickListener, with the row index as position. The
 * helper and rows exist only after onCreateView has run with a non-null container.
 */
package com.torbezo.virginusagemeter.webservice;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.torbezo.virginusagemeter.R;
import com.torbezo.virginusagemeter.library.ServiceSelectionSpinnerController;
import com.torbezo.virginusagemeter.library.ServiceSelectionSpinnerHelper;

import java.util.ArrayList;

public class SideNavigationFragment extends SherlockFragment implements  ServiceSelectionSpinnerController,
									ServiceSelectionSpinnerHelper.OnServiceItemSelectedListener, View.OnClickListener{
	
	
	public static Fragment newInstance(){
		return new SideNavigationFragment();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.side_navigation_view, container, false);
		// With a null container only the bare layout is returned: the helper stays null and the
		// row list stays empty, so selectItem then only records the index.
		if(container != null){
			Spinner spinnerServiceSelection = (Spinner)view.findViewById(R.id.spinner_service_selection);
			mServiceSelectionSpinnerHelper = new ServiceSelectionSpinnerHelper(container.getContext(), spinnerServiceSelection);		
			mServiceSelectionSpinnerHelper.setServiceItemSelectedListener(this);
			
			initNavigationItems(inflater, view);
		}
		return view;
	}
	



	/**
	 * The inflated root must itself be a ViewGroup because rows are appended straight to it. Icon
	 * ids are copied into int arrays so the TypedArrays can be recycled at once; -1 marks a
	 * missing entry, and every place that applies an icon skips -1, leaving the row's current
	 * background.
	 */
	private void initNavigationItems(LayoutInflater inflater, View view) {
		ViewGroup navigationContentView = (ViewGroup)view;
		
		String[] pageTitles = getResources().getStringArray(R.array.page_titles);
		
		
		TypedArray arrayIcons = getResources().obtainTypedArray(R.array.page_icons);
		TypedArray arrayIconsSelected = getResources().obtainTypedArray(R.array.page_icons_selected);
		
		mUnselectedIconArray = new int[arrayIcons.length()];
		mSelectedIconArray = new int[arrayIcons.length()];
		
		for(int i=0;i<arrayIcons.length();i++)
		{
			mUnselectedIconArray[i] = arrayIcons.getResourceId(i, -1);
			mSelectedIconArray[i] = arrayIconsSelected.getResourceId(i, -1);			
		}
		mTemp = getResources().getDrawable(mSelectedIconArray[0]);
		
		arrayIcons.recycle();
		arrayIconsSelected.recycle();
		
		mNavigationItemViewList = new ArrayList<View>(pageTitles.length);
		
		// Rows must not outnumber page_icons entries, since each row reads mUnselectedIconArray at
		// its own index.
		for(int i=0; i<pageTitles.length; i++){
		
		View navigationItem = inflater.inflate(R.layout.sidenavigation_item, navigationContentView, false);
		// The tag holds the row index that onClick reads back as the page index; every row starts
		// with its unselected icon.
		navigationItem.setTag(i);
		navigationItem.setOnClickListener(this);
		
			TextView textViewTitle = (TextView)navigationItem.findViewById(R.id.textViewPageTitle);
			ImageView imageViewIcon = (ImageView)navigationItem.findViewById(R.id.imageViewIcon);			
			textViewTitle.setText(pageTitles[i]);
			
			int icon_id = mUnselectedIconArray[i];
			if(icon_id != -1)
			imageViewIcon.setBackgroundResource(icon_id);
			
			navigationContentView.addView(navigationItem);
			mNavigationItemViewList.add(navigationItem);
		}	
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(mServiceSelectionSpinnerHelper != null){
			// Restarts the helper's loader so the spinner is refilled each time the activity is
			// created; the null check covers an onCreateView that had no container.
			getLoaderManager().restartLoader(23, null, mServiceSelectionSpinnerHelper);
		}
		// Row 1 is highlighted first; because mSelectedPageIndex starts at -1, this first call
		// always repaints every row.
		selectItem(1);
	}

	
	/**
	 * A repeated position returns at once. Otherwise every row is repainted: with four rows,
	 * selectItem(2) checks row 2 and unchecks rows 0, 1 and 3. A position outside the rows is
	 * still recorded and leaves all rows unchecked.
	 */
	public void selectItem(int position)
	{
		if(position != mSelectedPageIndex)
		{
			mSelectedPageIndex = position;
			for(int i=0;i<mNavigationItemViewList.size();i++)
			{
				if(i == position)
				{
					setItemChecked(i);
				}
				else {
					setItemUnchecked(i);
				}
			}
		}
	}
	
	/**
	 * Applies the selected icon, the active background and the active text color; setItemUnchecked
	 * sets the same three properties back, so any new visual change must be made in both.
	 */
	private void setItemChecked(int position)
	{
		View view = mNavigationItemViewList.get(position);
		
		TextView textViewTitle = (TextView)view.findViewById(R.id.textViewPageTitle);
		ImageView imageViewIcon = (ImageView)view.findViewById(R.id.imageViewIcon);
		
		int icon_id = mSelectedIconArray[position];
		if(icon_id!=-1)				
		imageViewIcon.setBackgroundResource(icon_id);
		
		view.setBackgroundResource(R.drawable.bg_sidenavigation_item_active);
		textViewTitle.setTextColor(getResources().getColor(R.color.active_nav_text));
	}


	private void setItemUnchecked(int position)
	{
		View view = mNavigationItemViewList.get(position);
		
		TextView textViewTitle = (TextView)view.findViewById(R.id.textViewPageTitle);
		ImageView imageViewIcon = (ImageView)view.findViewById(R.id.imageViewIcon);
		
		int icon_id = mUnselectedIconArray[position];
		if(icon_id!=-1)				
		imageViewIcon.setBackgroundResource(icon_id);
		
		view.setBackgroundResource(R.drawable.bg_sidenavigation_item);
		textViewTitle.setTextColor(getResources().getColor(R.color.body_text));
	}
	
	@Override
	public void onDataLoaded(long serviceId, String pin) {
		// Each forwarding callback drops the event while no listener has been set.
		if(mOnServiceItemSelectedListener != null){
			mOnServiceItemSelectedListener.onDataLoaded(serviceId, pin);
		}
	}

	
	@Override
	public void onServiceSelected(long oldServiceId, long serviceId, int serviceType, String pin) {
		if(mOnServiceItemSelectedListener != null){
			mOnServiceItemSelectedListener.onServiceSelected(oldServiceId, serviceId, serviceType, pin);
		}
	}

	@Override
	public void onRemoveServiceSelected(long serviceId) {
		if(mOnServiceItemSelectedListener != null){
			mOnServiceItemSelectedListener.onRemoveServiceSelected(serviceId);
		}
	}

	@Override
	public void onAddServiceSelected() {
		if(mOnServiceItemSelectedListener != null){
			mOnServiceItemSelectedListener.onAddServiceSelected();
		}
	}
	
	@Override
	public void onAuthorisationFailed(long serviceId, String serviceNumber) {
		if(mOnServiceItemSelectedListener != null){
			mOnServiceItemSelectedListener.onAuthorisationFailed(serviceId, serviceNumber);
		}
		
	}


	@Override
	public void setServiceItemSelectedListener(ServiceSelectionSpinnerHelper.OnServiceItemSelectedListener listener) {
		mOnServiceItemSelectedListener = listener;
	}

	@Override
	public void resetServiceSelection() {
		// These controller methods call the helper directly, so they need onCreateView to have run
		// with a container.
		mServiceSelectionSpinnerHelper.resetServiceSelection();
	}

	@Override
	public String getCurrentServiceNumber(){
		return mServiceSelectionSpinnerHelper.getCurrentServiceNumber();
	}
	
	@Override
	public void restartLoader(LoaderManager loaderManager, int queryId, Bundle args){
		mServiceSelectionSpinnerHelper.restartLoader(loaderManager, queryId, args);
	}


	@Override
	public long getCurrentServiceId() {
		return mServiceSelectionSpinnerHelper.getCurrentServiceId();
	}

	
	@Override
	public int getNumberOfServices() {
		return mServiceSelectionSpinnerHelper.getNumberOfServices();
	}


	public void setNavigationItemClickListener(AdapterView.OnItemClickListener onItemClickedListener) {
		mItemClickListener = onItemClickedListener;
	}
	
	
	/**
	 * -1 means no row is selected yet, which makes the first selectItem call always take effect.
	 */
	private int mSelectedPageIndex = -1;
	
	
	private ArrayList<View> mNavigationItemViewList = new ArrayList<View>();
	private ServiceSelectionSpinnerHelper.OnServiceItemSelectedListener mOnServiceItemSelectedListener;
	private ServiceSelectionSpinnerHelper mServiceSelectionSpinnerHelper;
	
	private int[] mSelectedIconArray;
	private int[] mUnselectedIconArray;
	private AdapterView.OnItemClickListener mItemClickListener;	
	private Drawable mTemp;

	@Override
	public void onClick(View view) {
		
		// Passes a null parent and the row index as both position and id; a listener must be set
		// with setNavigationItemClickListener before rows are clicked.
		int pageIndex = (Integer)view.getTag();
		mItemClickListener.onItemClick(null, view, pageIndex, pageIndex);		
	}
	
}
